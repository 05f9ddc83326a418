/*
 * Exercises the in-call screen's action buttons on a live SIP call placed from the keypad. Each
 * button's effect is checked both on the media or call state the SIP service reports through sip()
 * and on what the screen shows. Hold, DTMF and hang-up all act on the same call, and hang-up comes
 * last so that the call log row can be read afterwards.
 */
package com.belrorix.voxox.ui.calls;

import static com.belrorix.voxox.ui.calls.DialerFragmentTest.sip;
import static com.belrorix.voxox.ui.calls.DialerFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

import com.actionbarsherlock.internal.view.menu.ActionMenuItemView;
import com.belrorix.voxox.R;
import com.belrorix.voxox.Stand;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.cydatec.api.CallLogContract;

@RunWith(RobolectricTestRunner.class)
public class InCallActivityTest {

	final Application app = RuntimeEnvironment.getApplication();

	/** A SIP call to the number placed from the keypad, connected, on the in-call screen. */
	static InCallActivity connectedCall(VoxoxTabsActivity tabs, String number) throws Exception {
		((TextView) tabs.findViewById(R.id.digitsText)).setText(number);
		tabs.findViewById(R.id.dialButton).performClick();
		InCallActivity call = DialerFragmentTest.inCall();
		// Returns only once the screen reports the call in progress, so callers act on an answered
		// call.
		Stand.until(10, () -> "Call in progress".equals(text(call, R.id.call_status_text)));
		return call;
	}

	/**
	 * The buttons are action bar menu items, so the checked state is read from the item data
	 * behind the view, not from the view itself.
	 */
	static boolean checked(InCallActivity call, int button) {
		return ((ActionMenuItemView) call.findViewById(button)).getItemData().isChecked();
	}

	@Test
	public void controlsMuteRouteHoldDtmfAndHangUp() throws Exception {
		InCallActivity call = connectedCall(DialerFragmentTest.tabs(new Intent(app, VoxoxTabsActivity.class)),
				"+14155550177");

		call.findViewById(R.id.muteButton).performClick();
		Stand.until(2, () -> sip().getMediaState().isMuted);
		assertTrue(checked(call, R.id.muteButton));

		call.findViewById(R.id.speakerButton).performClick();
		PopupMenu routes = ShadowPopupMenu.getLatestPopupMenu();
		// The route popup is answered by invoking its click listener directly, first with the
		// speaker item and then with the phone item, so audio is switched both ways.
		shadowOf(routes).getOnMenuItemClickListener().onMenuItemClick(routes.getMenu().findItem(R.id.menu_speaker));
		Stand.until(2, () -> sip().getMediaState().isSpeakerOn);
		shadowOf(routes).getOnMenuItemClickListener().onMenuItemClick(routes.getMenu().findItem(R.id.menu_phone));
		Stand.until(2, () -> !sip().getMediaState().isSpeakerOn);

		// Hold toggles: the first click puts the call on hold and shows Hold, and the second
		// resumes it.
		call.findViewById(R.id.holdCallButton).performClick();
		Stand.until(2, () -> sip().getCallInfo().isOnHold() && "Hold".equals(text(call, R.id.call_status_text)));
		call.findViewById(R.id.holdCallButton).performClick();
		Stand.until(2, () -> !sip().getCallInfo().isOnHold() && "Call in progress".equals(text(call, R.id.call_status_text)));

		call.findViewById(R.id.keyPadButton).performClick();
		// The DTMF keypad is a dialog fragment tagged dtmf that does not appear at once, hence the
		// wait.
		Stand.until(2, () -> call.getSupportFragmentManager().findFragmentByTag("dtmf") != null);
		DtmfDialogFragment keypad = (DtmfDialogFragment) call.getSupportFragmentManager().findFragmentByTag("dtmf");
		keypad.getDialog().findViewById(R.id.button5).performClick();
		keypad.getDialog().findViewById(R.id.buttonpound).performClick();
		assertEquals("5#", ((TextView) keypad.getDialog().findViewById(R.id.digitsText)).getText().toString());
		int id = sip().getCallInfo().getCallId();
		// Each key goes to the service, which logs it under the SipService tag with the call id.
		// The check is that the pound key was logged for this call.
		assertTrue(ShadowLog.getLogsForTag("SipService").stream().anyMatch(l -> l.msg.equals("call " + id + " DTMF #")));

		call.findViewById(R.id.endButton).performClick();
		// Hang-up both finishes the screen and ends the call, and mute is cleared afterwards.
		Stand.until(2, () -> call.isFinishing() && sip().getCallInfo().isEnded());
		assertFalse(sip().getMediaState().isMuted);
		// The ended call is in the call log provider as an outgoing call whose number is the full
		// SIP URI.
		Cursor row = call.getContentResolver().query(CallLogContract.CALLS_URI, null, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals("<sip:+14155550177@messenger.example:443>", row.getString(row.getColumnIndex("number")));
		assertEquals(CallLog.Calls.OUTGOING_TYPE, row.getInt(row.getColumnIndex("type")));
		row.close();
	}
}
