/*
 * Builds a call log with two entries, a connected outgoing SIP call to a phone book contact who is
 * also an app user and a push-started call from an unknown number. The recent calls screen is then
 * checked for the order and content of its rows, the missed filter, the call back, message and
 * contact-detail actions, and clearing the log. The helpers count call log rows through the
 * provider and rebuild the screen, waiting until its list holds and has laid out the expected
 * rows, because rows are read by child position.
 */
package com.belrorix.voxox.ui.calls;

import static com.belrorix.voxox.ui.calls.DialerFragmentTest.sip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belrorix.voxox.R;
import com.belrorix.voxox.PhoneBook;
import com.belrorix.voxox.Stand;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.services.PushCallService;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.ui.contacts.ContactDetailsActivity;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;
import com.cydatec.api.CallLogContract;

@RunWith(RobolectricTestRunner.class)
public class RecentCallsActivityTest {

	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Counts the rows in the call log provider, and the cursor is closed even if getCount throws.
	 */
	static int calls(Application app) {
		Cursor c = app.getContentResolver().query(CallLogContract.CALLS_URI, null, null, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	static RecentCallsActivity open(Intent intent, int rows) throws Exception {
		RecentCallsActivity recent = Robolectric.buildActivity(RecentCallsActivity.class, intent).setup().visible().get();
		ListView list = (ListView) recent.findViewById(android.R.id.list);
		// getChildCount counts laid-out row views. row() reads children by position, so both
		// counts must match.
		Stand.until(5, () -> list.getCount() == rows && list.getChildCount() == rows);
		return recent;
	}

	/**
	 * Position is the visible child index, which equals the adapter position only while the list
	 * is not scrolled.
	 */
	static View row(RecentCallsActivity recent, int position, int id) {
		return ((ListView) recent.findViewById(android.R.id.list)).getChildAt(position).findViewById(id);
	}

	@Test
	public void listsAllOrMissedCallsBackMessagesAndClears() throws Exception {
		Stand.User ann = Stand.newUser(true);
		long annId = PhoneBook.add("Ann Smith", ann.did);
		VoxoxTabsActivity tabs = DialerFragmentTest.tabs(Stand.newUser(true), new Intent(app, VoxoxTabsActivity.class));
		InCallActivity call = InCallActivityTest.connectedCall(tabs, "+" + ann.did);
		call.findViewById(R.id.endButton).performClick();
		// A push intent with a SIP URI sent to the push call service adds the second log entry.
		// The wait also requires the contact to be flagged as an app user, so its row shows the
		// name and the detail button.
		app.startService(new Intent(app, PushCallService.class).putExtra(
				"com.belrorix.voxox.services.GcmIntentService.pushCallUri", "pushcall4155550199@messenger.example:443"));
		Stand.until(20, () -> calls(app) == 2 && DatabaseManager.INSTANCE.getContact(ann.did, -1).isVoxoxUser());

		// Earlier starts, such as the in-call screen, are cleared so that the next started
		// activity is the recent calls screen.
		shadowOf(app).clearNextStartedActivities();
		assertTrue(shadowOf(tabs).clickMenuItem(R.id.recent_calls));
		RecentCallsActivity recent = open(shadowOf(tabs).getNextStartedActivity(), 2);
		// The newest entry comes first: the push call, shown as a number whose formatting is
		// stripped before comparing.
		assertEquals("4155550199", ((TextView) row(recent, 0, R.id.recentCallPhoneNumber)).getText().toString()
				.replaceAll("[^0-9]", ""));
		assertEquals("Ann Smith", ((TextView) row(recent, 1, R.id.recentCallContactDisplayName)).getText().toString());
		// The detail button is hidden for the unknown number. For the contact it opens details
		// with the phone book id under AndroidId.
		assertEquals(View.GONE, row(recent, 0, R.id.recentCallContactDetail).getVisibility());
		row(recent, 1, R.id.recentCallContactDetail).performClick();
		Intent details = shadowOf(recent).getNextStartedActivity();
		assertEquals(ContactDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(annId, details.getIntExtra("AndroidId", -1));

		assertTrue(shadowOf(recent).clickMenuItem(R.id.options_missed_recent_calls));
		ListView list = (ListView) recent.findViewById(android.R.id.list);
		Stand.until(5, () -> list.getCount() == 1);
		assertTrue(shadowOf(recent).clickMenuItem(R.id.options_all_recent_calls));
		Stand.until(5, () -> list.getCount() == 2 && list.getChildCount() == 2);

		// More than 1000 ms of elapsed real time must pass before the call button on the contact's
		// row is tapped.
		long bound = SystemClock.elapsedRealtime();
		Stand.until(3, () -> SystemClock.elapsedRealtime() - bound > 1000);
		row(recent, 1, R.id.recentCallPlaceCall).performClick();
		Stand.until(5, () -> sip().getCallInfo() != null && !sip().getCallInfo().isEnded());
		assertEquals("<sip:" + ann.did + "@messenger.example:443>", sip().getCallInfo().getRemoteContact());

		// Message opens the messaging screen with the row's number and finishes the recent calls
		// screen.
		row(recent, 0, R.id.recentCallMessage).performClick();
		Intent message = shadowOf(recent).getNextStartedActivity();
		assertEquals(UniversalMessagingActivity.class.getName(), message.getComponent().getClassName());
		assertEquals("4155550199", message.getStringExtra("ContactPhoneNumber").replaceAll("[^0-9]", ""));
		assertTrue(recent.isFinishing());

		// A new screen still lists both entries. Clearing empties both the list and the provider
		// and shows the no-data text.
		RecentCallsActivity again = open(new Intent(app, RecentCallsActivity.class), 2);
		assertTrue(shadowOf(again).clickMenuItem(R.id.options_clear_recent_calls));
		Stand.until(5, () -> ((ListView) again.findViewById(android.R.id.list)).getCount() == 0);
		assertEquals(View.VISIBLE, again.findViewById(R.id.recent_calls_no_data_textview).getVisibility());
		assertEquals(0, calls(app));
	}
}
