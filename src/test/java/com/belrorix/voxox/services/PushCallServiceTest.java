/*
 * Tests incoming calls announced by push. PushCallService is started with the call URI extra, as
 * the GCM intent service hands it on, and must open a ringing in-call screen with notification 4.
 * Each test then answers, declines or ignores the call. It checks the SIP call, the vibrator,
 * notifications 4 and 5, and the newest call log row. ringing() holds the shared setup and returns
 * the ringing activity.
 */
package com.belrorix.voxox.services;

import static com.belrorix.voxox.receivers.GcmBroadcastReceiverTest.notification;
import static com.belrorix.voxox.ui.calls.DialerFragmentTest.sip;
import static com.belrorix.voxox.ui.calls.DialerFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Vibrator;
import android.provider.CallLog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belrorix.voxox.R;
import com.belrorix.voxox.Stand;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.ui.calls.DialerFragmentTest;
import com.belrorix.voxox.ui.calls.InCallActivity;
import com.cydatec.api.CallLogContract;

@RunWith(RobolectricTestRunner.class)
public class PushCallServiceTest {

	final Application app = RuntimeEnvironment.getApplication();

	/** Logged in, then a call announced by push as GcmIntentService hands it on; its ringing in-call screen. */
	InCallActivity ringing() throws Exception {
		DialerFragmentTest.tabs(new Intent(app, VoxoxTabsActivity.class));
		// Clears activities started during login, so the next started activity is the one the push
		// call opens.
		shadowOf(app).clearNextStartedActivities();
		app.startService(new Intent(app, PushCallService.class).putExtra(
				"com.belrorix.voxox.services.GcmIntentService.pushCallUri", "pushcall4155550121@messenger.example:443"));
		// Both the in-call activity and notification 4 must exist before the checks below read
		// them.
		Stand.until(10, () -> shadowOf(app).peekNextStartedActivity() != null && notification(4) != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.cydatec.phone.action.INCALL", intent.getAction());
		assertTrue(ringing(true));
		InCallActivity call = Robolectric.buildActivity(InCallActivity.class, intent).setup().visible().get();
		Stand.until(2, () -> "Incoming call".equals(text(call, R.id.call_status_text)));
		// The digits from the pushcall URI, 4155550121, are shown as 415-555-0121.
		assertEquals("415-555-0121", text(call, R.id.contact_name));
		assertEquals(View.VISIBLE, call.findViewById(R.id.takeCallButton).getVisibility());
		return call;
	}

	ContentValues lastCall() {
		// Sorted by _id descending, so the first row is the most recent call.
		Cursor c = app.getContentResolver().query(CallLogContract.CALLS_URI, null, null, null, "_id DESC");
		ContentValues row = new ContentValues();
		// An empty call log yields an empty ContentValues, which is why the waits test size() > 0.
		if (c.moveToFirst()) {
			DatabaseUtils.cursorRowToContentValues(c, row);
		}
		c.close();
		return row;
	}

	boolean ringing(boolean on) {
		// Compares with the wanted state, so the same helper serves waits for ringing to start and
		// to stop.
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating() == on;
	}

	@Test
	public void answeredPushCallConnects() throws Exception {
		InCallActivity call = ringing();
		call.findViewById(R.id.takeCallButton).performClick();
		Stand.until(5, () -> "Call in progress".equals(text(call, R.id.call_status_text)) && ringing(false)
				&& notification(4) == null);
		// The remote contact is the URI without its pushcall prefix, with the sip: scheme added.
		assertEquals("sip:4155550121@messenger.example:443", sip().getCallInfo().getRemoteContact());
		assertEquals(View.VISIBLE, call.findViewById(R.id.endButton).getVisibility());

		call.findViewById(R.id.endButton).performClick();
		Stand.until(5, () -> call.isFinishing() && lastCall().size() > 0);
		assertEquals(CallLog.Calls.INCOMING_TYPE, (int) lastCall().getAsInteger("type"));
		// Notification 5 appears only for a missed call, as the last test shows, so an answered
		// call must not post it.
		assertNull(notification(5));
	}

	@Test
	public void declinedPushCallIsLoggedNotMissed() throws Exception {
		InCallActivity call = ringing();
		call.findViewById(R.id.declineCallButton).performClick();
		Stand.until(5, () -> call.isFinishing() && ringing(false) && lastCall().size() > 0);
		assertEquals(CallLog.Calls.INCOMING_TYPE, (int) lastCall().getAsInteger("type"));
		// A new value of 0 means the declined call is not flagged as unseen, unlike the missed
		// case below, which expects 1.
		assertEquals(0, (int) lastCall().getAsInteger("new"));
		assertNull(notification(4));
		assertNull(notification(5));
		assertNull(sip().getCallInfo());
	}

	@Test
	public void unansweredPushCallIsLoggedMissedAndNotified() throws Exception {
		InCallActivity call = ringing();
		// No button is pressed. The wait lets the call ring out, which must log a missed call and
		// post notification 5 with the formatted number.
		Stand.until(20, () -> notification(5) != null);
		assertEquals("415-555-0121", notification(5).extras.getString(Notification.EXTRA_TEXT));
		assertEquals(CallLog.Calls.MISSED_TYPE, (int) lastCall().getAsInteger("type"));
		assertEquals(1, (int) lastCall().getAsInteger("new"));
		Stand.until(2, () -> call.isFinishing() && ringing(false));
		assertNull(notification(4));
		assertEquals("sip:4155550121@messenger.example:443", lastCall().getAsString("number"));
	}
}
