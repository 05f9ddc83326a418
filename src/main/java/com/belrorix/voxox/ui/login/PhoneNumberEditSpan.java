/*
 * Makes the end of the verification label clickable. A click switches the activity back to the
 * phone-number stage, refills the field with the stored number in normalized form, and focuses it.
 */
package com.belrorix.voxox.ui.login;

import android.text.style.ClickableSpan;
import android.view.View;

import com.belrorix.voxox.utils.AlertUtils;

class PhoneNumberEditSpan extends ClickableSpan {
    final SmsVerifyActivity activity;

    PhoneNumberEditSpan(SmsVerifyActivity av) {
        activity = av;
    }

    @Override
    public void onClick(View widget) {
        activity.setCodeStage(false);
        activity.phoneNumberField.setText(AlertUtils.normalizeNumber(activity.phoneNumber));
        activity.phoneNumberField.requestFocus();
    }
}
