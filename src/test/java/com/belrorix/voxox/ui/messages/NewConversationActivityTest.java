/*
 * Drives the new-conversation screen in two ways: picking a contact found by a name search, and
 * typing a raw number and pressing Enter. Both ways must start a conversation whose intent carries
 * the number as "ContactPhoneNumber". The title helper builds that conversation from the intent so
 * the heading the user would see can be checked too.
 */
package com.belrorix.voxox.ui.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.belrorix.voxox.PhoneBook;
import com.belrorix.voxox.R;
import com.belrorix.voxox.Stand;
import com.belrorix.voxox.ui.VoxoxTabsActivity;

@RunWith(RobolectricTestRunner.class)
public class NewConversationActivityTest {

	/**
	 * Builds, sets up and returns the action-bar title of the conversation the intent would open,
	 * so the test checks the shown name or formatted number and not just the extra.
	 */
	static String title(Intent open) {
		return Robolectric.buildActivity(UniversalMessagingActivity.class, open).setup().get().getSupportActionBar().getTitle().toString();
	}

	@Test
	public void searchedContactOrTypedNumberOpensConversation() throws Exception {
		Stand.User me = Stand.newUser(true), ann = Stand.newUser(true);
		PhoneBook.add("Ann Smith", ann.did);
		PhoneBook.add("Bob Jones", "12125550199");
		VoxoxTabsActivity tabs = MessagesSummaryActivityTest.logIn(me);
		shadowOf(tabs).clickMenuItem(R.id.addMessage);
		Intent start = shadowOf(tabs).getNextStartedActivity();
		assertEquals(NewConversationActivity.class.getName(), start.getComponent().getClassName());

		NewConversationActivity search = Robolectric.buildActivity(NewConversationActivity.class, start).setup().get();
		((EditText) search.findViewById(R.id.SearchContacts_new_message_contacts_search)).setText("ann");
		ListView list = (ListView) search.findViewById(android.R.id.list);
		// The query "ann" should match Ann Smith but not Bob Jones, so the test waits for exactly
		// one row before clicking it.
		Stand.until(20, () -> list.getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(ann.did, open.getStringExtra("ContactPhoneNumber"));
		assertTrue(search.isFinishing());
		assertEquals("Ann Smith", title(open));

		// A second activity is built from the same start intent, so the typed-number path begins
		// with an empty search box.
		NewConversationActivity typed = Robolectric.buildActivity(NewConversationActivity.class, start).setup().get();
		EditText box = (EditText) typed.findViewById(R.id.SearchContacts_new_message_contacts_search);
		box.setText("13105550100");
		// The condition is always true, so this call only serves as a pause before Enter is
		// dispatched.
		Stand.until(5, () -> true);
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		open = shadowOf(typed).getNextStartedActivity();
		assertEquals("13105550100", open.getStringExtra("ContactPhoneNumber"));
		// A number with no phone-book entry is titled in dashed form: 13105550100 becomes
		// 1-310-555-0100.
		assertEquals("1-310-555-0100", title(open));
	}
}
