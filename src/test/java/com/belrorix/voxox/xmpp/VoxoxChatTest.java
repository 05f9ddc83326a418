/*
 * Runs chats between the app's XMPP session and a second client logged in as another user. stored
 * searches every message status for a stored message with a given body and direction. received
 * searches the peer's collected messages for a body or an extension element name. conversation
 * opens the conversation activity by the contact's number. The tests cover an inbound chat,
 * receipts and typing in both directions, a send that fails while disconnected and is resent after
 * reconnecting, and a chat from the user's other device being stored as sent.
 */
package com.belrorix.voxox.xmpp;

import static com.belrorix.voxox.services.XmppServiceTest.find;
import static com.belrorix.voxox.services.XmppServiceTest.jid;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.belrorix.voxox.R;
import com.belrorix.voxox.Stand;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.Message2.MessageDirection;
import com.belrorix.voxox.internal.datatypes.Message2.MessageStatus;
import com.belrorix.voxox.services.XmppServiceTest;
import com.belrorix.voxox.ui.adapters.UniversalMessagingAdapterTest;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;

@RunWith(RobolectricTestRunner.class)
public class VoxoxChatTest {

	/** The stored message with this body and direction, or null. */
	static Message2 stored(String body, MessageDirection direction) {
		// Every status is searched because the tests wait for status changes; the first match
		// wins, so bodies must be unique within a test.
		for (MessageStatus status : MessageStatus.values()) {
			for (Message2 message : DatabaseManager.INSTANCE.getMessagesByStatus(status, direction)) {
				if (body.equals(message.getBody())) {
					return message;
				}
			}
		}
		return null;
	}

	/** The first message in the inbox with this body or an extension of this element name, or null. */
	static Message received(List<Message> inbox, String what) {
		for (Message message : inbox) {
			if (what.equals(message.getBody())) {
				return message;
			}
			// Extension element names are matched too, so packets without a body, such as receipts
			// or chat states, are found by names like displayed or composing.
			for (PacketExtension extension : message.getExtensions()) {
				if (what.equals(extension.getElementName())) {
					return message;
				}
			}
		}
		return null;
	}

	/** The conversation with this user, opened as the messages list opens it. */
	static UniversalMessagingActivity conversation(Stand.User user) {
		// The contact is given by phone number under the ContactPhoneNumber extra, not by JID.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), UniversalMessagingActivity.class)
				.putExtra("ContactPhoneNumber", user.did);
		return Robolectric.buildActivity(UniversalMessagingActivity.class, open).setup().visible().get();
	}

	@Test
	public void chatWithTypingAndReadReceiptsBothWays() throws Exception {
		Stand.User a = Stand.newUser(true), b = Stand.newUser(true);
		XmppServiceTest.login(a);
		// The peer client fills this list from its own thread while the test polls it, which is
		// why a copy-on-write list is used.
		List<Message> atB = new CopyOnWriteArrayList<>();
		XMPPTCPConnection peer = XmppServiceTest.peer(b, "other", atB);
		try {
			// B writes first: A's app stores the chat under B's number, which it looks up on the server
			Message hello = new Message(jid(a), Message.Type.chat);
			hello.setBody("hello A");
			// The fixed packet id b-1 is what the displayed receipt must echo back to B.
			hello.setPacketID("b-1");
			peer.sendPacket(hello);
			Stand.until(20, () -> stored("hello A", MessageDirection.INBOUND) != null);

			// A opens the conversation: the chat shows, and B gets the displayed receipt for it
			final UniversalMessagingActivity screen = conversation(b);
			final View root = screen.getWindow().getDecorView();
			Stand.until(20, () -> find(root, "hello A") != null && received(atB, "displayed") != null);
			// The extension is read under the name displayed in the urn:xmpp:receipts namespace,
			// and its id must be b-1.
			assertEquals("b-1", ((org.jivesoftware.a.n.e) received(atB, "displayed").getExtension("displayed",
					"urn:xmpp:receipts")).getId());
			assertEquals(MessageStatus.READ, stored("hello A", MessageDirection.INBOUND).getStatus());

			// A types: B sees "composing"; B types: A's screen shows it
			((EditText) screen.findViewById(R.id.message_input)).setText("hi B");
			// Only text was set, nothing was sent, yet B must receive composing.
			Stand.until(20, () -> received(atB, "composing") != null);
			Message typing = new Message(jid(a), Message.Type.chat);
			typing.addExtension(new ChatStateExtension(ChatState.composing));
			peer.sendPacket(typing);
			Stand.until(20, () -> screen.findViewById(R.id.universalMessages_incoming_message_typing_indication_layout)
					.getVisibility() == View.VISIBLE);

			// A sends; B gets it with A's id, and when B's screen shows it, B's receipt makes it read
			screen.findViewById(R.id.send_message).performClick();
			Stand.until(20, () -> received(atB, "hi B") != null);
			Message2 sent = stored("hi B", MessageDirection.OUTBOUND);
			// A's outgoing packet id is the stored message's created value as a string, and B's
			// reply below is built from that same value.
			assertEquals(String.valueOf(sent.getCreated()), received(atB, "hi B").getPacketID());
			Message displayed = new Message(jid(a), Message.Type.normal);
			displayed.addExtension(new org.jivesoftware.a.n.e(String.valueOf(sent.getCreated())));
			peer.sendPacket(displayed);
			Stand.until(20, () -> stored("hi B", MessageDirection.OUTBOUND).getStatus() == MessageStatus.READ);
			ListView list = (ListView) screen.findViewById(android.R.id.list);
			// The rendered row text must show the body followed by Read.
			Stand.until(20, () -> UniversalMessagingAdapterTest.rows(list).contains(">hi B Read "));
		} finally {
			peer.disconnect();
		}
	}

	@Test
	public void sendWithoutTheServerFailsAndCanBeResent() throws Exception {
		Stand.User a = Stand.newUser(true), b = Stand.newUser(true);
		XmppServiceTest.login(a);
		List<Message> atB = new CopyOnWriteArrayList<>();
		XMPPTCPConnection peer = XmppServiceTest.peer(b, "other", atB);
		try {
			// B's number is linked to B's JID before the conversation is opened by number.
			DatabaseManager.INSTANCE.savePhoneNumber(jid(b), b.did);
			final UniversalMessagingActivity screen = conversation(b);
			// The connection is dropped after the screen is open, and the test waits until the
			// manager no longer reports authenticated before sending.
			XmppServiceTest.dropConnection(a);
			Stand.until(20, () -> !XmppServiceTest.manager().authenticated);

			((EditText) screen.findViewById(R.id.message_input)).setText("are you there");
			screen.findViewById(R.id.send_message).performClick();
			Stand.until(20, () -> stored("are you there", MessageDirection.OUTBOUND).getStatus() == MessageStatus.FAILED);
			// opened again, the conversation shows it failed and offers to resend it
			final View root = conversation(b).getWindow().getDecorView();
			// A second conversation instance is built; its list must show Failed, and a long press
			// on the message opens the resend dialog.
			Stand.until(20, () -> find(root, "Failed") != null);
			find(root, "are you there").performLongClick();
			Stand.until(5, () -> ShadowDialog.getLatestDialog() != null);

			// Turning the network off and on brings XMPP back. The dialog's button is pressed only
			// once the session is authenticated again, and B must then receive the message.
			XmppServiceTest.network(false);
			XmppServiceTest.network(true);
			Stand.until(20, () -> XmppServiceTest.manager().authenticated);
			ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog).performClick();
			Stand.until(20, () -> received(atB, "are you there") != null);
		} finally {
			peer.disconnect();
		}
	}

	@Test
	public void chatSentFromTheUsersOtherDeviceIsStoredAsSent() throws Exception {
		Stand.User a = Stand.newUser(true), b = Stand.newUser(true);
		XmppServiceTest.login(a);
		// A second client logged in as the same user a, with resource tablet, sends to b; a's side
		// must store the message as outbound with status SENT.
		XMPPTCPConnection tablet = XmppServiceTest.peer(a, "tablet", new CopyOnWriteArrayList<>());
		try {
			Message message = new Message(jid(b), Message.Type.chat);
			message.setBody("from the tablet");
			tablet.sendPacket(message);
			Stand.until(20, () -> stored("from the tablet", MessageDirection.OUTBOUND) != null);
			assertEquals(MessageStatus.SENT, stored("from the tablet", MessageDirection.OUTBOUND).getStatus());
		} finally {
			tablet.disconnect();
		}
	}
}
