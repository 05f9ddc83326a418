/*
 * Tests the Messages tab: conversation rows, their counts and times, opening a conversation,
 * notifications and deleting by long press, all against a live SMS server. `logIn` opens the tabs
 * for a user, and `sms` sends one message through the server and pauses. The `text` and `row`
 * helpers read list rows built by the adapter. Each test runs in three steps: send messages, log
 * in or call `fetchHistory`, then wait for the list to reach a given row count before checking
 * rows.
 */
package com.belrorix.voxox.ui.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.belrorix.voxox.PhoneBook;
import com.belrorix.voxox.R;
import com.belrorix.voxox.Stand;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.datatypes.Message2.MessageStatus;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.ui.login.LoginActivityTest;
import com.belrorix.voxox.utils.AlertUtils;

@RunWith(RobolectricTestRunner.class)
public class MessagesSummaryActivityTest {

	/** Logs the user in as the app does; returns the tabs, the Messages tab first. */
	public static VoxoxTabsActivity logIn(Stand.User user) throws Exception {
		// Uses the intent the login screen started, so the tabs open as the app would open them.
		return Robolectric.buildActivity(VoxoxTabsActivity.class, LoginActivityTest.login(user)).setup().visible().get();
	}

	/** The server's times have whole seconds, and the app keys messages by time: one message a second. */
	static void sms(Stand.User from, Stand.User to, String body) throws Exception {
		// The message is sent on the server by sender name to the recipient's number, without
		// going through the app.
		Stand.call("/vsms/rest/?", "sendSMSVerbose", "username", from.name, "to", to.did, "body", body);
		// Keeps each test message in its own second.
		Thread.sleep(1000);
	}

	/**
	 * Reads a server time string in "yyyy-MM-dd HH:mm:ss" form as UTC and returns epoch
	 * milliseconds.
	 */
	static long serverTime(String text) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.parse(text).getTime();
	}

	static String text(View row, int id) {
		View view = row.findViewById(id);
		// Hidden or gone views read as "", so a missing count or time compares equal to an empty
		// string.
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
	}

	static View row(ListView list, int position) {
		// Builds a fresh row for the position, so its contents reflect the adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void listShowsConversationsAndReloadsOnNewData() throws Exception {
		Stand.User me = Stand.newUser(true), ann = Stand.newUser(true), bob = Stand.newUser(true);
		PhoneBook.add("Ann Smith", ann.did);
		sms(ann, me, "hello there");
		sms(bob, me, "from bob");
		VoxoxTabsActivity tabs = logIn(me);
		ListView list = (ListView) tabs.findViewById(android.R.id.list);
		// Three rows means the row at position 0 plus one conversation per sender, the newest at
		// position 1.
		Stand.until(20, () -> list.getCount() == 3);
		// The first `created` value in the server history is taken as the time of the first
		// message sent.
		String created = Stand.element(Stand.call("/vsms/rest/?", "getMessageHistory", "userId", me.id), "created");
		View first = row(list, 2);
		// Position 2 holds the older conversation, and the sender's phone-book name replaces the
		// number.
		assertEquals("Ann Smith", text(first, R.id.contactListMessageContactDisplayName));
		assertEquals("hello there", text(first, R.id.contactListMessageContactMessage));
		assertEquals("1", text(first, R.id.contactListMessageNumberOfMessages));
		assertEquals(AlertUtils.formatTime(serverTime(created), false), text(first, R.id.contactListMessageArrivalTime));
		// A sender missing from the phone book is shown by formatted number.
		assertEquals(AlertUtils.formatNumber(bob.did), text(row(list, 1), R.id.contactListMessageContactDisplayName));

		sms(ann, me, "second one");
		MessagesManager.INSTANCE.fetchHistory(tabs);
		// A new message moves that conversation to position 1 with the latest text.
		Stand.until(20, () -> text(row(list, 1), R.id.contactListMessageContactMessage).equals("second one"));
		assertEquals("Ann Smith", text(row(list, 1), R.id.contactListMessageContactDisplayName));
		// The unread count rises to 2, and the row count stays the same.
		assertEquals("2", text(row(list, 1), R.id.contactListMessageNumberOfMessages));
		assertEquals(3, list.getCount());
	}

	@Test
	public void rowOpensItsConversationReadAndClearsNotification() throws Exception {
		Stand.User me = Stand.newUser(true), ann = Stand.newUser(true), bob = Stand.newUser(true);
		sms(bob, me, "from bob");
		VoxoxTabsActivity tabs = logIn(me);
		ListView list = (ListView) tabs.findViewById(android.R.id.list);
		// Before the next message arrives, the tab shows one conversation.
		Stand.until(20, () -> list.getCount() == 2);
		// a single new message notifies under its sender's number; ann isn't in the phone book
		sms(ann, me, "from ann");
		MessagesManager.INSTANCE.fetchHistory(tabs);
		Stand.until(20, () -> list.getCount() == 3);
		NotificationManager notifications = (NotificationManager) tabs.getSystemService(Context.NOTIFICATION_SERVICE);
		// The newly fetched message raised a notification.
		assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());
		// Position 1 is the newest conversation, the one that just arrived.
		list.performItemClick(row(list, 1), 1, 1);
		UniversalMessagingActivity conv = Robolectric.buildActivity(UniversalMessagingActivity.class,
				shadowOf(tabs).getNextStartedActivity()).setup().get();
		assertEquals(AlertUtils.formatNumber(ann.did), conv.getSupportActionBar().getTitle().toString());
		ListView messages = (ListView) conv.findViewById(android.R.id.list);
		Stand.until(20, () -> messages.getCount() == 1);
		View message = row(messages, 0);
		assertEquals("from ann", text(message, R.id.incomingMessageListMessageBody));
		long received = UniversalMessagingActivityTest.row(conv, 0).getServerTimestamp();
		// The info line is the SMS type label and the received time, upper-cased.
		assertEquals((conv.getString(R.string.info_msg_type_sms) + " " + AlertUtils.formatTime(received, true)).toUpperCase(),
				text(message, R.id.universalMessages_message_info));
		// Opening the conversation marks its message READ in the local store.
		assertEquals(MessageStatus.READ, MessagesManager.INSTANCE.getMessage(UniversalMessagingActivityTest.row(conv, 0).getTimestamp()).getStatus());
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		// Once read, that row's unread count is hidden.
		Stand.until(20, () -> text(row(list, 1), R.id.contactListMessageNumberOfMessages).isEmpty());
		// The other conversation, still unread, keeps its count of 1.
		assertEquals("1", text(row(list, 2), R.id.contactListMessageNumberOfMessages));

		UniversalMessagingActivity nobody = Robolectric.buildActivity(UniversalMessagingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UniversalMessagingActivity.class)).setup().get();
		// Without a recipient the conversation screen closes at once and shows an invalid-number
		// error.
		assertTrue(nobody.isFinishing());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith(nobody.getString(R.string.error_invalid_phone_number)));
	}

	@Test
	public void longPressDeletesThatConversationHereAndOnServer() throws Exception {
		Stand.User me = Stand.newUser(true), ann = Stand.newUser(true), bob = Stand.newUser(true);
		sms(ann, me, "from ann");
		sms(bob, me, "from bob");
		VoxoxTabsActivity tabs = logIn(me);
		ListView list = (ListView) tabs.findViewById(android.R.id.list);
		Stand.until(20, () -> list.getCount() == 3);
		// The long-press listener is called directly on the older conversation at position 2.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 2), 2, 2);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming removes the row locally, leaving the position-0 row and the other
		// conversation.
		Stand.until(20, () -> list.getCount() == 2);
		assertEquals("from bob", text(row(list, 1), R.id.contactListMessageContactMessage));
		// The deletion reaches the server later, so the history is polled until the text is gone,
		// while the other conversation stays.
		Stand.until(20, () -> !Stand.call("/vsms/rest/?", "getMessageHistory", "userId", me.id).contains("from ann"));
		assertTrue(Stand.call("/vsms/rest/?", "getMessageHistory", "userId", me.id).contains("from bob"));
	}
}
