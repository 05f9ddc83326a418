/*
 * Handles the confirm tap on the password change screen. It reads both new-password fields from
 * the owning activity and, only when they match, starts the activity's PasswordChangeTask with the
 * old and new passwords; on a mismatch it shows a warning and clears both new fields.
 */
package com.belrorix.voxox.ui.login;

import android.view.View;
import android.widget.Toast;

import com.belrorix.voxox.R;
import com.belrorix.voxox.utils.config.Validator;

class ChangePasswordClickListener implements View.OnClickListener {
    final ChangeUserPasswordActivity activity;

    ChangePasswordClickListener(ChangeUserPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Make sure both new passwords match
        String pwd1 = activity.newPasswordEditText.getText().toString();
        String pwd2 = activity.reenterPasswordEditText.getText().toString();
        // The match check uses the text exactly as typed; Validator.rawText is applied only
        // afterwards, to the two values that are sent.
        if (!pwd1.equals(pwd2)) {
            Toast.makeText(activity.context, activity.getResources().getString(R.string.prompt_new_passwords_not_matching), Toast.LENGTH_LONG).show();
            activity.newPasswordEditText.setText(null);
            activity.reenterPasswordEditText.setText(null);
        } else {
            String oldPass = Validator.rawText(activity.oldPasswordEditText.getText().toString());
            String newPass = Validator.rawText(activity.newPasswordEditText.getText().toString());
            // PasswordChangeTask is an inner class of the activity, so it is created through the
            // activity instance.
            activity.new PasswordChangeTask(activity.context, oldPass, newPass).execute();
        }
    }
}
