package com.belrorix.voxox.xmpp;

import android.text.TextUtils;
import android.util.Log;

import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.datatypes.ChatMessage;
import com.belrorix.voxox.internal.datatypes.Message2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.carbons.CarbonManager;
import org.jxmpp.util.XmppStringUtils;

/**
 * One conversation with one peer. It sends through the Smack chat it currently holds; the
 * listeners go with it when setChat swaps in another chat.
 */
public class VoxoxChat 
{

    private Chat chat;

    private final List<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();

    private final List<Chat> previousChats = new CopyOnWriteArrayList<Chat>();

    public VoxoxChat(Chat chat) 
    {
        this.chat = chat;
    }

    public Chat getChat() 
    {
        return chat;
    }

    public void addMessageListener(MessageListener listener) 
    {
        if (!listeners.contains(listener)) 
        {
            listeners.add(listener);
        }
        chat.addMessageListener(listener);
    }

    public void removeMessageListener(MessageListener listener) 
    {
        listeners.remove(listener);
        chat.removeMessageListener(listener);
        for (Chat previous : previousChats) 
        {
            previous.removeMessageListener(listener);
        }
    }

    public void close() 
    {
        chat.close();
    }

    /**
     * The previous chat keeps its listeners, so messages still arriving on its thread are not
     * lost.
     */
    public void setChat(Chat chat) 
    {
        if (chat != null && chat != this.chat) 
        {
            for (MessageListener listener : listeners) 
            {
                chat.addMessageListener(listener);
            }
            if (!previousChats.contains(this.chat)) 
            {
                previousChats.add(this.chat);
            }
            this.chat = chat;
        }
    }

    /**
     * Returns null once the message is handed to the connection, or the reason it was not sent.
     * The local id goes out as the stanza id, so the peer's displayed receipt names this message.
     * A private message asks the server for no carbon copies.
     */
    public String sendMessage(ChatMessage chatMessage, boolean privateMessage) throws XMPPException, SmackException.NotConnectedException 
    {
        if (TextUtils.isEmpty(chatMessage.getBody())) 
        {
            return "empty message";
        }
        Message message = new Message(chat.getParticipant(), Message.Type.chat);
        message.setPacketID(String.valueOf(chatMessage.getCreated()));
        message.setBody(chatMessage.getTranslation() != null ? chatMessage.getTranslation() : chatMessage.getBody());
        if (privateMessage) 
        {
            CarbonManager.disableCarbons(message);
        }
        chat.sendMessage(message);
        return null;
    }

    /**
     * A displayed receipt marks the message it names read; a message with a body is stored as
     * received. Bodiless messages (chat states, receipts) are stored nowhere.
     */
    public static void handleReceivedMessage(Chat chat, Message message) 
    {
        org.jivesoftware.a.n.e displayed = message.getExtension("displayed", "urn:xmpp:receipts");
        if (displayed != null) 
        {
            try 
            {
                MessagesManager.INSTANCE.markRead(Long.parseLong(displayed.getId()));
            } 
            catch (NumberFormatException e) 
            {
                Log.d("VoxoxChat", "handleReceivedMessage() : not one of our ids: " + displayed.getId());
            }
        }
        if (message.getBody() != null) 
        {
            MessagesManager.INSTANCE.handleIncoming(toChatMessage(message, Message2.MessageDirection.INBOUND,
                    Message2.MessageStatus.NEW, false));
        }
    }

    /**
     * A chat the user sent from another resource, copied here by the server (XEP-0280).
     */
    public static void handleSentMessage(Chat chat, Message message) 
    {
        if (message.getBody() != null) 
        {
            MessagesManager.INSTANCE.handleIncoming(toChatMessage(message, Message2.MessageDirection.OUTBOUND,
                    Message2.MessageStatus.SENT, true));
        }
    }

    private static ChatMessage toChatMessage(Message message, Message2.MessageDirection direction,
            Message2.MessageStatus status, boolean carbon) 
    {
        String from = XmppStringUtils.parseBareJid(message.getFrom());
        String to = XmppStringUtils.parseBareJid(message.getTo());
        return new ChatMessage.ChatMessageBuilder()
                .setDirection(direction)
                .setStatus(status)
                .setFromJid(from)
                .setFrom(XmppStringUtils.parseLocalpart(from))
                .setToJid(to)
                .setTo(XmppStringUtils.parseLocalpart(to))
                .setBody(message.getBody())
                .setMessageId(message.getPacketID())
                .setThreadId(message.getThread())
                .setCarbon(carbon)
                .build();
    }
}
