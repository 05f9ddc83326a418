/*
 * Saves the user's status text when the editor action fires: it stores the text through
 * SessionManager, shows it in the status display, resets the input to the prompt string, and moves
 * focus to the parent fragment's noFocusView.
 */
package com.belrorix.voxox.ui.contacts;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.SessionManager;

class StatusEditorActionListener implements TextView.OnEditorActionListener {

	private final Context context;
	private final EditText statusInput;
	private final TextView statusDisplay;
	final StatusFragment parent;

	StatusEditorActionListener(final StatusFragment parent
			, final EditText statusInput
			, final Context context
			, final TextView statusDisplay) {

		this.parent = parent;
		this.statusInput = statusInput;
		this.context = context;
		this.statusDisplay = statusDisplay;
	}

	@Override
	public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

		boolean handled = false;
		// keyEvent is null when the IME itself sent the action, so any such action saves; when a
		// key event is present, only the Done action saves.
		if (keyEvent == null || i == EditorInfo.IME_ACTION_DONE) {

			String newStatus = statusInput.getText().toString();
			SessionManager.INSTANCE.setUserStatus(context, newStatus);
			statusInput.setText(context.getString(R.string.prompt_user_new_status));

			statusDisplay.setText(newStatus);

			parent.noFocusView.requestFocus();

			handled = true;
		}
		return handled;
	}
}
