/*
 * Starts a login attempt from the keyboard when the login IME action or a plain Enter (IME_NULL)
 * is reported.
 */
package com.belrorix.voxox.ui.login;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.belrorix.voxox.R;

class LoginEditorActionListener implements TextView.OnEditorActionListener {
    final LoginActivity activity;

    LoginEditorActionListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int id, KeyEvent event) {
        if (id == R.id.login || id == EditorInfo.IME_NULL) {
            activity.attemptLogin();
            // Returning true marks the action as consumed; any other action id returns false, so
            // default handling still runs.
            return true;
        }
        return false;
    }
}
