/*
 * Checks the launcher path when no session exists. The package's launch intent targets the tabs
 * activity, which finishes during setup and starts the login activity. The login screen must then
 * show its user name field, password field and sign-in button.
 */
package com.belrorix.voxox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belrorix.voxox.R;
import com.belrorix.voxox.ui.login.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class VoxoxTabsActivityTest {

	@Test
	public void launcherWithoutSessionShowsLogin() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(VoxoxTabsActivity.class.getName(), launch.getComponent().getClassName());
		VoxoxTabsActivity tabs = Robolectric.buildActivity(VoxoxTabsActivity.class, launch).setup().get();
		// setup() runs the activity through onCreate to onResume, so by then it must already have
		// decided to finish.
		assertTrue(tabs.isFinishing());
		Intent next = shadowOf(tabs).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		// The login activity is built from the exact intent the tabs activity started, extras
		// included.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().visible().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.user_name).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.password).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.sign_in_button).getVisibility());
	}
}
