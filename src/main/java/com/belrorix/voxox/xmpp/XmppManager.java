package com.belrorix.voxox.xmpp;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.SessionManager2;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.XmppContact;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.config.ApiConfig;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.carbons.CarbonManager;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jxmpp.util.XmppStringUtils;

/**
 * The user's XMPP connection to ApiConfig.getServiceDomain(). XmppService calls connect and
 * disconnect on its handler thread; ConnectionEventListener reports the connection's events.
 */
public class XmppManager 
{

    private static final String TAG = "XmppManager";

    boolean authenticated = false;

    boolean sessionStarted = false;

    private final Context context;

    private volatile XMPPTCPConnection connection;

    private ConnectionConfiguration config;

    private volatile VoxoxChatManager chatManager;

    private final Map<VoxoxChat, ChatState> chatStates = new ConcurrentHashMap<VoxoxChat, ChatState>();

    private final PacketListener presenceListener = new PresenceListener();

    public XmppManager(Context context) 
    {
        this.context = context;
        SmackProviderRegistry.registerProviders();
    }

    /**
     * Connects and logs in with the stored user name and password. A stream that has ended is
     * never opened again on the same XMPPTCPConnection, as Smack 4.0 would: the reader and writer
     * threads of the old stream may still run there and close the new one. A new connection takes
     * its place, and the old one is disconnected for good. A login after the first one resumes
     * the session, as ConnectionEventListener does after Smack's own reconnection. Failures are
     * logged; the service asks again when the network comes back.
     */
    public void connect() 
    {
        try 
        {
            if (connection == null || !connection.isConnected()) 
            {
                disconnect();
                config = new ConnectionConfiguration(ApiConfig.getServiceDomain(), ApiConfig.getSipPort());
                // TLS is used whenever the server offers it.
                config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
                // The presence goes out after login, carrying the user's status.
                config.setSendPresence(false);
                connection = new XMPPTCPConnection(config);
                connection.addConnectionListener(new ConnectionEventListener(this, connection));
                connection.connect();
            }
            if (!connection.isAuthenticated()) 
            {
                boolean again = sessionStarted;
                connection.login(SessionManager.INSTANCE.getUsername(context),
                        SessionManager.INSTANCE.getDecryptedPassword(context), DeviceInfo.getUdid());
                if (again) 
                {
                    SessionManager2.INSTANCE.resumeSession();
                }
            }
        } 
        catch (Exception e) 
        {
            Log.w(TAG, "connect(): " + e);
        }
    }

    /**
     * Smack's own reconnection stops for the connection, and it is closed.
     */
    public void disconnect() 
    {
        if (connection != null) 
        {
            config.setReconnectionAllowed(false);
            new DisconnectTask(this, connection).run();
        }
    }

    public VoxoxChatManager getChatManager() 
    {
        return chatManager;
    }

    /**
     * Per stream, before login. Everything here may run again on the same connection. An old
     * connection that Smack's reconnection was opening when it was replaced is closed, so that it
     * does not log in beside the new one.
     */
    void configureConnection(XMPPTCPConnection connection) 
    {
        if (connection != this.connection) 
        {
            new DisconnectTask(this, connection).run();
            return;
        }
        if (chatManager == null) 
        {
            chatManager = new VoxoxChatManager(ChatManager.getInstanceFor(connection));
        } 
        else 
        {
            // the chats of the last connection are closed; their listeners stay for the new ones
            chatManager.destroy();
            chatManager.setChatManager(ChatManager.getInstanceFor(connection));
        }
        connection.addPacketListener(presenceListener, new PacketTypeFilter(Presence.class));
    }

    /**
     * Once, at the first login: the session gets this manager, and the own avatar is cached.
     */
    boolean startSession() 
    {
        SessionManager2.INSTANCE.setXmppManager(this);
        PresenceHelper.PresenceProbeSender.requestVCard(context, connection, getOwnJid());
        return true;
    }

    /**
     * After every login, since the server keeps both per stream: carbons on, and the presence.
     */
    void announce() 
    {
        try 
        {
            CarbonManager.getInstanceFor(connection).sendCarbonsEnabled(true);
        } 
        catch (SmackException.NotConnectedException e) 
        {
            Log.w(TAG, "announce(): " + e);
        }
        sendPacket(buildPresence());
    }

    private Presence buildPresence() 
    {
        String userMessage = SessionManager.INSTANCE.getUserMessage(context);
        Presence presence = new Presence(Presence.Type.available);
        if (userMessage.equals(context.getString(R.string.info_user_msg_away))) 
        {
            presence.setMode(Presence.Mode.away);
        } 
        else if (userMessage.equals(context.getString(R.string.info_user_msg_busy))
                || userMessage.equals(context.getString(R.string.info_user_msg_dnd))) 
        {
            presence.setMode(Presence.Mode.dnd);
        } 
        else 
        {
            presence.setMode(Presence.Mode.available);
        }
        presence.setStatus(SessionManager.INSTANCE.getUserStatus(context));
        return presence;
    }

    public void sendMessage(Message message) 
    {
        sendPacket(message);
    }

    public void sendPacket(Packet packet) 
    {
        if (connection != null) 
        {
            try 
            {
                connection.sendPacket(packet);
            } 
            catch (SmackException.NotConnectedException e) 
            {
                Log.w(TAG, "sendPacket(): not connected");
            }
        }
    }

    /**
     * A state goes to the peer only when it differs from the one recorded for the chat.
     */
    public void sendChatState(VoxoxChat chat, ChatState state) 
    {
        if (connection != null && connection.isAuthenticated() && state != chatStates.get(chat)) 
        {
            Message message = new Message(chat.getChat().getParticipant(), Message.Type.chat);
            message.setThread(chat.getChat().getThreadID());
            message.addExtension(new ChatStateExtension(state));
            sendPacket(message);
            setChatState(chat, state);
        }
    }

    public void setChatState(VoxoxChat chat, ChatState state) 
    {
        chatStates.put(chat, state);
    }

    /**
     * Group conversations go through the REST API and push; no XMPP room is joined.
     */
    public void markRoomJoined() 
    {
        Log.d(TAG, "markRoomJoined(): group chat is not carried over XMPP");
    }

    public Bitmap getProfileImage() 
    {
        return VCardHelper.loadAvatar(context, getOwnJid());
    }

    /**
     * Cached at once; the vCard on the server is updated in the background.
     */
    public void setProfileImage(Bitmap image) 
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 80, out);
        final byte[] bytes = out.toByteArray();
        VCard cached = new VCard();
        cached.setAvatar(bytes, "image/jpeg");
        VCardHelper.save(context, cached, getOwnJid());

        new Thread(new Runnable() 
        {
            @Override
            public void run() 
            {
                try 
                {
                    VCard vCard = new VCard();
                    vCard.load(connection);
                    vCard.setAvatar(bytes, "image/jpeg");
                    vCard.save(connection);
                } 
                catch (Exception e) 
                {
                    Log.w(TAG, "setProfileImage(): vCard not saved: " + e);
                }
            }
        }, "VCardSave").start();
    }

    private String getOwnJid() 
    {
        return XmppStringUtils.completeJidFrom(SessionManager.INSTANCE.getUsername(context), ApiConfig.getServiceDomain());
    }

    /**
     * A peer's presence is stored with its contact, and its vCard fetched when it comes online, on
     * a thread of its own: Smack's listener thread would wait for the reply.
     */
    private class PresenceListener implements PacketListener 
    {
        @Override
        public void processPacket(Packet packet) 
        {
            Presence presence = (Presence) packet;
            String from = presence.getFrom();
            if (from == null || XmppStringUtils.parseBareJid(from).equalsIgnoreCase(getOwnJid())
                    || (presence.getType() != Presence.Type.available && presence.getType() != Presence.Type.unavailable)) 
            {
                return;
            }
            XmppContact contact = new XmppContact(from);
            contact.updatePresence(presence);
            DatabaseManager.INSTANCE.updatePresence(contact);
            if (presence.isAvailable()) 
            {
                final String jid = contact.getBareJid();
                new Thread(new Runnable() 
                {
                    @Override
                    public void run() 
                    {
                        PresenceHelper.PresenceProbeSender.requestVCard(context, connection, jid);
                    }
                }, "VCardLoad").start();
            }
        }
    }
}
