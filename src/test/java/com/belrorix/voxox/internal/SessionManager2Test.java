/*
 * Drives whole-session scenarios against stub servers. Users and SMS are created through Stand's
 * REST calls, the app logs in, and Stand.until polls until the session is RUNNING and its side
 * effects appear: push binding, message sync, groups, contacts, SIP registration and XMPP chat.
 * The static helpers logged, sms and messages are reused by other test classes. restartOn stops
 * both services before sending a broadcast, so the session must build them again on its own.
 */
package com.belrorix.voxox.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belrorix.voxox.AndroidHost;
import com.belrorix.voxox.PhoneBook;
import com.belrorix.voxox.Stand;
import com.belrorix.voxox.data.calllog.SipCallManager;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.services.XmppService;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.ui.groupmessaging.GroupMessagingDetailsActivityTest;
import com.belrorix.voxox.ui.login.LoginActivityTest;
import com.belrorix.voxox.utils.sip.SipRegistrationStatus;

@RunWith(RobolectricTestRunner.class)
public class SessionManager2Test {

	final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void device() {
		// Sets a fixed secure ANDROID_ID before each test, so any code that reads the device id
		// during a session sees the same value every time.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
	}

	public static long logged(String line) throws Exception {
		// Compares whole lines with equals, so a line with extra text is not counted. The entire
		// file is re-read on each call, which lets it be polled inside Stand.until. If the log
		// file is missing, readAllLines throws.
		return Files.readAllLines(Paths.get("target/stubs/api.log")).stream().filter(line::equals).count();
	}

	static void sms(Stand.User from, Stand.User to, String body) throws Exception {
		Stand.call("/vsms/rest/?", "sendSMSVerbose", "username", from.name, "to", to.did, "body", body);
	}

	public static int messages(Stand.User from) {
		// Closes the cursor in finally, so polling this inside Stand.until many times does not
		// leave cursors open.
		Cursor cursor = DatabaseManager.INSTANCE.getContactMessages(from.did);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	boolean running() {
		return SessionManager.INSTANCE.getSessionState(app) == SessionManager.SessionState.RUNNING;
	}

	@Test
	public void loginRunsTheWholeSession() throws Exception {
		Stand.User user = Stand.newUser(true), other = Stand.newUser(true);
		sms(other, user, "before login");
		String group = GroupMessagingDetailsActivityTest.group(other, "Team", user);
		PhoneBook.add("Ann Example", "+1 415 555 0101");

		// Uses a one-element array because the anonymous receiver can only capture effectively
		// final locals, yet it must increment the count.
		final int[] summaries = { 0 };
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				summaries[0]++;
			}
		}, new IntentFilter("com.belrorix.voxox.internal.SessionManager.DATA_SUMMARY_UPDATED"));
		Intent tabs = LoginActivityTest.login(user);
		// Waits for every sign of a finished session at once. messages(other) == 1 is the SMS sent
		// before login, and the group and a fresh device binding must also be there.
		Stand.until(30, () -> running() && SessionManager.INSTANCE.isPushEnabled(app) && messages(other) == 1
				&& DatabaseManager.INSTANCE.getGroup(group) != null
				&& !SessionManager.INSTANCE.isDeviceBindingStale(app));
		// The tabs activity is built from the intent the login returned, and only after the
		// session has settled.
		Robolectric.buildActivity(VoxoxTabsActivity.class, tabs).setup();
		assertTrue(SessionManager.INSTANCE.isPushEnabled(app));
		assertEquals("Team", DatabaseManager.INSTANCE.getGroup(group).getName());
		// The contact was added as "+1 415 555 0101" but is looked up as "+14155550101", so the
		// import must store the number without spaces.
		assertNotNull(DatabaseManager.INSTANCE.getContact("+14155550101", -1));
		assertTrue(summaries[0] > 0);
		assertTrue(SipRegistrationStatus.isRegistered(app, SipCallManager.INSTANCE.getAccountId(app)));
		assertNotNull(AndroidHost.service(XmppService.class).getXmppManager().getChatManager());
	}

	/** The app's process ends (its services with it), a message waits on the server, then the broadcast comes. */
	void restartOn(String action, Stand.User user, Stand.User other) throws Exception {
		app.stopService(new Intent(app, XmppService.class));
		app.stopService(new Intent("com.cydatec.service.SipService"));
		// Counted before the new SMS so the wait below can require exactly one more message: the
		// one sent while the services were down.
		int before = messages(other);
		Thread.sleep(1000); // history resumes a second after the last message
		sms(other, user, action);
		// A plain broadcast stands in for the system's boot or package-replaced broadcast. The
		// app's receiver alone must bring the session, messages, XMPP and SIP back.
		app.sendBroadcast(new Intent(action));
		Stand.until(30, () -> running() && messages(other) == before + 1 && AndroidHost.service(XmppService.class) != null
				&& AndroidHost.service(XmppService.class).getXmppManager().getChatManager() != null
				&& SipRegistrationStatus.isRegistered(app, SipCallManager.INSTANCE.getAccountId(app)));
	}

	@Test
	public void bootAndUpgradeStartTheSessionAgain() throws Exception {
		Stand.User user = Stand.newUser(true), other = Stand.newUser(true);
		LoginActivityTest.login(user);
		Stand.until(30, () -> running() && SessionManager.INSTANCE.isPushEnabled(app)
				&& logged("registerGcmToken " + user.name + ": ok") == 1);

		restartOn(Intent.ACTION_BOOT_COMPLETED, user, other);
		// Captures the SIP account id after the boot restart. The upgrade restart must then
		// produce a different account id while the push registration stays at one.
		int account = SipCallManager.INSTANCE.getAccountId(app);
		restartOn(Intent.ACTION_MY_PACKAGE_REPLACED, user, other);
		assertNotEquals(account, SipCallManager.INSTANCE.getAccountId(app));
		assertEquals(1, logged("registerGcmToken " + user.name + ": ok")); // the push binding was kept
	}
}
