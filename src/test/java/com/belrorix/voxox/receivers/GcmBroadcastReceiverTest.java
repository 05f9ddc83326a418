/*
 * Tests push handling by sending the app the same RECEIVE broadcast a GCM delivery would, with
 * key/value extras. It then checks what followed: stored messages, notifications looked up by id,
 * and for faxes the stored file path. The static helpers push, session and notification are shared
 * with other test classes. A push that refers to the logged-in user needs session to have run
 * first.
 */
package com.belrorix.voxox.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belrorix.voxox.Stand;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.ui.login.LoginActivityTest;

@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	public static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Delivers a push as GCM does: a RECEIVE broadcast to the app, the payload in its extras. */
	public static void push(String... extras) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
				.putExtra("from", "000000000000").putExtra("collapse_key", "do_not_collapse");
		// Extras are read as key, value pairs, and the i + 1 < length test drops a trailing key
		// with no value. For example, push("a", "b", "c") sets only a=b.
		for (int i = 0; i + 1 < extras.length; i += 2) {
			push.putExtra(extras[i], extras[i + 1]);
		}
		app().sendBroadcast(push);
	}

	/** Logs the user in and waits until the session has settled. */
	public static void session(Stand.User user) throws Exception {
		LoginActivityTest.login(user);
		// Returns only once both hold, so callers can send pushes right after it.
		Stand.until(30, () -> SessionManager.INSTANCE.getSessionState(app()) == SessionManager.SessionState.RUNNING
				&& SessionManager.INSTANCE.isPushEnabled(app()));
	}

	public static Notification notification(int id) {
		// Searches only active notifications, so a cancelled one reads as null, just like one
		// never posted.
		for (android.service.notification.StatusBarNotification n : shadowOf(notifications()).getActiveNotifications()) {
			if (n.getId() == id) {
				return n.getNotification();
			}
		}
		return null;
	}

	static String text(Notification n) {
		// String.valueOf turns a missing text into the string "null" instead of throwing.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	static Cursor messages(String number) {
		return DatabaseManager.INSTANCE.getContactMessages(number);
	}

	@Test
	public void messageStatusAndFaxPushes() throws Exception {
		Stand.User user = Stand.newUser(true), other = Stand.newUser(true);
		session(user);
		Stand.call("/vsms/rest/?", "sendSMSVerbose", "username", other.name, "to", user.did, "body", "are you there?");
		// The SMS is already on the server and the push only announces it, so the wait needs both
		// the stored message and notification 1.
		push("data", "{\"t\":\"4\",\"id\":\"1\",\"f\":\"" + other.did + "\",\"u\":\"" + user.id + "\"}");
		Stand.until(20, () -> messages(other.did).getCount() == 1 && notification(1) != null);
		assertTrue(text(notification(1)).endsWith("are you there?"));

		// A data payload carrying only m is shown under id 3, while an mp_message extra is shown
		// under id 2.
		push("data", "{\"m\":\"Your credit is low\"}");
		Stand.until(20, () -> notification(3) != null);
		assertEquals("Your credit is low", text(notification(3)));
		push("mp_message", "New rates to Mexico");
		Stand.until(20, () -> notification(2) != null);
		assertEquals("New rates to Mexico", text(notification(2)));

		push("text", "Fax received /sendfile/fax/2.pdf", "data", "{\"t\":\"2\",\"id\":\"2\",\"f\":\"+14155550199\",\"u\":\"\"}");
		Stand.until(20, () -> messages("+14155550199").getCount() == 1);
		Cursor fax = messages("+14155550199");
		fax.moveToFirst();
		// The path taken from the fax push's text must end up in the file_local column of the
		// stored message.
		assertEquals("/sendfile/fax/2.pdf", fax.getString(fax.getColumnIndexOrThrow("file_local")));
	}

	/** The next activity the app started with that action, or null. */
	public static Intent started(String action) {
		// Drains the queue of started activities. Non-matching ones are consumed along the way, so
		// a later call cannot find them.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (action.equals(next.getAction())) {
				return next;
			}
		}
		return null;
	}

	@Test
	public void malformedPushIsDropped() throws Exception {
		push("data", "{\"t\":\"4\",\"m\":");
		push("mp_message", "still here");
		Stand.until(20, () -> notification(2) != null);
		// The truncated JSON must post nothing. The valid push after it proves the receiver still
		// works, and a total of one notification shows the malformed push was dropped.
		assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
	}
}
