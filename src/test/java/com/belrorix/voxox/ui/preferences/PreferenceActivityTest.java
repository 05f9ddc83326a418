/*
 * Tests the Settings screen and provides helpers that the other preference tests use. openSettings
 * logs in through the More tab and builds Settings from the intent its settings button starts.
 * click finds a root-adapter row by key or title and clicks it, and pick clicks a position in the
 * list dialog that follows. The tests check that DND and caller ID reach the server's data
 * summary, that call mode and default country change the summaries and the dialer's callback, and
 * that the chosen bubble colours appear in a conversation.
 */
package com.belrorix.voxox.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.belrorix.voxox.R;
import com.belrorix.voxox.Stand;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;

@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityTest {

	/** Logs in, then opens Settings from the More tab. */
	static PreferenceActivity openSettings(Stand.User user) throws Exception {
		VoxoxTabsActivity tabs = MorePreferencesFragmentTest.more(user);
		tabs.findViewById(R.id.settingsNormal).performClick();
		return Robolectric.buildActivity(PreferenceActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().visible().get();
	}

	/** Taps the row whose key or title is that string; returns the dialog it shows, if any. */
	static Dialog click(PreferenceActivity settings, int keyOrTitle) {
		String name = settings.getString(keyOrTitle);
		ListAdapter root = settings.getPreferenceScreen().getRootAdapter();
		// Rows are matched on key or on title, so a resource may name either. Every matching row
		// is clicked; when none matches, nothing is clicked and the returned dialog is whichever
		// was latest before.
		for (int i = 0; i < root.getCount(); i++) {
			Preference row = (Preference) root.getItem(i);
			if (name.equals(row.getKey()) || name.equals(String.valueOf(row.getTitle()))) {
				settings.getListView().performItemClick(null, i, i);
			}
		}
		// Idling runs the work the click queued, so any dialog it shows is already registered as
		// the latest when it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Only for rows whose click opens an AlertDialog with a list; for any other row the cast
	 * fails.
	 */
	static void pick(PreferenceActivity settings, int key, int position) {
		((AlertDialog) click(settings, key)).getListView().performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dndAndCallerIdReachTheServer() throws Exception {
		Stand.User me = Stand.newUser(true);
		PreferenceActivity settings = openSettings(me);
		CheckBoxPreference dnd = (CheckBoxPreference) settings.findPreference(settings.getString(R.string.KEY_DND));
		assertEquals(false, dnd.isChecked());
		// Both values are changed in code rather than through their dialogs; the test then relies
		// on leaving Settings to send them to the server.
		dnd.setChecked(true);
		((EditTextPreference) settings.findPreference(settings.getString(R.string.KEY_CID))).setText("4155550123");
		settings.onBackPressed();
		Stand.until(20, () -> {
			String summary = Stand.call("/messenger/rest/?", "getDataSummary", "username", me.name, "userkey", me.key);
			// Turning DND on is expected to show on the server as findmeOn 0, next to the new
			// caller ID.
			return "0".equals(Stand.element(summary, "findmeOn")) && "4155550123".equals(Stand.element(summary, "cid"));
		});
	}

	@Test
	public void callModeAndCountryReachTheDialer() throws Exception {
		Stand.User me = Stand.newUser(true);
		PreferenceActivity settings = openSettings(me);
		// In the dialog, position 1 of the call mode list is Call connect, which uses the number
		// typed into callConnectNumber.
		AlertDialog dialog = (AlertDialog) click(settings, R.string.KEY_CALL_MODE);
		((ListView) dialog.findViewById(R.id.call_mode_list)).performItemClick(null, 1, 1);
		((EditText) dialog.findViewById(R.id.callConnectNumber)).setText("4155550199");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The summary shows the mode followed by the number reformatted as 415-555-0199.
		assertEquals("Call connect - 415-555-0199", settings.findPreference(settings.getString(R.string.KEY_CALL_MODE)).getSummary());

		click(settings, R.string.KEY_KEYPAD_DEFAULT);
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		CountrySelectionActivity countries = Robolectric.buildActivity(CountrySelectionActivity.class, pick).setup().visible().get();
		ListView list = (ListView) countries.findViewById(R.id.country_list);
		// Each row is built through the adapter rather than read from the list's children. The
		// loop ends as soon as clicking the gb row finishes the country screen.
		for (int i = 0; i < list.getCount() && !countries.isFinishing(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView code = (TextView) row.findViewById(R.id.countryCode);
			if (code != null && "gb".equalsIgnoreCase(code.getText().toString())) {
				list.performItemClick(row, i, i);
			}
		}
		// The country screen's result is handed back to Settings through receiveResult, and this
		// is what updates the summary to +44.
		shadowOf(settings).receiveResult(pick, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
		assertEquals("+44", settings.findPreference(settings.getString(R.string.KEY_KEYPAD_DEFAULT)).getSummary());

		VoxoxTabsActivity tabs = Robolectric.buildActivity(VoxoxTabsActivity.class).setup().visible().get();
		((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		Stand.until(5, () -> tabs.findViewById(R.id.digitsText) != null);
		EditText digits = (EditText) tabs.findViewById(R.id.digitsText);
		// The keypad must start with the chosen +44; if the assertion fails, its message shows the
		// actual text.
		assertTrue(digits.getText().toString(), digits.getText().toString().startsWith("+44"));
		digits.append("2079460000");
		tabs.findViewById(R.id.dialButton).performClick();
		// The dial goes out as a callback. The API log line ties the user, the call connect
		// number, and 44 followed by the typed digits, with no plus sign.
		Stand.until(20, () -> Files.readAllLines(Paths.get("target/stubs/api.log")).stream()
				.anyMatch(l -> l.matches("callback \\d+ for " + me.name + ": 415-555-0199 -> 442079460000")));
	}

	@Test
	public void bubblesShowInConversations() throws Exception {
		Stand.User me = Stand.newUser(true), ann = Stand.newUser(true);
		// Ann texts me so the messages list gains a second row, the one opened below.
		Stand.call("/vsms/rest/?", "sendSMSVerbose", "username", ann.name, "to", me.did, "body", "hi");
		PreferenceActivity settings = openSettings(me);
		// Position 1 of my bubbles gives Green and position 3 of friend bubbles gives Orange, as
		// the summaries asserted next confirm.
		pick(settings, R.string.KEY_MY_CHAT_BUBBLES, 1);
		pick(settings, R.string.KEY_FRIEND_CHAT_BUBBLES, 3);
		assertEquals("Green", settings.findPreference(settings.getString(R.string.KEY_MY_CHAT_BUBBLES)).getSummary());
		assertEquals("Orange", settings.findPreference(settings.getString(R.string.KEY_FRIEND_CHAT_BUBBLES)).getSummary());

		VoxoxTabsActivity tabs = Robolectric.buildActivity(VoxoxTabsActivity.class).setup().visible().get();
		ListView list = (ListView) tabs.findViewById(android.R.id.list);
		Stand.until(20, () -> list.getCount() == 2);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		UniversalMessagingActivity chat = Robolectric.buildActivity(UniversalMessagingActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().visible().get();
		ListView messages = (ListView) chat.findViewById(android.R.id.list);
		Stand.until(20, () -> messages.getCount() == 1);
		View row = messages.getAdapter().getView(0, null, messages);
		// The bubbles are identified by the drawable resource their backgrounds were created from:
		// incoming uses the orange left bubble and outgoing the green right one, both inside the
		// same row view.
		assertEquals(R.drawable.message_chat_bubble_orange_left,
				shadowOf(row.findViewById(R.id.universalMessages_incoming_chat_bubble).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.message_chat_bubble_green_right,
				shadowOf(row.findViewById(R.id.universalMessages_outgoing_chat_bubble).getBackground()).getCreatedFromResId());
	}
}
