/*
 * Serves both input fields of the SMS verification screen. After any edit, it refreshes only the
 * button of the current stage.
 */
package com.belrorix.voxox.ui.login;

import android.text.Editable;
import android.text.TextWatcher;

class SmsTextWatcher implements TextWatcher {
    final SmsVerifyActivity activity;

    SmsTextWatcher(SmsVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // In the code stage, verify needs a code of 4 or more characters; in the phone stage,
        // request needs a number of 6 or more.
        if (activity.codeStage) {
            activity.setButtonEnabled(activity.verifyButton, activity.isCodeLongEnough());
        } else {
            activity.setButtonEnabled(activity.requestButton, activity.isPhoneLongEnough());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
