/*
 * Tests the screen that names a group, both when creating a group and when renaming one, against
 * the server and the local database. `name` fills the name field and presses the done item.
 * Creating a group leads on to the member picker. Renaming returns a result that the details
 * screen applies to its title.
 */
package com.belrorix.voxox.ui.groupmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.belrorix.voxox.R;
import com.belrorix.voxox.Stand;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.GroupInfo;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.ui.messages.MessagesSummaryActivityTest;

@RunWith(RobolectricTestRunner.class)
public class GroupMessagingGroupNameActivityTest {

	/** Types the name on the name screen started by that intent and taps done; returns the screen. */
	static GroupMessagingGroupNameActivity name(Intent intent, String name) {
		// The caller supplies the intent, so the same helper serves both the create flow and the
		// edit flow.
		GroupMessagingGroupNameActivity screen = Robolectric.buildActivity(GroupMessagingGroupNameActivity.class, intent).setup().visible().get();
		((EditText) screen.findViewById(R.id.group_messaging_name_input)).setText(name);
		// Done is a menu item, not a button; true here means the screen handled it.
		assertTrue(shadowOf(screen).clickMenuItem(R.id.group_done_checkmark));
		return screen;
	}

	@Test
	public void createsAGroupAndOpensAddMembers() throws Exception {
		Stand.User me = Stand.newUser(true);
		VoxoxTabsActivity tabs = MessagesSummaryActivityTest.logIn(me);
		tabs.findViewById(R.id.add_group).performClick();
		// The add-group button on the tabs starts the name screen with no group id, which puts it
		// in create mode.
		GroupMessagingGroupNameActivity screen = name(shadowOf(tabs).getNextStartedActivity(), "Climbers");
		// The screen finishes only after the server has created the group.
		Stand.until(20, () -> screen.isFinishing());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MembersToGroupMessagingActivity.class.getName(), next.getComponent().getClassName());
		// The new group's id travels to the member picker as the `GroupId` extra.
		String id = next.getStringExtra("GroupId");
		assertEquals("Climbers", DatabaseManager.INSTANCE.getGroup(id).getName());
		String groups = Stand.call("/groupmessaging/rest?", "getGroups", "userId", me.id, "userKey", me.key);
		// The user's group list on the server holds the new group under the same id and name.
		assertEquals(id, Stand.element(groups, "groupId"));
		assertEquals("Climbers", Stand.element(groups, "name"));
	}

	@Test
	public void renamesTheGroupHereAndOnTheServer() throws Exception {
		Stand.User me = Stand.newUser(true), ann = Stand.newUser(true);
		// Reuses the details-screen helpers, so the group exists on the server before the edit
		// screen opens.
		String id = GroupMessagingDetailsActivityTest.group(me, "Runners", ann);
		GroupMessagingDetailsActivity details = GroupMessagingDetailsActivityTest.details(me, id);
		assertTrue(shadowOf(details).clickMenuItem(R.id.edit_group));
		Intent edit = shadowOf(details).getNextStartedActivity();
		GroupMessagingGroupNameActivity screen = Robolectric.buildActivity(GroupMessagingGroupNameActivity.class, edit).setup().visible().get();
		// In edit mode the field starts filled with the current name.
		assertEquals("Runners", ((EditText) screen.findViewById(R.id.group_messaging_name_input)).getText().toString());
		// another group's news while the name is edited leaves the screen open
		DatabaseManager.INSTANCE.saveGroup("1", "Other", GroupInfo.GroupStatus.ACTIVE, 1, false, "");
		// Changes to a different group, here the one with id "1", must not close the screen being
		// edited.
		DatabaseManager.INSTANCE.renameGroup("1", "Others");
		Stand.until(1, () -> true);
		assertFalse(screen.isFinishing());
		((EditText) screen.findViewById(R.id.group_messaging_name_input)).setText("Trail runners");
		assertTrue(shadowOf(screen).clickMenuItem(R.id.group_done_checkmark));
		Stand.until(20, () -> screen.isFinishing());
		// A successful rename reports RESULT_OK to whatever started the screen.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The result is handed back to the details screen by hand, because each screen is built
		// separately in these tests.
		shadowOf(details).receiveResult(edit, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		assertEquals("Trail runners", details.getSupportActionBar().getTitle());
		// The new name reaches the server, where the other member sees it too.
		assertEquals("Trail runners", Stand.element(Stand.call("/groupmessaging/rest?", "getGroups", "userId", ann.id, "userKey", ann.key), "name"));
	}
}
