/*
 * Keeps the password screen's confirm button in step with this field: after each edit it asks the
 * activity whether the passwords are valid, then enables the button in white or disables it in
 * grey.
 */
package com.belrorix.voxox.ui.login;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

class ConfirmPasswordWatcher implements TextWatcher {
    final ChangeUserPasswordActivity activity;

    ConfirmPasswordWatcher(ChangeUserPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The check runs on the activity's whole form, not on the edited text s, so an edit here
        // can also unlock the button for the other fields.
        if (activity.arePasswordsValid()) {
            activity.confirmButton.setEnabled(true);
            activity.confirmButton.setTextColor(Color.WHITE);
        } else {
            activity.confirmButton.setEnabled(false);
            activity.confirmButton.setTextColor(Color.GRAY);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
