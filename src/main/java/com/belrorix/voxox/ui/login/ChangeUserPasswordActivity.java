/*
 * Lets a logged-in user change the password. Three text watchers guard the input while the confirm
 * button starts disabled, and a click listener handles the submit. PasswordChangeTask sends old
 * and new passwords to the legacy REST endpoint, saves the new one on success, shows a toast and
 * closes the screen. A local logout broadcast is received from onCreate until onDestroy.
 */
package com.belrorix.voxox.ui.login;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.R;
import com.belrorix.voxox.api.response.ApiResponse;
import com.belrorix.voxox.parser.BaseResponseParser;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.brand.BrandManager;
import com.belrorix.voxox.utils.ApiParams;
import com.belrorix.voxox.utils.config.ApiConfig;
import com.belrorix.voxox.utils.config.Validator;
import com.belrorix.voxox.utils.tasks.HttpAsyncTask;

public class ChangeUserPasswordActivity extends SherlockActivity {

	Button confirmButton;
	EditText oldPasswordEditText;
	EditText newPasswordEditText;
	EditText reenterPasswordEditText;

	Context context;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only hears logouts while the
	 * activity exists.
	 */
	private final BroadcastReceiver logoutReceiver = new LogoutReceiver(this);
	/**
	 * Field initialisers pass this before onCreate runs, so the watchers must not touch views
	 * until text changes.
	 */
	private TextWatcher oldPasswordWatcher = new CurrentPasswordWatcher(this);
	private TextWatcher newPasswordWatcher = new NewPasswordWatcher(this);
	private TextWatcher reenterPasswordWatcher = new ConfirmPasswordWatcher(this);
	protected View.OnClickListener confirmClickListener = new ChangePasswordClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		setContentView(R.layout.activity_change_user_password);
		// The keyboard stays hidden on entry until a field is tapped.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		confirmButton = (Button) findViewById(R.id.change_password_confirm_button);
		oldPasswordEditText = (EditText) findViewById(R.id.oldPasswordEditText);
		newPasswordEditText = (EditText) findViewById(R.id.newPasswrodEditText);
		reenterPasswordEditText = (EditText) findViewById(R.id.reenterNewPasswordEditText);

		oldPasswordEditText.addTextChangedListener(oldPasswordWatcher);
		newPasswordEditText.addTextChangedListener(newPasswordWatcher);
		reenterPasswordEditText.addTextChangedListener(reenterPasswordWatcher);
		// Starts disabled so no request is sent before input is entered.
		confirmButton.setEnabled(false);
		confirmButton.setOnClickListener(confirmClickListener);

		ActionBar aB = getSupportActionBar();
		aB.setDisplayShowCustomEnabled(true);
		aB.setDisplayShowTitleEnabled(true);
		aB.setDisplayHomeAsUpEnabled(true);
		aB.setDisplayShowHomeEnabled(false);
		aB.setTitle(getString(R.string.info_change_password));
		aB.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail))));

		IntentFilter filter = new IntentFilter();
		// Local broadcasts only; a logout sent through the global Context.sendBroadcast would not
		// reach this receiver.
		filter.addAction("com.belrorix.voxox.internal.SessionManager.USER_LOGOUT");
		LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:		// here go back to the previous activity
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * A negative result from Validator.passwordLengthError counts as no error, and both
	 * new-password fields must give one; the current-password field is not checked here.
	 */
	final boolean arePasswordsValid() {
		return
			Validator.passwordLengthError(newPasswordEditText.getText().toString()) < 0 &&
			Validator.passwordLengthError(reenterPasswordEditText.getText().toString()) < 0;
	}

	/**
	 * 
	 * Background task that handles password change while user is logged in.
	 * 
	 * 
	 */
	class PasswordChangeTask extends HttpAsyncTask<ApiResponse, BaseResponseParser> implements HttpAsyncTask.HttpAsyncTaskListener {
		/**
		 * Held for dialogs, strings and the session store; a ProgressDialog needs an activity
		 * context to show.
		 */
		private final Context context;
		private final String oldPassword;
		private final String newPassword;
		private final ProgressDialog progressDialog;

		public PasswordChangeTask(Context context, String oldPassword, String newPassword) {
			// The task is its own HttpAsyncTaskListener, the interface whose showProgress and
			// handleResult it implements below.
			setListener(this);
			this.context = context;
			this.oldPassword = oldPassword;
			this.newPassword = newPassword;

			// Built once here so showProgress and handleResult share the same dialog.
			progressDialog = new ProgressDialog(context);
		}

		@Override
		public void showProgress() {
			// The brand's app name is inserted into the dialog title.
			String accountName = BrandManager.INSTANCE.getConfig().getAppName(context);
			progressDialog.setTitle(context.getString(R.string.progress_dialog_title, accountName));
			progressDialog.setMessage(context.getString(R.string.progress_dialog_message));
			progressDialog.show();
		}

		@Override
		public void handleResult(Integer returnValue) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// Unboxing means a null return value would throw here.
			int value = returnValue.intValue();

			// Only 0 lets the parsed response decide, for example 1 gives false without calling
			// checkStatus.
			boolean result = value == 0 ? response.checkStatus() : false;

			if (result) {
				// The new password is stored through SessionManager only after the server confirms
				// the change.
				SessionManager.INSTANCE.saveEncryptedNumber(context, newPassword);

				Toast.makeText(context, context.getString(R.string.prompt_password_changed), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, context.getString(R.string.prompt_password_not_changed), Toast.LENGTH_LONG)
						.show();
			}

			// Runs after success and failure alike, so the screen always closes once the request
			// ends.
			finishActivity();
		}

		@Override
		public void initUrl() {
			// Sets the inherited url field that the task posts to.
			url = ApiConfig.getLegacyRestUrl();
		}

		@Override
		public void buildParams() {
			// Old and new passwords go into the request parameters together with context-based
			// values.
			params = ApiParams.changePasswordParams(context, oldPassword, newPassword);
		}

		@Override
		public void createResponse() {
			// This parser is the response that handleResult reads through checkStatus.
			response = new BaseResponseParser();
		}

	}

	/**
	 * Called from PasswordChangeTask to close the outer activity.
	 */
	private void finishActivity() {
		finish();
	}
}
