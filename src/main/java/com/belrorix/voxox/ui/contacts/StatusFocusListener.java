/*
 * Makes the status edit text show a prompt while it is unfocused. Gaining focus clears the field
 * for typing, and losing focus puts the new-status prompt back, so any unsubmitted text is
 * discarded.
 */
package com.belrorix.voxox.ui.contacts;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.belrorix.voxox.R;

class StatusFocusListener implements View.OnFocusChangeListener {

    final StatusFragment fragment;
    private final Context context;

    private final EditText statusInput;

    StatusFocusListener(StatusFragment fragment, EditText statusInput, Context context) {
        this.fragment = fragment;
        this.statusInput = statusInput;
        this.context = context;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // The prompt is real text rather than a hint, so it has to be removed before the user
            // types.
            statusInput.setText(null);
        } else {
            // toggle the enabled state to reset the field before restoring the prompt
            statusInput.setEnabled(false);
            statusInput.setEnabled(true);
            statusInput.setText(context.getString(R.string.prompt_user_new_status));
        }
    }

}
