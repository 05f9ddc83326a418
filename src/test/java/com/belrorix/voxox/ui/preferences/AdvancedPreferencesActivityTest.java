/*
 * Drives the advanced settings screen end to end for a fresh, logged-in user: open Settings, wait
 * for SipService, then open the advanced screen from the Settings row. The TURN user field starts
 * out holding the account name. The test turns on TURN and ICE, fills in server, user, password
 * and realm, and applies. Applying must finish the screen and broadcast the SIP restart action.
 * The account status provider must then hold one row that matches what was typed, with status code
 * 200.
 */
package com.belrorix.voxox.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belrorix.voxox.AndroidHost;
import com.belrorix.voxox.R;
import com.belrorix.voxox.Stand;
import com.cydatec.api.SipProfile;
import com.cydatec.service.SipService;

@RunWith(RobolectricTestRunner.class)
public class AdvancedPreferencesActivityTest {

	@Test
	public void settingsReachTheSipAccount() throws Exception {
		Stand.User me = Stand.newUser(true);
		PreferenceActivity settings = PreferenceActivityTest.openSettings(me);
		// Blocks until AndroidHost reports a running SipService, so the apply below acts on a
		// started SIP stack.
		Stand.until(10, () -> AndroidHost.service(SipService.class) != null);
		PreferenceActivityTest.click(settings, R.string.action_advanced_preferences);
		// Clicking the row only records the started intent; building the activity from
		// getNextStartedActivity is what creates the advanced screen in Robolectric.
		AdvancedPreferencesActivity screen = Robolectric.buildActivity(AdvancedPreferencesActivity.class, shadowOf(settings).getNextStartedActivity()).setup().visible().get();
		// Before any edit, the TURN user field is prefilled with the account name.
		assertEquals(me.name, ((EditText) screen.findViewById(R.id.turn_user)).getText().toString());
		((CheckBox) screen.findViewById(R.id.activate_turn)).setChecked(true);
		((CheckBox) screen.findViewById(R.id.activate_ice)).setChecked(true);
		((EditText) screen.findViewById(R.id.turn_server)).setText("turn.example");
		((EditText) screen.findViewById(R.id.turn_user)).setText("alice");
		((EditText) screen.findViewById(R.id.turn_password)).setText("pw1");
		((EditText) screen.findViewById(R.id.turn_realm)).setText("example");
		// Applying both closes the screen and sends the restart broadcast; both effects are
		// checked next.
		screen.findViewById(R.id.apply_button).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.cydatec.service.ACTION_SIP_REQUEST_RESTART".equals(i.getAction())));

		// The columns are read back in this order and joined with '|'. The expected string
		// therefore lists realm, ICE flag (1 for checked), TURN user, server, password and status
		// code.
		Cursor account = screen.getContentResolver().query(SipProfile.ACCOUNT_STATUS_URI,
				new String[] {"realm", "ice_cfg_enable", "turn_cfg_user", "turn_cfg_server", "turn_cfg_pwd", "status_code"}, null, null, null);
		// A new user has one account, so exactly one row is expected.
		assertEquals(1, account.getCount());
		account.moveToFirst();
		assertEquals("example|1|alice|turn.example|pw1|200", account.getString(0) + "|" + account.getString(1) + "|" + account.getString(2)
				+ "|" + account.getString(3) + "|" + account.getString(4) + "|" + account.getString(5));
	}
}
