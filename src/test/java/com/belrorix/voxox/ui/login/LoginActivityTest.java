/*
 * Covers the login screen and provides helpers that other screen tests reuse. `signIn` fills the
 * fields and taps sign in without waiting. `login` waits for the next screen and returns its
 * intent. `alert` waits for a message dialog, and `type` sets text in any text view. The tests
 * check a good login, a refused login and a refused sign-up that both show the server's wording,
 * and the forgot-password link.
 */
package com.belrorix.voxox.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.belrorix.voxox.R;
import com.belrorix.voxox.Stand;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.ui.VoxoxTabsActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	final Context app = RuntimeEnvironment.getApplication();

	/** Types the name and password into a new login screen and taps sign in. */
	static LoginActivity signIn(String name, String password) {
		// Built without an intent, so the screen starts empty.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
		((EditText) login.findViewById(R.id.user_name)).setText(name);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.sign_in_button).performClick();
		return login;
	}

	/** Logs the user in through the login screen; returns the intent of the screen that follows. */
	public static Intent login(Stand.User user) throws Exception {
		LoginActivity login = signIn(user.name, user.password);
		// The sign-in call is asynchronous; no screen is started until the server answers.
		Stand.until(20, () -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/** Waits for an alert other than a progress dialog; returns its message. */
	public static String alert() throws Exception {
		// A progress dialog can be the latest dialog while a request runs, so it is skipped until
		// a real alert appears.
		Stand.until(20, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Works on any activity because it only casts the view to `TextView`.
	 */
	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	@Test
	public void logsInToTheTabs() throws Exception {
		Stand.User user = Stand.newUser(true);
		Intent next = login(user);
		assertEquals(VoxoxTabsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(SessionManager.INSTANCE.isSessionActive(app));
		assertEquals(user.name, SessionManager.INSTANCE.getUsername(app));
		assertEquals(user.did, SessionManager.INSTANCE.getDid(app));
		// The password read back from the session matches the one typed, so it is stored
		// recoverably.
		assertEquals(user.password, SessionManager.INSTANCE.getDecryptedPassword(app));
	}

	@Test
	public void refusalsShowTheServersMessage() throws Exception {
		Stand.User user = Stand.newUser(true);
		LoginActivity login = signIn(user.name, "wrong-password");
		EditText password = (EditText) login.findViewById(R.id.password);
		// A refused login puts the server's message on the password field as an error instead of
		// leaving the screen.
		Stand.until(20, () -> password.getError() != null);
		assertEquals("Wrong password", password.getError().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
		// A refused login leaves no active session.
		assertTrue(!SessionManager.INSTANCE.isSessionActive(app));

		// Sign-up reuses the existing user's name, so the server refuses it.
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().visible().get();
		type(signUp, R.id.signUpUserName, user.name);
		type(signUp, R.id.signUpPassword, "secret12");
		type(signUp, R.id.signUpemail, "taken@mail.example");
		type(signUp, R.id.signUpMobileNumber, "4155550100");
		signUp.findViewById(R.id.sign_up_submit).performClick();
		assertEquals("The user name " + user.name + " is already taken", alert());
		// The sign-up screen stays open after the refusal.
		assertTrue(!signUp.isFinishing());
	}

	@Test
	public void forgotPasswordOpensTheBrowser() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
		login.findViewById(R.id.activityLogin_forgot_password_link).performClick();
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The link starts a browser view with an http or https address.
		assertTrue(browser.getData().getScheme().startsWith("http"));
	}
}
