package com.belrorix.voxox.xmpp;

import android.util.Log;

import com.belrorix.voxox.internal.datatypes.XmppContact;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.carbons.CarbonManager;
import org.jivesoftware.smackx.carbons.packet.CarbonExtension;
import org.jxmpp.util.XmppStringUtils;

/**
 * VoxoxChatManager wraps ChatManager 
 */
public class VoxoxChatManager {

    private ChatManager chatManager;

    /**
     * Both maps are keyed by jid after parseBareJid. Every lookup and insert must apply the same
     * call first, or entries will not match.
     */
    private final Map<String, VoxoxChat> chats = new ConcurrentHashMap<String, VoxoxChat>();
    private final Map<String, ArrayList<MessageListener>> listenersByJid = new ConcurrentHashMap<String, ArrayList<MessageListener>>();

    private final ChatCreationListener chatCreationListener = new ChatCreationListener();
    private final MessageDispatcher messageDispatcher = new MessageDispatcher();


    public VoxoxChatManager(ChatManager chatManager) 
    {
        setChatManager(chatManager);
    }


    /**
     * Called from the constructor, so chatManager must be non-null here.
     */
    public void setChatManager(ChatManager chatManager) 
    {
        this.chatManager = chatManager;
        this.chatManager.addChatListener(chatCreationListener);
    }


    /**
     * A ConcurrentHashMap key set may be iterated while removeChat removes entries, without a
     * ConcurrentModificationException.
     */
    public void destroy() 
    {
        chatManager.removeChatListener(chatCreationListener);
        for (String jid : chats.keySet()) 
        {
            removeChat(jid);
        }
    }


    /**
     * A new list always starts with messageDispatcher, but it is not stored. Callers must put it
     * into listenersByJid to keep it.
     */
    private ArrayList<MessageListener> listenersFor(String jid) 
    {
        ArrayList<MessageListener> listeners = listenersByJid.get(jid);
        if (listeners == null) 
        {
            listeners = new ArrayList<MessageListener>();
            listeners.add(messageDispatcher);
        }
        return listeners;
    }


    /**
     * Adds a listener that will get all the messages for a specific user (specified by JID). If the user has a chat
     * then the listener is added to the chat itself. If not, then the listener is added once the chat associated with
     * the JID is created.
     */
    public void addListener(String jid, MessageListener listener) 
    {
        if (jid != null && listener != null) 
        {
            jid = XmppStringUtils.parseBareJid(jid);
            // add the listener to the chat, if we have one already
            VoxoxChat chat = chats.get(jid);
            if (chat != null) 
            {
                // An existing chat gets the listener directly. The stored list below makes sure
                // chats created later get it too.
                chat.addMessageListener(listener);
            }
            // add the new listener to a copy of the listeners list, so a list being iterated is never changed
            ArrayList<MessageListener> listeners = new ArrayList<MessageListener>(listenersFor(jid));
            if (!listeners.contains(listener)) 
            {
                listeners.add(listener);
            }
            // Needed because listenersFor may have returned a new list that is not yet in the map.
            listenersByJid.put(jid, listeners);
        }
    }


    public void addListenerForContact(XmppContact contact, MessageListener listener) 
    {
        if (contact != null) 
        {
            addListener(contact.getBareJid(), listener);
        }
    }
    
    /**
     * The chat is closed and dropped, but its listeners stay in listenersByJid. A later getChat
     * for the same jid attaches them again.
     */
    public void removeChat(String jid) 
    {
        jid = XmppStringUtils.parseBareJid(jid);
        if (hasChat(jid)) 
        {
            VoxoxChat chat = getChat(jid);
            if (chat != null) 
            {
                Log.d("VoxoxChatManager", "removeChat() : jid = " + jid);
                // remove all the listeners from this chat
                for (MessageListener listener : listenersFor(jid)) 
                {
                    chat.removeMessageListener(listener);
                }
                chat.close();
                chats.remove(jid);
            } 
        } 
        else 
        {
            Log.e("VoxoxChatManager", "removeChat() : cannot reomve chat: " + jid + " dosen't exist!");
        }
    }

    /**
     * Creates and caches a chat on first use, so it never returns null. The new chat gets every
     * listener from listenersFor, messageDispatcher included.
     */
    public synchronized VoxoxChat getChat(String jid) 
    {
        jid = XmppStringUtils.parseBareJid(jid);
        if (!chats.containsKey(jid)) 
        {
            // messageDispatcher is the Smack chat's own listener, and it is also first in the list
            // attached to the VoxoxChat.
            Chat chat = chatManager.createChat(jid, null, messageDispatcher);
            VoxoxChat voxoxChat = new VoxoxChat(chat);
            for (MessageListener listener : listenersFor(jid)) 
            {
                voxoxChat.addMessageListener(listener);
            }
            chats.put(jid, voxoxChat);
            return voxoxChat;
        }
        return chats.get(jid);
    }


    public VoxoxChat getChatFor(XmppContact contact) 
    {
        return (contact == null) ? null : getChat(contact.getBareJid());
    }

    public boolean hasChat(String jid) 
    {
        jid = XmppStringUtils.parseBareJid(jid);
        return chats.containsKey(jid);
    }


    private class ChatCreationListener implements ChatManagerListener 
    {
        @Override
        public void chatCreated(Chat chat, boolean locally) 
        {
            Log.d("VoxoxChatManager", "chatCreated() : chat prompt by Participant: " + chat.getParticipant()
                    + ", locally: " + locally);
            // Only remotely started chats are adopted here, and any from the participant
            // "ask.voxox.com/voxox" are skipped. Local chats are already tracked through getChat.
            if (!locally && !chat.getParticipant().equalsIgnoreCase("ask.voxox.com/voxox")) 
            {
                VoxoxChat voxoxChat = getChat(chat.getParticipant());
                // Swaps in the Smack chat that the remote side opened, so replies go through it.
                voxoxChat.setChat(chat);
            }
        }
    }


    private class MessageDispatcher implements MessageListener 
    {
        @Override
        public void processMessage(Chat chat, Message message) 
        {
            try 
            {
                Log.d("VoxoxChatManager", "processMessage() : message = " + message.toXML());
                // XEP-0280: Message Carbons
                CarbonExtension carbonExt = CarbonManager.getCarbon(message);
                if (carbonExt != null) 
                {
                    // Only "sent" carbons from the user's own account are handled. Carbon messages
                    // of any other kind fall through without being reported.
                    if (carbonExt.getDirection() == CarbonExtension.Direction.sent && isFromOwnAccount(message)) 
                    {
                        // Message sent from other resource:
                        Message carbonMessage = (Message) carbonExt.getForwarded().getForwardedPacket();
                        // Marks the copied message as coming from the user's own account.
                        carbonMessage.setFrom(message.getFrom());
                        // Report the sent message to all listeners of its recipient
                        String participant = XmppStringUtils.parseBareJid(carbonMessage.getTo());
                        for (MessageListener listener : listenersFor(participant)) 
                        {
                            // Skipping the dispatcher stops processMessage from calling itself for
                            // the copied message.
                            if (listener != this) 
                            {
                                listener.processMessage(chat, carbonMessage);
                            }
                        }
                        VoxoxChat.handleSentMessage(chat, carbonMessage);
                    } 
                } 
                else 
                {
                    // Regular message:
                    String body = message.getBody();
                    Log.d("VoxoxChatManager", "processMessage() : from='" + chat.getParticipant() + "' message='" + body + "'");
                    VoxoxChat.handleReceivedMessage(chat, message);
                    // Only messages with a body make the chat the tracked one. Bodiless messages,
                    // such as chat states, are still passed to handleReceivedMessage.
                    if (body != null) 
                    {
                        VoxoxChat voxoxChat = getChat(chat.getParticipant());
                        voxoxChat.setChat(chat);
                    }
                }
            } 
            catch (Exception e) 
            {
                // Errors are logged and not rethrown, so one bad message does not reach Smack's
                // listener loop.
                Log.d("VoxoxChatManager", "processMessage(): error processing message: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }

        // Carbon copies are delivered by the user's own account, i.e. the bare JID of the sender
        // matches the bare JID of the receiving resource.
        private boolean isFromOwnAccount(Message message) 
        {
            String from = message.getFrom();
            String to = message.getTo();
            if (from == null || to == null) 
            {
                return false;
            }
            return XmppStringUtils.parseBareJid(from).equalsIgnoreCase(XmppStringUtils.parseBareJid(to));
        }
    }
}
