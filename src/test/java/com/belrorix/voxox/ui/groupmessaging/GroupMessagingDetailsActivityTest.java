/*
 * Drives the group details screen end to end against a live group-messaging server and the app's
 * local database. The `group` helper builds a group on the server, and `details` logs a user in
 * and opens that group from the Contacts tab. `members` renders the member list to a string, and
 * `confirm` presses the positive button of the latest dialog and can wait for a follow-up alert.
 * Each test creates fresh users, so the server state it checks belongs only to that test.
 */
package com.belrorix.voxox.ui.groupmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.belrorix.voxox.R;
import com.belrorix.voxox.Stand;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.GroupInfo;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.ui.contacts.ContactsActivityTest;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;

@RunWith(RobolectricTestRunner.class)
public class GroupMessagingDetailsActivityTest {

	/**
	 * Prefix for every group-messaging REST call in these tests; `Stand.call` takes it plus a
	 * method name and key/value pairs.
	 */
	static final String REST = "/groupmessaging/rest?";

	/** A group made on the server by its admin, with the members added; returns its id. */
	public static String group(Stand.User admin, String name, Stand.User... members) throws Exception {
		// The admin's id and key authorize the call, and the new group's id is read from the
		// `groupId` element of the reply.
		String id = Stand.element(Stand.call(REST, "createGroup", "adminUserId", admin.id, "adminUserKey", admin.key, "name", name), "groupId");
		for (Stand.User member : members) {
			// Members are added one call at a time, each sent as the single entry `members[0]`, so
			// the index stays 0 on every call.
			Stand.call(REST, "addMembers", "adminUserId", admin.id, "adminUserKey", admin.key, "groupId", id, "members[0][userId]", member.id);
		}
		return id;
	}

	/** Logs in, taps the group on the Contacts tab once the session has synced it; returns its details screen. */
	static GroupMessagingDetailsActivity details(Stand.User me, String groupId) throws Exception {
		VoxoxTabsActivity tabs = ContactsActivityTest.contactsTab(me);
		ListView contacts = ContactsActivityTest.list(tabs);
		// The Contacts list counts header views too, so rows only exist once the count exceeds the
		// header count.
		Stand.until(20, () -> contacts.getCount() > contacts.getHeaderViewsCount());
		// Clicks the first row after the headers, and the next assertion checks that this row was
		// the group just created.
		contacts.performItemClick(null, contacts.getHeaderViewsCount(), 0);
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		assertEquals(groupId, intent.getStringExtra("GroupId"));
		// The intent the tab started is replayed into a real details screen, taken through setup
		// and made visible.
		return Robolectric.buildActivity(GroupMessagingDetailsActivity.class, intent).setup().visible().get();
	}

	/**
	 * Each row becomes its member name, then "x" if the delete icon is visible, then ";". A list
	 * holding two names where only the first shows the icon gives "name1x;name2;", and an empty
	 * list gives "".
	 */
	static String members(GroupMessagingDetailsActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.group_msg_member_list);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// A null convert view makes the adapter inflate a fresh row, so rows are not reused
			// between positions.
			View row = list.getAdapter().getView(i, null, list);
			b.append(((TextView) row.findViewById(R.id.groupMsgListMemberName)).getText())
					.append(row.findViewById(R.id.memberDeleteIcon).getVisibility() == View.VISIBLE ? "x" : "").append(';');
		}
		return b.toString();
	}

	/** Confirms the dialog on screen; returns the message of the alert that follows, if asked to wait for one. */
	static String confirm(boolean alert) throws Exception {
		// The latest dialog is kept so the wait below can tell a newer dialog from it by identity.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		if (!alert) return null;
		// Waits for a different dialog instance, which is the alert raised after the confirmed
		// action.
		Stand.until(20, () -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void showsTheMembersAndOpensTheConversation() throws Exception {
		Stand.User me = Stand.newUser(true), ann = Stand.newUser(true), bob = Stand.newUser(true);
		String id = group(ann, "Choir", me, bob);
		GroupMessagingDetailsActivity screen = details(me, id);
		// Members arrive from the server after the screen opens, so the list is empty until then.
		Stand.until(20, () -> members(screen).length() > 0);
		// The viewing user is left out of the list, and with a non-admin viewer no row carries the
		// delete mark.
		assertEquals(ann.name + ";" + bob.name + ";", members(screen));
		assertEquals("Choir", screen.getSupportActionBar().getTitle());
		screen.findViewById(R.id.group_msg_details_free_text_button).performClick();
		Intent conv = shadowOf(screen).getNextStartedActivity();
		assertEquals(UniversalMessagingActivity.class.getName(), conv.getComponent().getClassName());
		assertEquals(id, conv.getStringExtra("MessageGroupId"));
	}

	@Test
	public void adminRemovesAMemberAndAFailureAlerts() throws Exception {
		Stand.User me = Stand.newUser(true), ann = Stand.newUser(true), bob = Stand.newUser(true);
		String id = group(me, "Band", ann, bob);
		GroupMessagingDetailsActivity screen = details(me, id);
		Stand.until(20, () -> members(screen).length() > 0);
		// With the viewer as admin, every other member's row shows the delete icon, hence "x"
		// after each name.
		assertEquals(ann.name + "x;" + bob.name + "x;", members(screen));
		ListView list = (ListView) screen.findViewById(R.id.group_msg_member_list);
		// Position 0 is the first member listed, and its delete icon asks for confirmation before
		// removing.
		list.getAdapter().getView(0, null, list).findViewById(R.id.memberDeleteIcon).performClick();
		confirm(false);
		Stand.until(20, () -> members(screen).equals(bob.name + "x;"));
		// The server's member list no longer mentions the removed member's id.
		assertFalse(Stand.call(REST, "getGroupMembers", "userId", me.id, "userKey", me.key, "groupId", id).contains(ann.id));
		// Removing someone else leaves the admin's local copy of the group active.
		assertFalse(DatabaseManager.INSTANCE.getGroup(id).isInactive());

		// The remaining member leaves on the server directly, so the screen still lists them and
		// the next removal must fail.
		Stand.call(REST, "removeMember", "userId", bob.id, "userKey", bob.key, "groupId", id, "userIdToRemove", bob.id);
		list.getAdapter().getView(0, null, list).findViewById(R.id.memberDeleteIcon).performClick();
		// The failure shows the server's reason in an alert rather than changing the list.
		assertTrue(confirm(true).contains("That user is not a member of this group"));
	}

	@Test
	public void aMemberLeavesAndTheGroupTurnsInactive() throws Exception {
		Stand.User me = Stand.newUser(true), ann = Stand.newUser(true);
		String id = group(ann, "Club", me);
		GroupMessagingDetailsActivity screen = details(me, id);
		// For a non-admin, the add-members button is relabelled as the leave-group action.
		assertEquals(screen.getString(R.string.info_remove_me_from_group),
				((TextView) screen.findViewById(R.id.group_msg_details_add_members_button)).getText().toString());
		screen.findViewById(R.id.group_msg_details_add_members_button).performClick();
		confirm(false);
		// Leaving closes the details screen once the server call returns.
		Stand.until(20, () -> screen.isFinishing());
		assertTrue(DatabaseManager.INSTANCE.getGroup(id).isInactive());
		assertFalse(Stand.call(REST, "getGroupMembers", "userId", ann.id, "userKey", ann.key, "groupId", id).contains(me.id));
		Intent intent = new Intent(screen, UniversalMessagingActivity.class).putExtra("MessageGroupId", id);
		UniversalMessagingActivity conv = Robolectric.buildActivity(UniversalMessagingActivity.class, intent).setup().visible().get();
		// A conversation for an inactive group opens with sending disabled.
		assertFalse(conv.findViewById(R.id.send_message).isEnabled());
	}

	@Test
	public void adminDeletesTheGroup() throws Exception {
		Stand.User me = Stand.newUser(true), ann = Stand.newUser(true);
		String id = group(me, "Team", ann);
		GroupMessagingDetailsActivity screen = details(me, id);
		// `clickMenuItem` returns true only when the screen handled the menu item.
		assertTrue(shadowOf(screen).clickMenuItem(R.id.delete_group));
		confirm(false);
		Stand.until(20, () -> screen.isFinishing());
		assertNull(DatabaseManager.INSTANCE.getGroup(id));
		// Once the group is deleted, the admin's group list has no `groupId` element, so the
		// lookup returns null.
		assertNull(Stand.element(Stand.call(REST, "getGroups", "userId", me.id, "userKey", me.key), "groupId"));
	}

	@Test
	public void aMemberCannotDeleteTheGroup() throws Exception {
		Stand.User me = Stand.newUser(true), ann = Stand.newUser(true);
		String id = group(ann, "Crew", me);
		GroupMessagingDetailsActivity screen = details(me, id);
		shadowOf(screen).clickMenuItem(R.id.delete_group);
		// A non-admin's delete request is refused with this exact message, and the group is kept
		// on both sides.
		assertEquals("Only the group admin can delete the group", confirm(true));
		assertFalse(screen.isFinishing());
		assertFalse(DatabaseManager.INSTANCE.getGroup(id).isInactive());
		assertEquals(id, Stand.element(Stand.call(REST, "getGroups", "userId", ann.id, "userKey", ann.key), "groupId"));
	}

	@Test
	public void followsChangesAndShowsUnknownForAMissingGroup() throws Exception {
		// Only the local database knows this group, so the screen's title comes from there with no
		// server involved.
		DatabaseManager.INSTANCE.saveGroup("7", "Gone soon", GroupInfo.GroupStatus.ACTIVE, 1, false, "");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMessagingDetailsActivity.class).putExtra("GroupId", "7");
		GroupMessagingDetailsActivity screen = Robolectric.buildActivity(GroupMessagingDetailsActivity.class, intent).setup().visible().get();
		assertEquals("Gone soon", screen.getSupportActionBar().getTitle());
		DatabaseManager.INSTANCE.renameGroup("7", "Renamed");
		// The next assertion expects the rename to be visible after this call, so the screen
		// follows database changes without being reopened.
		Stand.until(1, () -> true);
		assertEquals("Renamed", screen.getSupportActionBar().getTitle());
		DatabaseManager.INSTANCE.deleteGroup("7", false);
		Stand.until(1, () -> true);
		// When the group disappears from the database, the title falls back to "<unknown>".
		assertEquals("<unknown>", screen.getSupportActionBar().getTitle());
		// Without a `GroupId` extra the screen still opens, showing "<unknown>" and no members.
		GroupMessagingDetailsActivity none = Robolectric.buildActivity(GroupMessagingDetailsActivity.class).setup().visible().get();
		assertEquals("<unknown>", none.getSupportActionBar().getTitle());
		assertEquals("", members(none));
	}
}
