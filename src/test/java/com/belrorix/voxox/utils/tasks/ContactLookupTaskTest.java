/*
 * Checks that a chat from a JID the app has not stored is shown under the sender's number. After
 * me logs in through the XMPP test helper, ann connects as a second client with resource other and
 * sends a chat. The messages list must gain a second row whose display name is ann's number, and
 * the database must map ann's JID to that number.
 */
package com.belrorix.voxox.utils.tasks;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.belrorix.voxox.R;
import com.belrorix.voxox.Stand;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.services.XmppServiceTest;
import com.belrorix.voxox.ui.VoxoxTabsActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactLookupTaskTest {

	@Test
	public void chatFromUnknownJidGetsItsSendersNumber() throws Exception {
		Stand.User me = Stand.newUser(true), ann = Stand.newUser(true);
		XmppServiceTest.login(me);
		XMPPTCPConnection peer = XmppServiceTest.peer(ann, "other", null);
		try {
			ChatManager.getInstanceFor(peer).createChat(XmppServiceTest.jid(me), null).sendMessage("hi, it's ann");
			VoxoxTabsActivity tabs = Robolectric.buildActivity(VoxoxTabsActivity.class).setup().visible().get();
			ListView list = (ListView) tabs.findViewById(android.R.id.list);
			Stand.until(20, () -> list.getCount() == 2);
			TextView name = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.contactListMessageContactDisplayName);
			assertEquals(ann.did, name.getText().toString());
			assertEquals(ann.did, DatabaseManager.INSTANCE.getDisplayNumberByJid(XmppServiceTest.jid(ann)));
		} finally {
			// The peer connection is closed even when an assertion fails, so it does not outlive
			// the test.
			peer.disconnect();
		}
	}
}
