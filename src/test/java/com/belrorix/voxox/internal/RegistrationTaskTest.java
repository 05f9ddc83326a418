/*
 * Checks the push-registration lifecycle end to end. A fresh user opens the More tab, and the test
 * waits until the stub API log shows exactly one successful registerGcmToken call for that user,
 * with a non-empty decrypted session key stored. Clicking logout must then log one successful
 * unregisterToken call and leave the key empty.
 */
package com.belrorix.voxox.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belrorix.voxox.R;
import com.belrorix.voxox.Stand;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.ui.preferences.MorePreferencesFragmentTest;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTaskTest {

	final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void pushIdIsSavedSentAndDroppedAtLogout() throws Exception {
		Stand.User user = Stand.newUser(true);
		VoxoxTabsActivity tabs = MorePreferencesFragmentTest.more(user);
		Stand.until(20, () -> SessionManager2Test.logged("registerGcmToken " + user.name + ": ok") == 1);
		assertFalse(SessionManager.INSTANCE.getDecryptedSessionKey(app).isEmpty());

		tabs.findViewById(R.id.more_preferences_logout_button).performClick();
		Stand.until(20, () -> SessionManager2Test.logged("unregisterToken " + user.name + ": ok") == 1);
		// After logout the stored key reads as an empty string, not null.
		assertEquals("", SessionManager.INSTANCE.getDecryptedSessionKey(app));
	}
}
