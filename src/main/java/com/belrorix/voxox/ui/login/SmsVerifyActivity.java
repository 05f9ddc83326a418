/*
 * Runs phone verification by SMS in two stages: the user first enters a number and requests a
 * code, then types the code to verify it. The codeStage flag decides which layout, field and
 * buttons are active, and setCodeStage/updateStageViews redraw the screen from it, while one
 * shared text watcher updates the buttons as the user types. Three inner HTTP tasks chain the
 * server calls: SmsCodeRequestTask sends the code, and SmsCodeVerifyTask checks it and on success
 * starts SmsAccountLoadTask, whose success ends the activity with RESULT_OK. All three tasks use
 * the single progressDialog field.
 */
package com.belrorix.voxox.ui.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.R;
import com.belrorix.voxox.api.response.ApiResponse;
import com.belrorix.voxox.parser.PassThroughParser;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.brand.BrandManager;
import com.belrorix.voxox.internal.brand.AppConfig;
import com.belrorix.voxox.utils.AlertUtils;
import com.belrorix.voxox.utils.Analytics;
import com.belrorix.voxox.utils.ApiParams;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.config.ApiConfig;
import com.belrorix.voxox.utils.tasks.HttpAsyncTask;

/**
 * Verifies the user's phone number with a code sent by SMS.
 */
public class SmsVerifyActivity extends SherlockActivity {
    /**
     * Container for the phone-number stage; updateStageViews shows it only while codeStage is
     * false.
     */
    private LinearLayout phoneNumberLayout;
    private LinearLayout codeLayout;

    /**
     * Code-stage label that shows where the code went, with a clickable change-number part at its
     * end.
     */
    private TextView sentToLabel;
    /**
     * True while the screen expects the code. SmsTextWatcher and updateStageViews read it, and
     * setCodeStage changes it together with the views.
     */
    boolean codeStage;
    /**
     * Starts as the intent extra and is replaced by the normalized field text on each requestCode
     * call. PhoneNumberEditSpan and the help email subject also use it.
     */
    String phoneNumber;

    /**
     * Package-private; PhoneNumberEditSpan writes to it and focuses it.
     */
    EditText phoneNumberField;
    private EditText codeField;

    /**
     * Shared by the three tasks: each creates a new dialog in showProgress, then dismisses and
     * clears it in handleResult.
     */
    protected ProgressDialog progressDialog;

    /**
     * Package-private so that SmsTextWatcher can toggle it through setButtonEnabled.
     */
    Button verifyButton;
    Button requestButton;

    /**
     * Text colours that setButtonEnabled applies to enabled and disabled buttons.
     */
    private int enabledColor = Color.WHITE;
    private int disabledColor = Color.GRAY;

    /**
     * Taken from the intent; used only in the help email subject.
     */
    private String username;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_verify);

        getWindow().setBackgroundDrawableResource(R.drawable.background_paint);

        phoneNumberLayout = (LinearLayout) findViewById(R.id.sms_verify_phone_number_layout);
        codeLayout = (LinearLayout) findViewById(R.id.sms_verify_code_activation_layout);
        phoneNumberField = (EditText) findViewById(R.id.sms_verify_number);
        codeField = (EditText) findViewById(R.id.sms_verify_code);
        verifyButton  = (Button) findViewById(R.id.btn_sms_verify_code);
        requestButton = (Button) findViewById(R.id.btn_sms_request_code);

        sentToLabel = (TextView) findViewById(R.id.sms_verify_display_phone_number_sent);

        // Without the number extra the field stays empty; otherwise the field shows the number as
        // PhoneNumberUtils formats it.
        phoneNumber = getIntent().getStringExtra("com.belrorix.voxox.ui.signup.extra.SMS_NUMBER");
        if (phoneNumber != null) {
        	phoneNumberField.setText(PhoneNumberUtils.formatNumber(phoneNumber));
        }
        username = getIntent().getStringExtra("com.belrorix.voxox.ui.signup.extra.USERNAME");

        // One watcher serves both fields, so an edit in either one re-evaluates the button of the
        // current stage.
        phoneNumberField.addTextChangedListener(textWatcher);
        codeField.addTextChangedListener(textWatcher);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(getString(R.string.info_sms_verification_title));
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail))));

        // Request a new code if not logged in yet
        boolean isLoggedIn = SessionManager.INSTANCE.isLoggedIn(this);
        if (!isLoggedIn) {
            requestCode();
        }
        // The code stage is set whatever requestCode did; if a request task was started, its
        // handleResult may later switch back to the phone stage.
        codeStage = true;
        setCodeStage(codeStage);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // For progress dialog
        if (progressDialog != null) {
        	// A dialog still showing at destroy time would otherwise stay attached to a window
        	// that is going away.
        	progressDialog.dismiss();
        }
    }

    /**
     * Field initializers run before onCreate, so the watcher already exists when onCreate attaches
     * it to both fields.
     */
    TextWatcher textWatcher = new SmsTextWatcher(this);

    /**
     * Async task that loads the account once the code has been verified.
     *
     */
    public class SmsAccountLoadTask extends HttpAsyncTask<ApiResponse, PassThroughParser>
            implements HttpAsyncTask.HttpAsyncTaskListener {
        private final Context context;

        public SmsAccountLoadTask(Context context) {
            super();

            // The task is its own listener, so the overridden methods below are the callbacks the
            // base task invokes.
            setListener(this);

            this.context = context;
        }

        @Override
        public void showProgress() {
            progressDialog = new ProgressDialog(context);
            String appName = BrandManager.INSTANCE.getConfig().getAppName(context);
            progressDialog.setTitle(context.getResources().getString(R.string.progress_dialog_title, appName));
            progressDialog.setMessage(context.getResources().getString(R.string.progress_dialog_message));
            progressDialog.show();
        }

        @Override
        public void initUrl() {
            // Uses the alternate SMS verify URL, not the one shared by the request and verify
            // tasks.
            url = ApiConfig.getSmsVerifyAltUrl();
        }

        @Override
        public void buildParams() {
            // Sends only what ApiParams.creditAndDidParams builds from the context; the entered
            // code is not part of it.
            params = ApiParams.creditAndDidParams(context);
        }

        @Override
        public void createResponse() {
            response = new PassThroughParser();
        }

        @Override
        public void handleResult(Integer code) {
            // The dialog reference is cleared here, so onDestroy, which runs after finish, finds
            // nothing left to dismiss.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // A result code of 0 counts as success and closes the screen with RESULT_OK. Any other
            // code redraws the current stage, which re-enables the code field and, with 4 or more
            // characters in it, the verify button that verifyOnClick turned off.
            if (code == 0) {
                finishWithResult();
            } else {
                updateStageViews();
            }
        }
    }

    /**
     * Async task that requests a verification code by SMS.
     *
     */
    public class SmsCodeRequestTask extends HttpAsyncTask<ApiResponse, PassThroughParser>
            implements HttpAsyncTask.HttpAsyncTaskListener {

        private final Context context;
        private final String phone;

        public SmsCodeRequestTask(Context context, String phone) {
        	super();

            setListener(this);

            this.context = context;
            // The number is trimmed of surrounding whitespace when the task is built.
            this.phone = phone.trim();
        }

        @Override
        public void showProgress() {
        	progressDialog = new ProgressDialog(context);
        	String appName = BrandManager.INSTANCE.getConfig().getAppName(context);
        	progressDialog.setTitle(context.getResources().getString(R.string.progress_dialog_title, appName));
        	progressDialog.setMessage(context.getResources().getString(R.string.progress_dialog_message));
            progressDialog.show();
        }

        @Override
        public void initUrl() {
            url = ApiConfig.getSmsVerifyUrl();
        }

        @Override
        public void buildParams() {
            // Both this task and SmsCodeVerifyTask post to the same verify URL, so these send-code
            // parameters are what set this call apart.
            params = ApiParams.sendCodeParams(context, phone);
        }

        @Override
        public void createResponse() {
            response = new PassThroughParser();
        }

        @Override
        public void handleResult(Integer code) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // On success the screen moves to the code stage.
            if (code == 0) {
                setCodeStage(true);
            } else {
                ApiResponse res = response.getResponse();
                final String error;
                // The server's error message is preferred; if there is no parsed response or no
                // message, the generic invalid-code text is shown instead.
                if (res != null && res.getErrorMessage() != null) {
                    error = res.getErrorMessage();
                } else {
                    error = getResources().getString(R.string.error_activation_code_invalid);
                }
        		AlertUtils.showAlert(SmsVerifyActivity.this, getResources().getString(R.string.info_dialog_title_warning), error);

        		// In this branch code is never 0, so both paths set the flag to false. When the
        		// error text contains "exceeded the number of messages" (in any case), only the
        		// flag changes and the visible layout is left as it was; any other error goes
        		// through setCodeStage and redraws the phone-number stage.
        		if (error.toLowerCase().contains("exceeded the number of messages")) {
        			codeStage = (code == 0);
        		} else {
        			setCodeStage(code == 0);
        		}
            }
            // Runs after every result, once the stage has been decided.
            codeField.requestFocus();
        }
    }

    /**
     * Async task that checks the entered verification code.
     *
     */
    public class SmsCodeVerifyTask extends HttpAsyncTask<ApiResponse, PassThroughParser>
            implements HttpAsyncTask.HttpAsyncTaskListener {

        private final Context context;
        /**
         * Inside handleResult the Integer parameter named code shadows this trimmed string.
         */
        private final String code;

        public SmsCodeVerifyTask(Context context, String code) {
        	super();

            setListener(this);

            this.context = context;
            this.code = code.trim();
        }

        @Override
        public void showProgress() {
        	progressDialog = new ProgressDialog(context);
        	String appName = BrandManager.INSTANCE.getConfig().getAppName(context);
        	progressDialog.setTitle(context.getResources().getString(R.string.progress_dialog_title, appName));
        	progressDialog.setMessage(context.getResources().getString(R.string.progress_dialog_message));
            progressDialog.show();
        }

        @Override
        public void initUrl() {
            url = ApiConfig.getSmsVerifyUrl();
        }

        @Override
        public void buildParams() {
            // Sent through ApiParams.validateCodeParams to the same URL that SmsCodeRequestTask
            // uses.
            params = ApiParams.validateCodeParams(context, code);
        }

        @Override
        public void createResponse() {
            response = new PassThroughParser();
        }

        @Override
        public void handleResult(Integer code) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Success records a signup with the stored ad campaign and the number as the field
            // currently shows it. It then chains the account load, and the activity stays open
            // until that task reports back.
            if (code == 0) {
            	// Capture signup
            	String adCampaign = SessionManager.INSTANCE.getAdCampaign(context);
                String phoneNumber = phoneNumberField.getText().toString();
            	Analytics.getInstance().trackSignup(adCampaign, "", "", phoneNumber);

            	// Load account
                new SmsAccountLoadTask(context).execute();
            } else {
                ApiResponse res = response.getResponse();
                final String error;
                // A server error message counts as a verify attempt in analytics. A missing
                // response or message is recorded as another kind of error and replaced by the
                // generic invalid-code text.
                if (res != null && res.getErrorMessage() != null) {
                    error = res.getErrorMessage();
                    Analytics.getInstance().recordSmsVerifyAttempt();
                } else {
                    Analytics.getInstance().recordOtherError();
                    error = getResources().getString(R.string.error_activation_code_invalid);
                }
        		AlertUtils.showAlert(SmsVerifyActivity.this, getResources().getString(R.string.info_dialog_title_warning), error);
                // Redrawing the code stage re-enables the input that verifyOnClick locked.
                updateStageViews();
            }
        }
    }

    // ====================================================================
    // Activity methods
    // ====================================================================

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow that onCreate enables closes the screen without setting a result, so
            // the caller sees the default RESULT_CANCELED.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

	// ====================================================================
    // UI thread methods
    // ====================================================================

    private void finishWithResult() {
        // This is the only place the activity sets a result: an empty intent with RESULT_OK.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void updateStageViews() {
        // Rebuilds the whole screen from codeStage alone: it swaps the layouts, enables exactly
        // one input field and sets each button's state, so it can be called at any time to restore
        // a consistent view.
        if (codeStage) {
            phoneNumberLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.VISIBLE);
            
            String head = getString(R.string.sms_verify_activation_code_header);
            String change = getString(R.string.info_sms_change_number);
            // The number shown is the current field text wrapped in a green font tag;
            // Html.fromHtml turns the tags into styling, so they add no characters.
            SpannableString span = new SpannableString(Html.fromHtml(head + " " + "<font color=\"#8EB713\">" + phoneNumberField.getText().toString() + "</font>" + "  " + change));
            // The trailing "change number" text is clickable
            span.setSpan(new PhoneNumberEditSpan(this), span.toString().length() - change.length(), span.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sentToLabel.setText(span);
            // Without LinkMovementMethod, the TextView would not pass taps on to the
            // ClickableSpan.
            sentToLabel.setMovementMethod(LinkMovementMethod.getInstance());
            
            phoneNumberField.setEnabled(false);
            codeField.setEnabled(true);
            
            // In the code stage the request button is always off, and the verify button follows
            // the code length.
            setButtonEnabled(requestButton, false);
            setButtonEnabled(verifyButton, isCodeLongEnough());

        } else {
            phoneNumberLayout.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.GONE);

            phoneNumberField.setEnabled(true);
            codeField.setEnabled(false);
            
            // In the phone stage verify is always off, and request follows the number length.
            setButtonEnabled(requestButton, isPhoneLongEnough());
            setButtonEnabled(verifyButton, false);
        }
    }

    // ====================================================================
    // Helper methods
    // ====================================================================

    final void setButtonEnabled(Button b, boolean enabled) {
        // Colour and enabled state change together, so the button's look always matches whether it
        // can be tapped.
        b.setTextColor(enabled ? enabledColor : disabledColor);
        b.setEnabled(enabled);
    }

    final void setCodeStage(boolean stage) {
        // Each flag change is followed by a redraw, so callers that go through this method keep
        // the layout in step with the flag.
        codeStage = stage;
        updateStageViews();
    }

    final boolean isCodeLongEnough() {
        // Every character counts, spaces included; for example, "12 3" passes with a length of 4.
        return codeField.getText().length() >= 4;
    }

    final boolean isPhoneLongEnough() {
        // Checks the text as displayed, so dashes or spaces added by formatting count toward the 6
        // characters.
        return phoneNumberField.getText().length() >= 6;
    }

    private void requestCode() {

        // first change status to logged in
        SessionManager.INSTANCE.setLoggedIn(this, true);

        // Both controls stay disabled until the next updateStageViews call enables them again.
        phoneNumberField.setEnabled(false);
        requestButton.setEnabled(false);

        // The field text is normalized into phoneNumber and written back in formatted form, so the
        // field and the value sent can differ in formatting.
        phoneNumber = AlertUtils.normalizeNumber(phoneNumberField.getText().toString());
        
        // If normalizeNumber returns null, the field text is left as it was.
        if (phoneNumber != null) {
            phoneNumberField.setText(PhoneNumberUtils.formatNumber(phoneNumber));
        }

    	// Only a number that AlertUtils accepts starts the request task; otherwise a warning
    	// appears and nothing is sent.
    	if (AlertUtils.isValidPhoneNumber(phoneNumber)) {
    		new SmsCodeRequestTask(SmsVerifyActivity.this, phoneNumber).execute();
    	} else {
    		AlertUtils.showAlert(SmsVerifyActivity.this, getResources().getString(R.string.info_dialog_title_warning), getResources().getString(R.string.error_activation_code_empty));
    	}
    }

	// ============================================================================================================
	// OnClick handlers
	// ============================================================================================================

    public void requestCodeOnClick(View v) {
    	requestCode();
    }

    public void resendCodeOnClick(View v) {
    	// Resending follows the same path as the first request and re-reads the field, so the
    	// number sent is whatever the field holds now.
    	requestCode();
    }

    public void WhyToVerifyOnClick(View v) {
		// Shows an alert with an empty title, whose text has the app name from the brand config
		// filled in.
		AlertUtils.showAlert(SmsVerifyActivity.this, "",  getString(R.string.info_sms_verify_why_to_verify_text, (BrandManager.INSTANCE.getConfig().getAppName(this))));
    }

    public void verifyOnClick(View v) {
    	// Input is locked before the check, and the verify task's failure path redraws the stage
    	// to unlock it.
    	codeField.setEnabled(false);
    	verifyButton.setEnabled(false);

    	String smsCode = codeField.getText().toString().trim();
    	// The button needs 4 or more characters, but here only a non-blank trimmed code is
    	// required; for example, "  12" passes the button check and "12" is sent.
    	if (smsCode.length() > 0) {
    		new SmsCodeVerifyTask(SmsVerifyActivity.this, smsCode).execute();
    	} else {
    		AlertUtils.showAlert(SmsVerifyActivity.this, getResources().getString(R.string.info_dialog_title_warning), getResources().getString(R.string.error_activation_code_empty));
    	}
    }

    public void activationCodeHelpOnClick(View v) {
        // Brands with extra branding open their own help page, chosen by resource id; other brands
        // compose a support email with a subject built from the username and number and a body
        // listing device details.
        if (BrandManager.INSTANCE.getConfig().hasExtraBranding()) {
            AppConfig props = BrandManager.INSTANCE.getConfig();
            Uri uri = Uri.parse(getResources().getString(props.getSmsCodeUrlRes()));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.title_complete_action_with)));

        } else {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@app.example", null));
            // The subject reads "name: number Activation help", where the number is the last
            // normalized value, or the intent extra if no request has run yet.
            intent.putExtra(Intent.EXTRA_SUBJECT, username + ": " + phoneNumber + " " + "Activation help");
            intent.putExtra(Intent.EXTRA_TEXT, "OS Model: " + DeviceInfo.getOsModel() + "\nOS Version : " + DeviceInfo.getOsVersion() + "\nApp Version: " + DeviceInfo.getAppVersion(this) + "\n");
            startActivity(Intent.createChooser(intent, getString(R.string.action_activation_code_send_email_dialog)));
        }
    }
}
