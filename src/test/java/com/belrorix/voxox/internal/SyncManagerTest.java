/*
 * Checks that a group push makes the app reconcile its local groups with server history. After the
 * session has loaded three groups, the admin removes bob from one, removes the user from a second
 * and deletes the third, and then a data push with t set to "5" arrives. Afterwards the deleted
 * group must be gone locally and the group the user was removed from must stay but be inactive.
 * The remaining group must lose only bob and keep ann.
 */
package com.belrorix.voxox.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.belrorix.voxox.Stand;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.receivers.GcmBroadcastReceiverTest;
import com.belrorix.voxox.ui.groupmessaging.GroupMessagingDetailsActivityTest;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

	static final String REST = "/groupmessaging/rest?";
	static final DatabaseManager DB = DatabaseManager.INSTANCE;

	@Test
	public void membershipNewsFromHistoryUpdatesTheGroups() throws Exception {
		Stand.User me = Stand.newUser(true), ann = Stand.newUser(true), bob = Stand.newUser(true);
		String stay = GroupMessagingDetailsActivityTest.group(ann, "Stay", me, bob);
		String dropped = GroupMessagingDetailsActivityTest.group(ann, "Dropped", me);
		String gone = GroupMessagingDetailsActivityTest.group(ann, "Gone", me);
		GcmBroadcastReceiverTest.session(me);
		// Waits for the first sync, so the removals below are changes the app learns from the push
		// rather than part of its initial load.
		Stand.until(20, () -> DB.isGroupMember(stay, Integer.parseInt(bob.id)) && DB.getGroup(dropped) != null && DB.getGroup(gone) != null);
		Stand.call(REST, "removeMember", "userId", ann.id, "userKey", ann.key, "groupId", stay, "userIdToRemove", bob.id);
		Stand.call(REST, "removeMember", "userId", ann.id, "userKey", ann.key, "groupId", dropped, "userIdToRemove", me.id);
		Stand.call(REST, "deleteGroup", "adminUserId", ann.id, "adminUserKey", ann.key, "groupId", gone);
		GcmBroadcastReceiverTest.push("data", "{\"t\":\"5\",\"id\":\"g1\",\"f\":\"" + ann.name + "\",\"u\":\"" + me.id + "\"}");
		Stand.until(20, () -> DB.getGroup(gone) == null && DB.getGroup(dropped).isInactive() && !DB.isGroupMember(stay, Integer.parseInt(bob.id)));
		assertFalse(DB.getGroup(stay).isInactive());
		assertTrue(DB.isGroupMember(stay, Integer.parseInt(ann.id)));
	}
}
