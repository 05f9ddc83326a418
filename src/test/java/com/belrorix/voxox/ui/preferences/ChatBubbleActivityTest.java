/*
 * Checks the two chat bubble colour screens reached from Settings. choose opens the screen for one
 * Settings row, clicks a list position and leaves. Position 4 for my bubbles stores #CE93D8 and
 * position 5 for friend bubbles stores #EF9A9A in SessionManager.
 */
package com.belrorix.voxox.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class ChatBubbleActivityTest {

	/**
	 * Both rows open ChatBubbleActivity, so only the intent taken from Settings tells the two
	 * screens apart.
	 */
	static void choose(PreferenceActivity settings, int row, int position) {
		PreferenceActivityTest.click(settings, row);
		ChatBubbleActivity screen = Robolectric.buildActivity(ChatBubbleActivity.class, shadowOf(settings).getNextStartedActivity()).setup().visible().get();
		((ListView) screen.findViewById(R.id.chat_bubble_list)).performItemClick(null, position, position);
		screen.onBackPressed();
	}

	@Test
	public void savesMineAndMyFriends() {
		PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class).setup().visible().get();
		choose(settings, R.string.pref_my_bubbles_screen, 4);
		choose(settings, R.string.pref_friend_bubbles_screen, 5);
		assertEquals("#CE93D8", SessionManager.INSTANCE.getMyChatBubble(settings));
		assertEquals("#EF9A9A", SessionManager.INSTANCE.getFriendChatBubble(settings));
	}
}
