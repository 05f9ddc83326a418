/*
 * Turns incoming XMPP chat-state notifications into typing and status text on
 * UniversalMessagingActivity. It also tells the rest of the screen that a state changed. It acts
 * only on messages from this user or from the conversation partner given as fromJid. For those, an
 * "active" or "composing" chat-state extension updates the typing text for the user's own states
 * and the status text for the partner's. Each message that carries any chat-state extension then
 * sends the local "XMPP Chat State Changed" broadcast.
 */
package com.belrorix.voxox.ui.messages;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jxmpp.util.XmppStringUtils;

import com.belrorix.voxox.utils.config.PresenceText;

class ChatStateListener implements MessageListener {
    final UniversalMessagingActivity activity;
    private final String fromJid;
    private final Context context;

    ChatStateListener(final UniversalMessagingActivity activity, final String fromJid,
                      final Context context) {
        this.activity = activity;
        this.fromJid = fromJid;
        this.context = context;
    }

    @Override
    public void processMessage(final Chat chat, final Message message) {
        // a message without a sender is treated as coming from this user
        boolean fromMe = message.getFrom() == null;
        if (!fromMe) {
            // The sender is rebuilt from local part and domain only, dropping the resource, and
            // compared with the activity's displayName; for example "name@server/device" becomes
            // "name@server".
            fromMe = XmppStringUtils.completeJidFrom(XmppStringUtils.parseLocalpart(message.getFrom()), XmppStringUtils.parseDomain(message.getFrom()))
                    .equals(activity.displayName);
        }
        // The partner check also compares bare JIDs, ignoring case, so messages from any of the
        // partner's resources count. When fromMe is already true, the short-circuit skips parsing
        // a possibly null sender.
        if (fromMe || fromJid.equalsIgnoreCase(XmppStringUtils.parseBareJid(message.getFrom()))) {
            // This is the chat state namespace of XEP-0085; the extension's element name is the
            // state itself.
            final PacketExtension packetExtension = message.getExtension("http://jabber.org/protocol/chatstates");

            if (packetExtension != null) {
                final String chatState = packetExtension.getElementName();

                // Other states, such as "paused", "inactive" or "gone", change no text but still
                // reach the broadcast below.
                if (chatState.equals("active")) {
                    //update the status text
                    if (fromMe) {
                        activity.updateTypingText(PresenceText.Placeholder.placeholder);
                    } else {
                        activity.updateStatusText(PresenceText.Placeholder.placeholder);
                    }
                } else if (chatState.equals("composing")) {
                    //update the status text
                    if (fromMe) {
                        activity.updateTypingText("(Typing)");
                    } else {
                        activity.updateStatusText("(Typing)");
                    }
                }

                // MessagingBroadcastReceiver handles this action by redrawing the message rows
                // through notifyDataSetChanged.
                final Intent intent = new Intent();
                intent.setAction("XMPP Chat State Changed");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }
}
