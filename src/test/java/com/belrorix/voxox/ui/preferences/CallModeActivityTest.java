/*
 * Checks the call mode list screen opened from its Settings row. Position 1 is labelled Call
 * connect, and choosing it then leaving stores Call connect as the call mode preference and marks
 * the mode as the default in SessionManager.
 */
package com.belrorix.voxox.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class CallModeActivityTest {

	@Test
	public void listSavesTheChosenMode() {
		PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class).setup().visible().get();
		PreferenceActivityTest.click(settings, R.string.pref_call_mode_screen);
		CallModeActivity screen = Robolectric.buildActivity(CallModeActivity.class, shadowOf(settings).getNextStartedActivity()).setup().visible().get();
		ListView list = (ListView) screen.findViewById(R.id.call_mode_list);
		// Row 1 is built through the adapter's getView, and its label must read Call connect
		// before it is chosen.
		assertEquals("Call connect", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.callMode)).getText().toString());
		list.performItemClick(null, 1, 1);
		screen.onBackPressed();
		assertEquals("Call connect", SessionManager.INSTANCE.getCallModePreference(screen));
		assertEquals(true, SessionManager.INSTANCE.isCallModeDefault(screen));
	}
}
