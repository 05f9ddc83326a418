/*
 * Collects name, password, email and mobile number for a new account, checks them locally, and
 * posts them to the main REST URL through SignUpTask. The country button's text, such as "(US)
 * +1", is also the source of the dial code prepended to the mobile number. A successful response
 * marks the user as not logged in, records analytics and returns username, password and full
 * number to the caller with RESULT_OK. Failures are shown as alerts and the screen stays open.
 * Country choice goes through CountrySelectionActivity and is saved as the default country in
 * SessionManager.
 */
package com.belrorix.voxox.ui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fiksu.asotracking.n;
import com.belrorix.voxox.R;
import com.belrorix.voxox.api.response.ResponseStatus;
import com.belrorix.voxox.parser.StatusCodeParser;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.brand.BrandManager;
import com.belrorix.voxox.internal.brand.AppConfig;
import com.belrorix.voxox.ui.preferences.CountrySelectionActivity;
import com.belrorix.voxox.utils.Analytics;
import com.belrorix.voxox.utils.ApiParams;
import com.belrorix.voxox.utils.AlertUtils;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.config.ApiConfig;
import com.belrorix.voxox.utils.config.Validator;
import com.belrorix.voxox.utils.tasks.HttpAsyncTask;
import com.belrorix.voxox.utils.tasks.HttpAsyncTask.HttpAsyncTaskListener;

public class SignUpActivity extends Activity {

    /**
     * Its visible text is parsed later for the dial code, so it must keep the "(country) +code"
     * form set by formatCountryCode.
     */
    private Button countryCodeButton;


    private EditText nameField;
	private EditText passwordField;
	private EditText emailField;
	private EditText mobileField;

    private final String TAG = "SignUpActivity";

    /**
     * Initial button content before any selection; onCreate does not read the saved default
     * country into the button.
     */
    private final String defaultCountry = "US";
    private final String defaultDialCode = "+1";

    /**
     * Request code that identifies the country picker result in onActivityResult.
     */
    private final int countryRequestCode = 100;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		getWindow().setBackgroundDrawableResource(R.drawable.background_paint);

		TextView footerText = (TextView)findViewById(R.id.footerText);
		// Makes links inside the footer text tappable.
		footerText.setMovementMethod(LinkMovementMethod.getInstance());

		nameField = (EditText)findViewById(R.id.signUpUserName);
		passwordField = (EditText)findViewById(R.id.signUpPassword);
		emailField = (EditText)findViewById(R.id.signUpemail);
		mobileField = (EditText)findViewById(R.id.signUpMobileNumber);

        countryCodeButton = (Button)findViewById(R.id.signUpCountryCode);
        countryCodeButton.setText(formatCountryCode(defaultCountry, defaultDialCode));


		AppConfig appConfig = BrandManager.INSTANCE.getConfig();
		ImageView logo = (ImageView)findViewById(R.id.launch_logo_signUp);
		logo.setImageResource(appConfig.getMainLogoIcon());
	}


	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and missing data are ignored, leaving the previous country in place.
        if (countryRequestCode == requestCode && resultCode == RESULT_OK && data != null) {
            String selectedCountry = data.getStringExtra("SELECTED_COUNTRY");
            String selectedDialingCode = data.getStringExtra("SELECTED_DIALING_CODE");
            // The choice is saved so the next picker launch is given it through
            // onSelectCountryCodeClicked.
            SessionManager.INSTANCE.setDefaultCountry(selectedCountry, this);
            countryCodeButton.setText(formatCountryCode(selectedCountry, selectedDialingCode));
        }

    }

    /**
     * Example: ("US", "+1") gives "(US) +1".
     */
    private String formatCountryCode(String country, String dialCode) {
        return "(" + country + ") " + dialCode;
    }

    public void onSelectCountryCodeClicked(View view) {
        Intent intent = new Intent(this,CountrySelectionActivity.class);
        intent.putExtra("SELECTED_COUNTRY", SessionManager.INSTANCE.getDefaultCountry(this));
        startActivityForResult(intent, countryRequestCode);
    }

	public void termsLink(View v){
		Uri uri = Uri.parse("http://www.service.example/index/terms");
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	private Boolean validateInput() {

		int result;
		Boolean validate = true;

		if (! AlertUtils.isValidPhoneNumber(AlertUtils.normalizeNumber(mobileField.getText().toString()))) {
			mobileField.setError(getString(R.string.error_field_required));
			mobileField.requestFocus();
			validate = false;
		}
		else if (emailField.getText().length()<5) {
			emailField.setError(getString(R.string.error_field_required));
			emailField.requestFocus();
			validate = false;
		}
		else if ((result = Validator.userNameLengthError(getUsername())) > 0) {
			nameField.setError(getString(result));
			validate = false;
		}
		else if ((result = Validator.passwordLengthError(getPassword())) > 0) {
			passwordField.setError(getString(result));
			validate = false;
		}

		return validate;
	}


    /**
     * Takes the dial code from the button text starting at the first "+". Example: "(US) +1" has
     * "+" at index 5, giving "+1", and mobile "5551234567" becomes "+15551234567" before
     * normalizing. With no "+", or one at index 0, the whole button text is used as the prefix.
     */
    private String getMobileNumborWithCountryCode(){
        String countryCode = countryCodeButton.getText().toString();
        String number = mobileField.getText().toString();

        int plusIndex = countryCode.indexOf("+");
        if (plusIndex > 0){
            countryCode = countryCode.substring(plusIndex);
        }
        number = countryCode + number;
        number = AlertUtils.normalizeNumber(number);

        Log.i(TAG, "getUserMobilePhoneNumberWithCountryCode() : " + number);

        return number;
    }

	private String getEmail() {
		return emailField.getText().toString().trim();
	}

	/**
	 * Runs the sign-up request: the overrides supply url, params built from the current form
	 * fields, and a StatusCodeParser, and handleResult maps the integer status to an outcome.
	 */
	private class SignUpTask extends HttpAsyncTask<ResponseStatus, StatusCodeParser> implements HttpAsyncTaskListener {

		/**
		 * Created in the constructor, shown by showProgress and dismissed at the start of
		 * handleResult.
		 */
		private final ProgressDialog progressDialog;
		private final Context context;

		public SignUpTask(Context context) {
			setListener(this);
            this.context = context;
            progressDialog = new ProgressDialog(SignUpActivity.this);
		}

		private void showNetworkError() {
			AlertUtils.showAlert(SignUpActivity.this, getString(R.string.error_msg),
                    getString(R.string.error_no_network_available));
		}

        @Override
		public void showProgress() {
            AppConfig config = BrandManager.INSTANCE.getConfig();
            String appName = config.getAppName(context);

            progressDialog.setTitle(getResources().getString(R.string.progress_dialog_title, appName));
            progressDialog.setMessage(getResources().getString(R.string.progress_dialog_message));
            progressDialog.show();
		}

		@Override
		public void handleResult(Integer result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

			ResponseStatus status = ((StatusCodeParser)response).getResult();

			// A status of 0 without a successful server status is treated as failure 1, which also
			// ensures status is non-null in the success branch below.
			if (result == 0 && (status == null || !status.isSuccess())) {
				result = 1;
			}

            String message = status != null ? status.getErrorMessage() : null;
            if(message != null){
                message = status.getErrorMessage();
            }
			if(result == 0){
                n.a(context, "");
				// The new account is not marked logged in here; LoginActivity logs in with the
				// returned credentials.
				SessionManager.INSTANCE.setLoggedIn(context, false);

                String deviceId = DeviceInfo.getUdid();
                String userId = status.getUserId();

                String userEmail = getEmail();
                Analytics.getInstance().trackRegistration(deviceId, userId, userEmail);
                finishWithResult();

            }else if(result == 1){
				// A failure with a server status shows its message and records its error code;
				// with no status it is reported as a network problem.
				if (status != null) {
					Analytics.getInstance().recordSignupError(status.getErrorCode());
					AlertUtils.showAlert(SignUpActivity.this, getString(R.string.error_signup), status.getErrorMessage());
				} else {
					showNetworkError();
				}
			}
			else if (result == 2) {
				// Result 2 shows an internet-settings alert when a status exists, otherwise the
				// same network error.
				if(status != null){
					Analytics.getInstance().recordPhoneError();
					AlertUtils.showAlert(SignUpActivity.this,
                            getResources().getString(R.string.info_internet_settings_title),
                            getResources().getString(R.string.error_internet_message));
				} else {
					showNetworkError();
				}
			}
		}

		@Override
		public void initUrl() {
			url = ApiConfig.getMainRestUrl();
		}

		@Override
		public void buildParams() {

			// Params are built from the fields at request time, using the same getters that later
			// fill the result intent.
			params = ApiParams.signupParams(context, getUsername(), getPassword(), getEmail(), getMobileNumborWithCountryCode());
		}

		@Override
		public void createResponse() {
			response = new StatusCodeParser();
		}
	}

	private String getUsername() {
		String userName = nameField.getText().toString();
		return Validator.trimName(userName);
	}

	private String getPassword() {
		String password = passwordField.getText().toString();
		return Validator.rawText(password);
	}

	/**
	 * Passes the credentials and full number back to LoginActivity (request 10), which fills its
	 * form from these extras and logs in.
	 */
	private void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("com.belrorix.voxox.ui.signup.extra.USERNAME", getUsername());
		intent.putExtra("com.belrorix.voxox.ui.signup.extra.USER_PASSWORD", getPassword());
		intent.putExtra("com.belrorix.voxox.ui.signup.extra.SMS_NUMBER", getMobileNumborWithCountryCode());
		setResult(RESULT_OK, intent);
		finish();
	}

	
	/**
	 * The request starts only when local validation passes.
	 */
	public void onSubmitClicked(View view) {
		if(validateInput()){
			new SignUpTask(this).execute();
		}
	}

}
