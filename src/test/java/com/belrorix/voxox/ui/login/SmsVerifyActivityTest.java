/*
 * Verifies a user through the SMS code screen, first with a wrong code and then with the real one,
 * and checks that login then completes with a number assigned. The login screen starts
 * verification for result. The test reads the real code from the server and returns the verify
 * screen's result to login by hand.
 */
package com.belrorix.voxox.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import com.belrorix.voxox.R;
import com.belrorix.voxox.Stand;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.ui.VoxoxTabsActivity;

@RunWith(RobolectricTestRunner.class)
public class SmsVerifyActivityTest {

	@Test
	public void codeCheckedThenNumberAssignedAndLoggedIn() throws Exception {
		// A user created with `false` gets sent to SMS verification by the login below.
		Stand.User user = Stand.newUser(false);
		LoginActivity login = LoginActivityTest.signIn(user.name, user.password);
		Stand.until(20, () -> shadowOf(login).peekNextStartedActivityForResult() != null);
		IntentForResult verify = shadowOf(login).getNextStartedActivityForResult();
		// A start for result is also recorded among the plain started activities, so both queues
		// hold the verify screen.
		assertEquals(SmsVerifyActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		SmsVerifyActivity sms = Robolectric.buildActivity(SmsVerifyActivity.class, verify.intent).setup().visible().get();
		// The code is issued once the verify screen is up, so the test waits for the server to
		// have one.
		Stand.until(20, () -> Stand.smsCode(user.id) != null);
		String code = Stand.smsCode(user.id);
		// Picks one of two six-digit codes so that it always differs from the real code, which
		// makes the next check fail as intended.
		LoginActivityTest.type(sms, R.id.sms_verify_code, code.equals("000000") ? "111111" : "000000");
		sms.findViewById(R.id.btn_sms_verify_code).performClick();
		assertEquals("The code is not correct", LoginActivityTest.alert());

		LoginActivityTest.type(sms, R.id.sms_verify_code, code);
		sms.findViewById(R.id.btn_sms_verify_code).performClick();
		Stand.until(20, sms::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());

		// Returning RESULT_OK to login resumes it, and it then opens the tabs.
		shadowOf(login).receiveResult(verify.intent, Activity.RESULT_OK, shadowOf(sms).getResultIntent());
		Stand.until(20, () -> shadowOf(login).peekNextStartedActivity() != null);
		Intent tabs = shadowOf(login).getNextStartedActivity();
		assertEquals(VoxoxTabsActivity.class.getName(), tabs.getComponent().getClassName());
		String did = Stand.element(Stand.call("/messenger/rest/?", "login", "username", user.name, "password", user.password), "did");
		// The session's number equals the `did` the server now reports for this user.
		assertEquals(did, SessionManager.INSTANCE.getDid(RuntimeEnvironment.getApplication()));
	}
}
