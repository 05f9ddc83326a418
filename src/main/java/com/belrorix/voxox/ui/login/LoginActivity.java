/*
 * Drives the login screen: it validates the typed username and password, runs a LoginTask against
 * the main REST URL, and routes the numeric result to one of several outcomes. The task stores the
 * session through SessionManager, then postLoginResult moves the result onto the UI thread for
 * handling. handleLoginResult then either starts contact sync and a delayed tab launch, sends the
 * user to SMS verification, or shows an error on the password field. Sign-up and SMS verification
 * return here through onActivityResult, which refills the form and calls attemptLogin again. A
 * blocking splash dialog covers the request and is dismissed on each non-success path and in
 * onDestroy.
 */
package com.belrorix.voxox.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belrorix.voxox.R;
import com.belrorix.voxox.api.response.AccountInfo;
import com.belrorix.voxox.parser.SignupParser;
import com.belrorix.voxox.data.calllog.SipCallManager;
import com.belrorix.voxox.internal.SessionManager2;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.SyncManager;
import com.belrorix.voxox.internal.brand.BrandManager;
import com.belrorix.voxox.internal.brand.AppConfig;
import com.belrorix.voxox.internal.datatypes.StringPair;
import com.belrorix.voxox.services.GetAuditLoginIntentService;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.utils.Analytics;
import com.belrorix.voxox.utils.AlertUtils;
import com.belrorix.voxox.utils.ApiParams;
import com.belrorix.voxox.utils.ContactSync;
import com.belrorix.voxox.utils.NetworkUtils;
import com.belrorix.voxox.utils.config.ApiConfig;
import com.belrorix.voxox.utils.config.Validator;
import com.belrorix.voxox.utils.tasks.HttpAsyncTask;
import com.belrorix.voxox.utils.tasks.HttpAsyncTask.HttpAsyncTaskListener;

/**
 * A login screen that offers login via username and password.
 */
public class LoginActivity extends Activity {

	EditText usernameField;

	private EditText passwordField;

    /**
     * Number handed to SMS verification; filled from the sign-up result, reset to empty when
     * sign-up starts, and read from SessionManager at verification time if still empty.
     */
    private String smsNumber = "";
    /**
     * Username and password captured at the last login attempt; the username also seeds the field
     * from the launch intent and is forwarded to SMS verification.
     */
    private String username;
    private String password;

    /*
     * to Detect Input text change
     */

    TextWatcher textWatcher = new UsernameWatcher(this);
    /**
     * Splash dialog shown while a login request runs; null when none is showing, which
     * dismissSplashDialog relies on.
     */
    protected Dialog loadingDialog;

    /**
     * Created on the thread that builds the activity, so the delayed tab launch posted through it
     * runs on that thread's looper.
     */
    final Handler handler = new Handler();

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An already active session means there is nothing to log into, so the activity closes
        // without inflating its layout and the field references stay null.
        if (SessionManager.INSTANCE.isSessionActive(this)) {
            finish();
        }
        else {
            setContentView(R.layout.activity_login);
            getWindow().setBackgroundDrawableResource(R.drawable.background_paint);
            AlertUtils.configureWindow(this);

            // Keeps the soft keyboard hidden when the screen opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // Prefills the username when another screen passes it; a missing extra yields null and
            // an empty field.
            username = getIntent().getStringExtra("com.belrorix.voxox.ui.signup.extra.USERNAME");

            usernameField = (EditText)findViewById(R.id.user_name);
            usernameField.setText(username);
            usernameField.addTextChangedListener(textWatcher);

            passwordField = (EditText)findViewById(R.id.password);
            passwordField.setOnEditorActionListener(new LoginEditorActionListener(this));

            findViewById(R.id.sign_in_button).setOnClickListener(new LoginClickListener(this));

            Button forgotPassword = (Button) findViewById(R.id.activityLogin_forgot_password_link);
            forgotPassword.setMovementMethod(LinkMovementMethod.getInstance());

            AppConfig appConfig = BrandManager.INSTANCE.getConfig();
            ImageView logo = (ImageView)findViewById(R.id.launch_logo_login);
            logo.setImageResource(appConfig.getMainLogoIcon());
        }
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
        dismissSplashDialog();
    }

    /**
	 * Attempts to sign in the account specified by the login form.
	 * If there are form errors (invalid password, missing fields, etc.), the
	 * errors are presented and no actual login attempt is made.
	 */
    @SuppressLint("NewApi")
	public void attemptLogin() {
		// Reset errors.
		usernameField.setError(null);
		passwordField.setError(null);

        // Store values at the time of the login attempt.
		username = Validator.trimText(usernameField.getText().toString());
		password = Validator.rawPasswordText(passwordField.getText().toString());

        boolean cancel = false;
        View focusView = null;

		// Check for a valid password.
		int passwordError = Validator.passwordError(password);
		// A positive value is used as a string resource id for the error message; any other value
		// means the password passed.
		if (passwordError > 0) {
			passwordField.setError(getString(passwordError));
			focusView = passwordField;
			cancel = true;
		}

		// Check for a valid username.
		int emailError = Validator.userNameError(username);
		if (emailError > 0) {
			usernameField.setError(getString(emailError));
			focusView = usernameField;
			cancel = true;
		}

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        }
        else {
            // Without a network no request is sent and no dialog is shown; the user gets a toast
            // and focus goes to the password field.
            if (NetworkUtils.isNetworkAvailable(this)) {
            	showSplashDialog();
            	// The credentials are copied into a StringPair so the task works with the values
            	// captured now, not with later edits to the fields.
            	StringPair request = new StringPair();
        		request.setFirst(username);
        		request.setSecond(password);
                new LoginTask(request).execute();
            }
            else {
				passwordField.requestFocus();
            	Toast.makeText(getApplicationContext(),
                        getString(R.string.error_no_network_available_login), Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Builds a non-cancelable dialog with the brand logo on white, which blocks input until
     * dismissSplashDialog runs.
     */
    private void showSplashDialog() {
        loadingDialog = new Dialog(this, R.style.SplashScreen);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.splashscreen, null);
        RelativeLayout parentLayout = (RelativeLayout)layout.findViewById(R.id.layout_splashScreen);
        parentLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
        ImageView imageView = (ImageView)layout.findViewById(R.id.logo_splashScreen);
        imageView.setImageResource(BrandManager.INSTANCE.getConfig().getMainLogoIcon());
        loadingDialog.setContentView(layout);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * Synchronized and null-checked so repeated calls, from result handling and from onDestroy,
     * dismiss the dialog at most once.
     */
    protected synchronized void dismissSplashDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Clearing smsNumber keeps a number from an earlier flow from being reused; request code 10
     * marks the sign-up result in onActivityResult.
     */
    public void onSignUpClicked(View view){
    	smsNumber = "";
		Intent intent = new Intent(this, SignUpActivity.class);
    	startActivityForResult(intent, 10);
     }

    /**
     * Whatever thread the task reports on, the result is handled through LoginResultRunnable on
     * the UI thread.
     */
    public void postLoginResult(Integer result) {
        runOnUiThread(new LoginResultRunnable(this, this, result));
    }

	public void forgotPasswordLink(View v) {
		Uri uri = Uri.parse("https://my.service.example/password/forgot/");
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

    /**
     * Performs the login request: the overrides supply url, params and a SignupParser response,
     * and handleResult narrows a status of 0 to 1 when the account data is unusable.
     */
    public class LoginTask extends HttpAsyncTask<AccountInfo, SignupParser> implements HttpAsyncTaskListener {

    	private final StringPair loginRequest;

		public LoginTask(StringPair loginRequest) {
			setListener(this);
			this.loginRequest = loginRequest;
		}

		/**
		 * No progress UI here; the activity's splash dialog already covers the request.
		 */
		@Override
		public void showProgress() {
		}

		@Override
		public void initUrl() {
			url = ApiConfig.getMainRestUrl();
		}

		@Override
		public void buildParams() {
			params = ApiParams.loginParams(loginRequest.getFirst(), loginRequest.getSecond());
		}

		@Override
		public void createResponse() {
			response = new SignupParser();
		}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SyncManager.INSTANCE.reset();
        }

		@Override
		public void handleResult(Integer result) {
			// The parser result is read before result is checked, so it may be null after a failed
			// request; the message line below guards for that.
			AccountInfo info = ((SignupParser)response).getResult();

			// A status of 0 is kept only if the server reports success, the account id, SIP
			// address and session key are all present, and the session saves; each failing case
			// clears pending session state and downgrades the status to 1.
			if(result == 0) {
				if (info.isSuccess()) {
					if (hasRequiredFields(info)) {
						if (! saveSession(info, loginRequest.getFirst(), loginRequest.getSecond())) {
                            SessionManager.INSTANCE.clearPendingState();
                            result = 1;
                        }
					    // SyncManager state is loaded whenever the required fields are present,
					    // including when the save just failed.
					    SyncManager.INSTANCE.loadState(LoginActivity.this);
                    }
					else {
                        SessionManager.INSTANCE.clearPendingState();
                        result = 1;
                    }
				}
				else {
                    SessionManager.INSTANCE.clearPendingState();
                    result = 1;
                }
            }

            // The user id comes from the stored session, so it reflects whatever SessionManager
            // holds after the save attempt.
            String userId = SessionManager.INSTANCE.getUserId(LoginActivity.this);
            // Falls back to a fixed text when there is no parsed info or the server gave no error
            // message.
            String message = (info != null && info.getErrorMessage() != null) ? info.getErrorMessage() : "NO DESCRIPTION AVAILABLE";

            Analytics.getInstance().trackLogin(result == 0, userId, "", "", message);

            postLoginResult(result);
		}

		/**
		 * All three values are needed for a session; a missing one makes the login count as
		 * failed.
		 */
		private boolean hasRequiredFields(AccountInfo info) {
			return (info.getAccountId() != null) && (info.getSipIp() != null) &&
                (info.getSessionKey() != null);
		}

		private boolean saveSession(AccountInfo info, String loginName, String loginPassword) {
			return SessionManager.INSTANCE.saveUserSession(LoginActivity.this, loginName, loginPassword, info);

		}

	}

	/**
	 * Result codes: 0 is success, 2 and 1 are failures whose message depends on SessionManager
	 * state, and any other value gets a generic internal error. Example: a 0 whose number is
	 * verified goes to scheduleTabsLaunch and leaves the splash dialog showing.
	 */
	final void handleLoginResult(Context context, Integer resultCode) {

        if(resultCode == 0){
            // With a verified number, contact sync starts only when the brand config enables it by
            // default, then the tab launch is scheduled.
            if (SessionManager.INSTANCE.isNumberVerified(LoginActivity.this)) {
                if(BrandManager.INSTANCE.getConfig().isEnabledByDefault()) {
                    // Start contacts sync.
                    ContactSync ssThread = new ContactSync(context);
                    ssThread.startSync();
                }
                scheduleTabsLaunch();

            }
            else {
                // When the number is not verified yet, the session is marked inactive and the user
                // goes to SMS verification. If sign-up supplied no number, the stored SMS number is
                // passed as the SMS_NUMBER extra.
                SessionManager.INSTANCE.setSessionInactive(LoginActivity.this);
                dismissSplashDialog();

                if (smsNumber.length() == 0){
                    smsNumber = SessionManager.INSTANCE.getSmsNumber(this);
                }
                openSmsVerification();
            }
		}
	    else if( 2 == resultCode){
            dismissSplashDialog();

        // Determine the failed state
        if (SessionManager.INSTANCE.isVerificationState()) {
                passwordField.setError(getString(R.string.error_unknown_host));
        }
        else if (SessionManager.INSTANCE.isRegistrationState()) {
                passwordField.setError(getString(R.string.error_connection_timeout));
        }
        else {
                passwordField.setError(getString(R.string.error_internal));
        }
        passwordField.requestFocus();
		}
	    else if( 1 == resultCode){
            dismissSplashDialog();

            // In the call-setup state the pending value from SessionManager becomes the error
            // text; resetState then runs so the next attempt starts from a reset state.
            if (SessionManager.INSTANCE.isCallSetupState()) {
               passwordField.setError(SessionManager.INSTANCE.getPendingValue());
            }
            else {
                passwordField.setError(getString(R.string.error_internal));
            }
            passwordField.requestFocus();
            SessionManager.INSTANCE.resetState();
		}
		else {
            dismissSplashDialog();

            passwordField.setError(getString(R.string.error_internal));
            passwordField.requestFocus();
		}
	}

	/**
	 * Request code 11; a RESULT_OK from verification triggers a fresh login with the fields as
	 * they are.
	 */
	private void openSmsVerification(){
		Intent intent = new Intent(this, SmsVerifyActivity.class);
		intent.putExtra("com.belrorix.voxox.ui.signup.extra.SMS_NUMBER", smsNumber);
	    intent.putExtra("com.belrorix.voxox.ui.signup.extra.USERNAME", username);
		startActivityForResult(intent, 11);
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10 is sign-up: its extras refill both fields and the SMS number, and login is
		// retried at once. Request 11 is SMS verification. Other codes are ignored.
		switch (requestCode) {
			case 10:
				if (resultCode == RESULT_OK) {
                    usernameField.setText(data.getStringExtra("com.belrorix.voxox.ui.signup.extra.USERNAME"));
					passwordField.setText(data.getStringExtra("com.belrorix.voxox.ui.signup.extra.USER_PASSWORD"));
                    smsNumber = data.getStringExtra("com.belrorix.voxox.ui.signup.extra.SMS_NUMBER");
                    attemptLogin();
                }
				break;
			case 11:
				if (resultCode == RESULT_OK) {
					attemptLogin();
				}
				break;
			default:
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    private void scheduleTabsLaunch() {
        // Only with remember-me set does the app start the audit service, start SessionManager2
        // with CREATE_NEW and post LoginFinishRunnable after 9000 ms; otherwise an internal-error
        // alert appears and the splash dialog stays up.
        if (SessionManager.INSTANCE.isRememberMe(this)) {
            startAuditService();
            SessionManager2.INSTANCE.start(SipCallManager.UpdateMode.CREATE_NEW);

            // Show the tabs after a delay
            handler.postDelayed(new LoginFinishRunnable(this), 9000);
        }
        else {

            AlertUtils.showAlert(this, getString(R.string.error_internal), true);
        }
    }

    /**
     * finish removes the login screen so back navigation from the tabs does not return here.
     */
    final void launchTabs() {
        startActivity(new Intent(this, VoxoxTabsActivity.class));
        finish();
    }

	private void startAuditService() {
		Intent intent = new Intent(this, GetAuditLoginIntentService.class);
		startService(intent);
	}
}
