/*
 * Walks the member picker that follows group creation: phone-book contacts appear as rows with
 * checkboxes, ticked rows are added to the server group, and the flow ends in the group's
 * conversation. The test gets to the picker through the tabs and the name-screen helper, then
 * checks the server's member list, the conversation title and the local member cursor. Ticking a
 * row twice unticks it, so only the first contact is expected to be added.
 */
package com.belrorix.voxox.ui.groupmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.belrorix.voxox.PhoneBook;
import com.belrorix.voxox.R;
import com.belrorix.voxox.Stand;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.database.cursors.GroupMemberCursor;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.ui.messages.MessagesSummaryActivityTest;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;

@RunWith(RobolectricTestRunner.class)
public class MembersToGroupMessagingActivityTest {

	/** Taps the checkbox of the row with that name. */
	static void tick(ListView list, String name) {
		// Every row with a matching display name is toggled, so duplicate names would all be
		// ticked.
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.contactListContactDisplayName)).getText().toString())) {
				// The click goes to the checkbox container, so each call flips the row's state.
				row.findViewById(R.id.groupAdditionCheckboxContainer).performClick();
			}
		}
	}

	@Test
	public void addsMembersAndOpensTheConversation() throws Exception {
		Stand.User me = Stand.newUser(true), ann = Stand.newUser(true), bob = Stand.newUser(true);
		// Only contacts in the device phone book are offered, which gives the two rows waited for
		// below.
		PhoneBook.add("Ann Smith", ann.did);
		PhoneBook.add("Bob Jones", bob.did);
		VoxoxTabsActivity tabs = MessagesSummaryActivityTest.logIn(me);
		tabs.findViewById(R.id.add_group).performClick();
		GroupMessagingGroupNameActivity name = GroupMessagingGroupNameActivityTest.name(shadowOf(tabs).getNextStartedActivity(), "Hikers");
		Stand.until(20, () -> name.isFinishing());
		MembersToGroupMessagingActivity pick = Robolectric.buildActivity(MembersToGroupMessagingActivity.class,
				shadowOf(name).getNextStartedActivity()).setup().visible().get();
		ListView list = ((MembersToGroupMessagingActivity.MembersListFragment) pick.getSupportFragmentManager()
				.findFragmentById(android.R.id.content)).getListView();
		Stand.until(20, () -> list.getCount() == 2);
		tick(list, "Ann Smith");
		tick(list, "Bob Jones");
		// A second tap on the same row clears its tick, leaving only the first contact selected.
		tick(list, "Bob Jones");
		assertTrue(shadowOf(pick).clickMenuItem(R.id.done_add_members));
		Stand.until(20, () -> pick.isFinishing());
		Intent next = shadowOf(pick).getNextStartedActivity();
		assertEquals(UniversalMessagingActivity.class.getName(), next.getComponent().getClassName());
		String id = next.getStringExtra("MessageGroupId");
		String members = Stand.call("/groupmessaging/rest?", "getGroupMembers", "userId", me.id, "userKey", me.key, "groupId", id);
		// The server stores the added member with their number as nickname.
		assertTrue(members.contains("<userId>" + ann.id + "</userId><nickname>" + ann.did + "</nickname>"));
		// The contact ticked twice was never sent to the server.
		assertFalse(members.contains("<userId>" + bob.id + "</userId>"));
		UniversalMessagingActivity conv = Robolectric.buildActivity(UniversalMessagingActivity.class, next).setup().visible().get();
		assertEquals("Hikers", conv.getSupportActionBar().getTitle().toString());
		// The local cursor for the group, queried as the current user, holds only the one added
		// member.
		GroupMemberCursor listed = (GroupMemberCursor) DatabaseManager.INSTANCE.getGroupMembers(id, me.id);
		assertTrue(listed.moveToFirst());
		// The display name comes from the phone book, not from the server's nickname.
		assertEquals("Ann Smith", listed.getDisplayName(conv));
		assertEquals(1, listed.getCount());
	}
}
