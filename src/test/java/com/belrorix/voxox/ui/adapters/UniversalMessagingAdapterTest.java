/*
 * Tests a group conversation as the list shows it. A group is made on the server, ann posts and
 * bob leaves, all before login. The conversation screen must then render membership notes and
 * bubbles in order. A message the user types must reach SENT and appear in ann's server history.
 * rows turns each list row into one text line so the whole screen compares as one string, and row
 * reads the adapter's cursor at a position.
 */
package com.belrorix.voxox.ui.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belrorix.voxox.R;
import com.belrorix.voxox.Stand;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.database.cursors.ChatMessageCursor;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.ui.groupmessaging.GroupMessagingDetailsActivityTest;
import com.belrorix.voxox.ui.login.LoginActivityTest;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;

@RunWith(RobolectricTestRunner.class)
public class UniversalMessagingAdapterTest {

	static final String REST = "/groupmessaging/rest?";

	/** The rows of the conversation as shown: notes in brackets, then the incoming and outgoing bubbles' texts. */
	public static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// Passing null as convertView builds a fresh row for each position, so no recycled
			// view state carries over between rows.
			View row = list.getAdapter().getView(i, null, list);
			// Each row view holds the note, incoming and outgoing layouts, and whichever is
			// visible picks the format. A note prints as [text], an incoming bubble as <text, and
			// an outgoing bubble as >text, a space and its status.
			if (row.findViewById(R.id.universalMessages_well_message).getVisibility() == View.VISIBLE) {
				b.append('[').append(((TextView) row.findViewById(R.id.universalMessages_well_message_text)).getText()).append(']');
			} else if (row.findViewById(R.id.universalMessagesItemIncomingMessage).getVisibility() == View.VISIBLE) {
				b.append('<').append(((TextView) row.findViewById(R.id.incomingMessageListMessageBody)).getText());
			} else {
				b.append('>').append(((TextView) row.findViewById(R.id.outgoingMessageListMessageBody)).getText())
						.append(' ').append(((TextView) row.findViewById(R.id.universalMessagesItemStatus)).getText());
			}
			b.append('\n');
		}
		return b.toString();
	}

	static ChatMessageCursor row(ListView list, int position) {
		ChatMessageCursor cursor = (ChatMessageCursor) ((CursorAdapter) list.getAdapter()).getCursor();
		// moveToPosition returns false past the end, so null means the row is not there yet and
		// callers poll until it is.
		return cursor.moveToPosition(position) ? cursor : null;
	}

	@Test
	public void groupMessagesAreSentAndReceivedWithMemberChanges() throws Exception {
		Stand.User me = Stand.newUser(true), ann = Stand.newUser(true), bob = Stand.newUser(true);
		String id = GroupMessagingDetailsActivityTest.group(me, "Book club", ann, bob);
		Stand.call(REST, "sendMessage", "userId", ann.id, "userKey", ann.key, "groupId", id, "messageBody", "chapter one tonight");
		// bob removes himself, which the list must show as bob leaving the group.
		Stand.call(REST, "removeMember", "userId", bob.id, "userKey", bob.key, "groupId", id, "userIdToRemove", bob.id);
		LoginActivityTest.login(me);
		Stand.until(30, () -> SessionManager.SessionState.RUNNING == SessionManager.INSTANCE.getSessionState(RuntimeEnvironment.getApplication()));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UniversalMessagingActivity.class).putExtra("MessageGroupId", id);
		UniversalMessagingActivity conv = Robolectric.buildActivity(UniversalMessagingActivity.class, intent).setup().visible().get();
		ListView list = (ListView) conv.findViewById(android.R.id.list);
		// The expected order is creation, the two joins in the order the members were added, ann's
		// message, then bob leaving, with each row ending in a newline.
		String received = "[" + me.name + " created the group]\n[" + ann.name + " joined the group]\n[" + bob.name + " joined the group]\n<" + ann.name
				+ ": chapter one tonight\n[" + bob.name + " left the group]\n";
		Stand.until(20, () -> rows(list).equals(received));
		((EditText) conv.findViewById(R.id.message_input)).setText("see you there");
		conv.findViewById(R.id.send_message).performClick();
		// Position 5 is the sixth row, right after the five history rows. Waiting for SENT ensures
		// the server accepted the message before it is checked.
		Stand.until(20, () -> row(list, 5) != null && row(list, 5).getDeliveryStatus() == Message2.MessageStatus.SENT);
		ChatMessageCursor sent = row(list, 5);
		// The status text of a sent row is empty, which leaves the trailing space before the
		// newline.
		assertEquals(received + ">see you there \n", rows(list));
		String history = Stand.call("/vsms/rest/?", "getMessageHistory", "userId", ann.id);
		// The history response escapes quotes as &quot;, so the check spells them that way. The
		// messageId read from the local row must match the one the server stored.
		assertTrue(history.contains("&quot;from&quot;:" + me.id + ",&quot;body&quot;:&quot;see you there&quot;,&quot;messageId&quot;:&quot;" + sent.getMessageId()));
	}
}
