/*
 * Tests the find-me number list. add opens the add dialog from the list's last row, fills in the
 * number and label, confirms, and returns whatever dialog is newest afterwards; rows reads every
 * row except that last one. The first test reaches the screen from Settings, adds two numbers,
 * toggles checkboxes and deletes a row. It then checks the result extra, the Settings summary, the
 * server's data summary and a reopened screen. The second test checks that a short number is
 * refused and that no change flag is set.
 */
package com.belrorix.voxox.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.belrorix.voxox.R;
import com.belrorix.voxox.Stand;

@RunWith(RobolectricTestRunner.class)
public class CallForwardingActivityTest {

	/**
	 * The list's last child is the add row. The main looper is idled after each click so the
	 * dialog is showing, and the confirm handlers have run, before the newest dialog is read.
	 */
	static AlertDialog add(CallForwardingActivity screen, String number, String label) {
		ListView list = (ListView) screen.findViewById(R.id.find_me_list);
		list.getChildAt(list.getChildCount() - 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.findMe_add_number)).setText(number);
		((EditText) dialog.findViewById(R.id.findMe_add_lable)).setText(label);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the newest dialog after confirming; invalidNumberIsRefused reads the error
		// message from it.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The rows as "number|label|enabled". */
	static String rows(CallForwardingActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.find_me_list);
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder rows = new StringBuilder();
		// Stops one short of the child count to skip the trailing add row. Each row becomes
		// number|label|checked plus a space, and trim drops the last space, so two rows read
		// 'n1|l1|c1 n2|l2|c2'.
		for (int i = 0; i < list.getChildCount() - 1; i++) {
			rows.append(((TextView) list.getChildAt(i).findViewById(R.id.phonenumber)).getText()).append('|')
					.append(((TextView) list.getChildAt(i).findViewById(R.id.phonenumberlabel)).getText()).append('|')
					.append(((CheckBox) list.getChildAt(i).findViewById(R.id.enabled)).isChecked()).append(' ');
		}
		return rows.toString().trim();
	}

	@Test
	public void numbersAreSavedToTheServerAndShownAgain() throws Exception {
		Stand.User me = Stand.newUser(true);
		PreferenceActivity settings = PreferenceActivityTest.openSettings(me);
		PreferenceActivityTest.click(settings, R.string.KEY_FIND_ME);
		// Settings opens this screen for a result, so the intent is taken from
		// getNextStartedActivityForResult and kept for handing the result back later.
		Intent open = shadowOf(settings).getNextStartedActivityForResult().intent;
		CallForwardingActivity screen = Robolectric.buildActivity(CallForwardingActivity.class, open).setup().visible().get();
		add(screen, "(415) 555-0177", "Work");
		add(screen, "415 555 0188", "Home");
		ListView list = (ListView) screen.findViewById(R.id.find_me_list);
		// The checkbox in row 1 is toggled by a down/up touch pair at (5,5) instead of
		// performClick, so the toggle goes through the view's touch handling.
		CheckBox work = (CheckBox) list.getChildAt(1).findViewById(R.id.enabled);
		work.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		work.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		((CheckBox) screen.findViewById(R.id.enabled)).performClick();
		// A long press on row 2 opens a menu dialog and item 0 of it is clicked. The later check
		// that 4155550188 is absent on the server relies on this removing that number.
		list.getChildAt(2).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		// The rows are captured before leaving so that a freshly built screen can be compared with
		// them.
		String shown = rows(screen);
		screen.onBackPressed();
		// Leaving marks the list as changed through the FIND_ME_UPDATED extra, which is then fed
		// to Settings as the result of the started activity.
		assertEquals("true", shadowOf(screen).getResultIntent().getStringExtra("FIND_ME_UPDATED"));
		shadowOf(settings).receiveResult(open, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// After the toggles and the deletion, one number is expected to be active, and Settings
		// shows that count as the row summary.
		assertEquals("1 numbers active", settings.findPreference(settings.getString(R.string.KEY_FIND_ME)).getSummary());

		// The server keeps only the digits of '(415) 555-0177' and marks the entry inactive
		// (active 0), so the test waits for that exact fragment.
		Stand.until(20, () -> Stand.call("/messenger/rest/?", "getDataSummary", "username", me.name, "userkey", me.key)
				.contains("<key_1><active>0</active><phone_number>4155550177</phone_number><name>Work</name><type_id>2</type_id>"));
		assertEquals(false, Stand.call("/messenger/rest/?", "getDataSummary", "username", me.name, "userkey", me.key).contains("4155550188"));
		// Reopening with the same intent must reload the same rows and the same checked state.
		CallForwardingActivity again = Robolectric.buildActivity(CallForwardingActivity.class, open).setup().visible().get();
		assertEquals(shown, rows(again));
		assertEquals(true, ((CheckBox) again.findViewById(R.id.enabled)).isChecked());
	}

	@Test
	public void invalidNumberIsRefused() {
		// Built directly, without an intent from Settings; the rows captured before the attempt
		// prove that nothing was added.
		CallForwardingActivity screen = Robolectric.buildActivity(CallForwardingActivity.class).setup().visible().get();
		String before = rows(screen);
		// '12-34' is refused: the newest dialog is an alert carrying the invalid number message,
		// and the rows stay the same.
		AlertDialog alert = add(screen, "12-34", "Short");
		assertEquals(screen.getString(R.string.error_invalid_phone_number), shadowOf(alert).getMessage());
		assertEquals(before, rows(screen));
		screen.onBackPressed();
		// With nothing changed, leaving sets a result intent without the FIND_ME_UPDATED extra.
		assertEquals(null, shadowOf(screen).getResultIntent().getStringExtra("FIND_ME_UPDATED"));
	}
}
