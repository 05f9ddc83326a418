/*
 * Exercises the More tab of the main tabs screen for a logged-in user; more logs in through the
 * messages test helper and switches to that tab, and text reads a TextView by id. One test checks
 * the account details and that a data summary fetch rewrites the credit balance. Another checks
 * that a failed purchase leaves the server balance at 1.00. A third checks that logout stops the
 * XMPP and SIP services, clears notifications, groups and the session, and starts the login
 * screen.
 */
package com.belrorix.voxox.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belrorix.voxox.AndroidHost;
import com.belrorix.voxox.R;
import com.belrorix.voxox.Stand;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.NotificationHelper;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.brand.BrandManager;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.GroupInfo.GroupStatus;
import com.belrorix.voxox.services.XmppService;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.ui.login.LoginActivity;
import com.belrorix.voxox.ui.login.LoginActivityTest;
import com.belrorix.voxox.ui.messages.MessagesSummaryActivityTest;
import com.belrorix.voxox.utils.DeviceInfo;
import com.cydatec.service.SipService;

@RunWith(RobolectricTestRunner.class)
public class MorePreferencesFragmentTest {

	/**
	 * Application context the tests share for the data summary fetch, notifications and the
	 * session check.
	 */
	final Context app = RuntimeEnvironment.getApplication();

	/** Logs the user in and opens the More tab. */
	public static VoxoxTabsActivity more(Stand.User user) throws Exception {
		VoxoxTabsActivity tabs = MessagesSummaryActivityTest.logIn(user);
		((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		// Tab 4 is the More tab; its views are not there at once, so the helper waits for the
		// username view before returning.
		Stand.until(10, () -> tabs.findViewById(R.id.settingsAccountUsername) != null);
		return tabs;
	}

	static String text(VoxoxTabsActivity tabs, int id) {
		return ((TextView) tabs.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheAccountRefreshedByTheDataSummary() throws Exception {
		Stand.User user = Stand.newUser(true);
		VoxoxTabsActivity tabs = more(user);
		// The phone number is displayed through PhoneNumberUtils formatting, so the expected value
		// is formatted the same way.
		assertEquals(PhoneNumberUtils.formatNumber(user.did), text(tabs, R.id.settingsAccountPhoneNumber));
		assertEquals(user.name, text(tabs, R.id.settingsAccountUsername));
		assertEquals(DeviceInfo.getAppVersion(tabs), text(tabs, R.id.pref_about_version));

		// A new user's balance shows $1.00 once the data summary arrives. Clearing the field and
		// fetching again proves the fetch itself rewrites it.
		Stand.until(20, () -> "$1.00".equals(text(tabs, R.id.settingsCreditBalance)));
		((TextView) tabs.findViewById(R.id.settingsCreditBalance)).setText("");
		MessagesManager.INSTANCE.fetchDataSummary(app);
		Stand.until(20, () -> "$1.00".equals(text(tabs, R.id.settingsCreditBalance)));

		tabs.findViewById(R.id.pref_about_help).performClick();
		// The help button wraps the view intent in EXTRA_INTENT; the wrapped intent's data must be
		// the brand's help URL.
		Intent help = shadowOf(tabs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(tabs.getString(BrandManager.INSTANCE.getConfig().getHelpUrlRes()), help.getDataString());
	}

	@Test
	public void purchaseAnsweredUnpaidCreditsNothing() throws Exception {
		Stand.User user = Stand.newUser(true);
		VoxoxTabsActivity tabs = more(user);
		Button large = (Button) tabs.findViewById(R.id.settingsBuyCreditLarge);
		// The buy buttons become visible only after the prices load. The three prices are compared
		// as a set, so which button shows which price does not matter.
		Stand.until(20, () -> large.getVisibility() == View.VISIBLE);
		assertEquals(new HashSet<>(Arrays.asList("$4.99", "$9.99", "$19.99")), new HashSet<>(Arrays.asList(
				text(tabs, R.id.settingsBuyCreditSmall), text(tabs, R.id.settingsBuyCreditMedium), large.getText().toString())));

		// IabHelper answers BILLING_UNAVAILABLE, so the click shows the purchase failure alert,
		// and the balance read back through the login call stays 1.00.
		large.performClick();
		assertEquals(tabs.getString(R.string.error_google_purchase_fail), LoginActivityTest.alert());
		String reply = Stand.call("/messenger/rest/?", "login", "username", user.name, "password", user.password);
		assertEquals("1.00", Stand.element(reply, "balance"));
	}

	@Test
	public void logoutTearsTheSessionDown() throws Exception {
		Stand.User user = Stand.newUser(true);
		VoxoxTabsActivity tabs = more(user);
		// Both services must be running first so that logout's effect on them can be observed.
		Stand.until(20, () -> AndroidHost.service(XmppService.class) != null && AndroidHost.service(SipService.class) != null);
		// A group row and a status notification are planted so that logout can be seen removing
		// them.
		DatabaseManager.INSTANCE.saveGroup("9999", "Team", GroupStatus.ACTIVE, 0, false, "");
		new NotificationHelper().showStatusNotification(app, 2, "away");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());

		tabs.findViewById(R.id.more_preferences_logout_button).performClick();
		// The test waits for SIP to stop; by then XMPP is expected to be stopped as well.
		Stand.until(10, () -> AndroidHost.service(SipService.class) == null);
		assertNull(AndroidHost.service(XmppService.class));
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		assertNull(DatabaseManager.INSTANCE.getGroup("9999"));
		assertFalse(SessionManager.INSTANCE.isSessionActive(app));
		assertTrue(tabs.isFinishing());
		// The next activity recorded as started for the application must be LoginActivity.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
