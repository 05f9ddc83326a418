/*
 * Runs two notification tests against the API through Stand and the GcmBroadcastReceiverTest
 * helpers. The first checks that a message notification opens the sender's conversation, that a
 * message is not notified while its conversation is open, and that a notification for another
 * sender opens the tabs screen on its first tab. The second sends a call push and checks that the
 * call screen starts with a rewritten target. It then checks that the notification with id 4,
 * which opens the call screen, is replaced by id 5, which opens the tabs screen, which in turn
 * starts RecentCallsActivity.
 */
package com.belrorix.voxox.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.belrorix.voxox.AndroidHost;
import com.belrorix.voxox.Stand;
import com.belrorix.voxox.receivers.GcmBroadcastReceiverTest;
import com.belrorix.voxox.services.PushCallService;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.ui.calls.InCallActivity;
import com.belrorix.voxox.ui.calls.RecentCallsActivity;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

	final Context app = RuntimeEnvironment.getApplication();

	/** The intents a tap on the notification starts, the last one on top. */
	static Intent[] tap(Notification n) {
		// A pending intent holding a back stack saves several intents, so callers read the last
		// one for the shown screen or the first one for the root.
		return shadowOf(n.contentIntent).getSavedIntents();
	}

	/** The other user texts this one, then a message push fetches the history. */
	static void texts(Stand.User from, Stand.User to, String... bodies) throws Exception {
		Thread.sleep(1000); // history resumes a second after the last message
		for (String body : bodies) {
			Stand.call("/vsms/rest/?", "sendSMSVerbose", "username", from.name, "to", to.did, "body", body);
		}
		// A single push, naming the first body, the sender's DID and the recipient's id, is sent
		// for all the bodies, and the fetched history then carries every one of them.
		GcmBroadcastReceiverTest.push("data", "{\"t\":\"4\",\"id\":\"" + bodies[0] + "\",\"f\":\"" + from.did + "\",\"u\":\"" + to.id + "\"}");
	}

	@Test
	public void messageNotificationsOpenTheConversationOrTheList() throws Exception {
		// All three are verified, so each has a DID to text from and to.
		Stand.User user = Stand.newUser(true), other = Stand.newUser(true), third = Stand.newUser(true);
		GcmBroadcastReceiverTest.session(user);
		texts(other, user, "one");
		Stand.until(20, () -> GcmBroadcastReceiverTest.notification(1) != null);
		Intent[] conversation = tap(GcmBroadcastReceiverTest.notification(1));
		Intent top = conversation[conversation.length - 1];
		assertEquals(UniversalMessagingActivity.class.getName(), top.getComponent().getClassName());
		// Only digits are compared, so formatting in the extra does not matter.
		assertEquals(other.did, top.getStringExtra("ContactPhoneNumber").replaceAll("[^0-9]", ""));

		ActivityController<UniversalMessagingActivity> screen = Robolectric.buildActivity(UniversalMessagingActivity.class, top).setup();
		// Clearing the notifications makes the null check below depend only on the second message.
		GcmBroadcastReceiverTest.notifications().cancelAll();
		texts(other, user, "two");
		// The test waits until both messages are stored, then gives the notification time to
		// follow. A null then shows that an open conversation suppresses it.
		Stand.until(20, () -> SessionManager2Test.messages(other) == 2);
		Thread.sleep(500); // the notification would follow the stored message
		assertNull(GcmBroadcastReceiverTest.notification(1));
		screen.pause().stop().destroy();

		ActivityController<VoxoxTabsActivity> tabs = Robolectric.buildActivity(VoxoxTabsActivity.class).setup();
		TabHost tabHost = (TabHost) tabs.get().findViewById(android.R.id.tabhost);
		// The tab moves away from 0, so the check at the end proves that the notification's intent
		// moves it back.
		tabHost.setCurrentTab(2);
		texts(third, user, "three", "four");
		Stand.until(20, () -> GcmBroadcastReceiverTest.notification(1) != null);
		Intent list = tap(GcmBroadcastReceiverTest.notification(1))[0];
		assertEquals(VoxoxTabsActivity.class.getName(), list.getComponent().getClassName());
		// pause, newIntent and resume deliver the intent to the running screen, as a tap on it
		// would.
		tabs.pause().newIntent(list).resume();
		assertEquals(0, tabHost.getCurrentTab());
	}

	@Test
	public void callNotificationsOpenTheCallScreens() throws Exception {
		GcmBroadcastReceiverTest.session(Stand.newUser(true));
		// The push names port 5061, and the assertion below expects the call target on port 443.
		GcmBroadcastReceiverTest.push("data", "{\"t\":\"sipcall\",\"sipAddress\":\"pushcall2125550100@messenger.example:5061\"}");
		Stand.until(20, () -> AndroidHost.service(PushCallService.class) != null && GcmBroadcastReceiverTest.notification(4) != null);
		assertEquals("pushcall2125550100@messenger.example:443",
				GcmBroadcastReceiverTest.started("com.cydatec.phone.action.INCALL").getStringExtra("call_target"));
		Intent ongoing = tap(GcmBroadcastReceiverTest.notification(4))[0];
		// The notification's intent is resolved through the package manager because it may not
		// name a component.
		assertEquals(InCallActivity.class.getName(), app.getPackageManager().resolveActivity(ongoing, 0).activityInfo.name);

		Stand.until(20, () -> GcmBroadcastReceiverTest.notification(5) != null);
		assertNull(GcmBroadcastReceiverTest.notification(4));
		Intent missed = tap(GcmBroadcastReceiverTest.notification(5))[0];
		assertEquals(VoxoxTabsActivity.class.getName(), app.getPackageManager().resolveActivity(missed, 0).activityInfo.name);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
		VoxoxTabsActivity tabs = Robolectric.buildActivity(VoxoxTabsActivity.class, missed).setup().get();
		assertEquals(RecentCallsActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}
}
