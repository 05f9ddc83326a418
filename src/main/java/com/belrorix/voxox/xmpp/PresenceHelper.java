package com.belrorix.voxox.xmpp;

import android.content.Context;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jxmpp.util.XmppStringUtils;

public class PresenceHelper 
{
	public static class PresenceProbeSender 
	{

    public static void sendPresenceProbe(XMPPConnection connection, String oppositeJid) throws SmackException.NotConnectedException 
    {

	        CustomPacket presence = new CustomPacket("presence");
	        // The probe is sent to the jid after parseBareJid, not to the jid as passed.
	        presence.setTo(XmppStringUtils.parseBareJid(oppositeJid));
	        presence.setAttribute("type", "probe");
	        connection.sendPacket(presence);
    }


    public static void requestVCard(Context context, XMPPConnection connection, String oppositeJid) 
    {
        VCard req = new VCard();
        try 
        {
            // The single & evaluates both checks every time.
            if (connection.isAuthenticated() & connection.isConnected()) 
            {
                req.load(connection, oppositeJid);
                // The cache is written only when req.load returns without throwing. Any caught
                // exception leaves the existing cache file untouched.
                VCardHelper.save(context, req, oppositeJid);
            }
        } 
        catch (XMPPException e) 
        {
            e.printStackTrace();
        } 
        catch (SmackException.NoResponseException e) 
        {
            e.printStackTrace();
        } 
        catch (SmackException.NotConnectedException e) 
        {
            e.printStackTrace();
        }
    }
}
}
