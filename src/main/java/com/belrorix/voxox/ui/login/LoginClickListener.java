/*
 * Forwards a click on its view to the login activity's attemptLogin, so a tap starts a login
 * attempt.
 */
package com.belrorix.voxox.ui.login;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.attemptLogin();
    }
}
