/*
 * Checks that changing the account password from the settings tab updates the stored credentials
 * and that the new password then logs in. The flow goes settings, then the change screen, then
 * logout, then the login screen started by the tabs. The login typing helper is shared from the
 * login tests.
 */
package com.belrorix.voxox.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.belrorix.voxox.R;
import com.belrorix.voxox.Stand;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.SessionManager2;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.ui.preferences.MorePreferencesFragmentTest;

@RunWith(RobolectricTestRunner.class)
public class ChangeUserPasswordActivityTest {

	/**
	 * The application context is used to read the session values the app stored.
	 */
	final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void changedPasswordLogsIn() throws Exception {
		Stand.User user = Stand.newUser(true);
		VoxoxTabsActivity tabs = MorePreferencesFragmentTest.more(user);
		tabs.findViewById(R.id.settingsAccountPassword).performClick();
		Intent open = shadowOf(tabs).getNextStartedActivity();
		ChangeUserPasswordActivity change = Robolectric.buildActivity(ChangeUserPasswordActivity.class, open).setup().visible().get();
		LoginActivityTest.type(change, R.id.oldPasswordEditText, user.password);
		// The view id is spelled as the layout declares it.
		LoginActivityTest.type(change, R.id.newPasswrodEditText, "changed34");
		LoginActivityTest.type(change, R.id.reenterNewPasswordEditText, "changed34");
		// The confirm button is enabled only once all three fields are filled as typed here.
		assertTrue(change.findViewById(R.id.change_password_confirm_button).isEnabled());
		change.findViewById(R.id.change_password_confirm_button).performClick();
		Stand.until(20, change::isFinishing);
		// The screen closes first and then shows the toast, so the toast is checked after the
		// wait.
		assertEquals(change.getString(R.string.prompt_password_changed), ShadowToast.getTextOfLatestToast());
		// The session keeps the password encrypted, and this reads back the decrypted new one.
		assertEquals("changed34", SessionManager.INSTANCE.getDecryptedPassword(app));

		SessionManager2.INSTANCE.logout();
		// Logging out makes the tabs start the login screen, and that intent opens it here.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(tabs).getNextStartedActivity())
				.setup().visible().get();
		LoginActivityTest.type(login, R.id.user_name, user.name);
		LoginActivityTest.type(login, R.id.password, "changed34");
		login.findViewById(R.id.sign_in_button).performClick();
		// `peek` leaves the intent queued, so `getNextStartedActivity` below still returns it.
		Stand.until(20, () -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(VoxoxTabsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
