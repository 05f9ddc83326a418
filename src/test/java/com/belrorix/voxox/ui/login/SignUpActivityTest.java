/*
 * Runs a full sign-up: from login to the sign-up screen, through the country picker and back, then
 * submission and the SMS verification that follows. Screens are built one at a time, and each
 * result is handed back to its caller with `receiveResult`, in the order the app would deliver it.
 * The final checks compare the number the app sends to verification with what the server stored
 * for the new user.
 */
package com.belrorix.voxox.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import com.belrorix.voxox.R;
import com.belrorix.voxox.Stand;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.ui.preferences.CountrySelectionActivity;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

	/** Taps the row of the named country in the picker. */
	static void pick(CountrySelectionActivity picker, String country) {
		// Rows that lack a `countryName` view are skipped.
		ListView list = (ListView) picker.findViewById(R.id.country_list);
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.countryName);
			// Stops at the first row whose name matches; if none matches, nothing is clicked.
			if (name != null && country.equals(name.getText().toString())) {
				// The position is passed as the row id too.
				list.performItemClick(row, i, i);
				return;
			}
		}
	}

	@Test
	public void signsUpWithAPickedCountryThenLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
		login.findViewById(R.id.sign_up_button).performClick();
		IntentForResult toSignUp = shadowOf(login).getNextStartedActivityForResult();
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, toSignUp.intent).setup().visible().get();

		signUp.findViewById(R.id.signUpCountryCode).performClick();
		IntentForResult toPicker = shadowOf(signUp).getNextStartedActivityForResult();
		CountrySelectionActivity picker = Robolectric.buildActivity(CountrySelectionActivity.class, toPicker.intent)
				.setup().visible().get();
		pick(picker, "France");
		// Picking a country closes the picker right away, with its result set.
		assertTrue(picker.isFinishing());
		shadowOf(signUp).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The country button's label ends with the dialling code, "+33" for France.
		assertTrue(((Button) signUp.findViewById(R.id.signUpCountryCode)).getText().toString().endsWith("+33"));

		// A name unlikely to exist yet is made from the clock: "new" followed by the last eight
		// digits of the millisecond time, so 1234567890123 gives "new67890123".
		String name = "new" + System.currentTimeMillis() % 100000000;
		LoginActivityTest.type(signUp, R.id.signUpUserName, name);
		LoginActivityTest.type(signUp, R.id.signUpPassword, "secret12");
		LoginActivityTest.type(signUp, R.id.signUpemail, name + "@mail.example");
		// The local number, without the country code, which the app adds.
		LoginActivityTest.type(signUp, R.id.signUpMobileNumber, "612345678");
		signUp.findViewById(R.id.sign_up_submit).performClick();
		Stand.until(20, signUp::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());

		shadowOf(login).receiveResult(toSignUp.intent, Activity.RESULT_OK, shadowOf(signUp).getResultIntent());
		Stand.until(20, () -> shadowOf(login).peekNextStartedActivityForResult() != null);
		// After sign-up the login screen goes straight to SMS verification.
		IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(SmsVerifyActivity.class.getName(), next.intent.getComponent().getClassName());
		// The full number is the code 33 followed by the local 612345678, giving "33612345678".
		assertEquals("33612345678", next.intent.getStringExtra("com.belrorix.voxox.ui.signup.extra.SMS_NUMBER"));
		assertEquals(name, SessionManager.INSTANCE.getUsername(RuntimeEnvironment.getApplication()));
		// Logging in on the server directly shows the number it recorded for the new account.
		String reply = Stand.call("/messenger/rest/?", "login", "username", name, "password", "secret12");
		assertEquals("33612345678", Stand.element(reply, "smsNumber"));
		Robolectric.buildActivity(SmsVerifyActivity.class, next.intent).setup();
		// Opening the verify screen makes the server issue a code for the user's `voxox_id`.
		Stand.until(20, () -> Stand.smsCode(Stand.element(reply, "voxox_id")) != null);
	}
}
