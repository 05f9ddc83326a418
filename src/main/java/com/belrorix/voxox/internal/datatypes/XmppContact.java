/*
 * Mutable roster entry for an XMPP contact: jid, display name, groups, an integer presence code
 * and a status message. When ApiConfig reports the connection as not enabled, the constructor
 * moves the jid onto the service domain. updatePresence converts a Smack Presence into the code
 * used by getPresenceType and toString. Equality and hashing use only the bare JID, so entries
 * that differ in resource, name or presence are equal and collide in hash-based collections.
 */
package com.belrorix.voxox.internal.datatypes;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Presence;
import org.jxmpp.util.XmppStringUtils;

import com.belrorix.voxox.utils.config.ApiConfig;

public class XmppContact {
    
    private ArrayList<String> groups;
    
    private int presenceType;
    private String statusMessage;
    
    private String name;
    private String jid;
    private ArrayList<String> resources;
    public XmppContact(String jid) {
        // Creates a contact with no name, presence code 0 (offline), no status message and an
        // empty group list.
        this(jid, null, 0,  null, new ArrayList<String>());
    }
    public XmppContact(String jid, String name, int presenceType, String statusMessage, ArrayList<String> groups) {
        this.jid = jid;
        // The local part and resource are kept and the domain is replaced by
        // ApiConfig.getServiceDomain, so the bare JID used by equals changes too.
        if (!ApiConfig.isConnectionEnabled()) {
            // rebuilds the JID with the service domain, keeping its local part and resource
            this.jid = XmppStringUtils.completeJidFrom(XmppStringUtils.parseLocalpart(jid), ApiConfig.getServiceDomain(), XmppStringUtils.parseResource(jid));
        }
        this.name = name;
        this.statusMessage = null;
        this.groups = groups;
        this.presenceType = presenceType;
        this.statusMessage = statusMessage;
        resources = new ArrayList<String>();
    }

    public String getBareJid() {
        // Strips any resource, so user@domain/phone gives user@domain.
        return XmppStringUtils.parseBareJid(jid);
    }
    
    public String getStatusMessage() {
        return statusMessage;
    }
    
    public String getName() {
        return name;
    }
    
    public int getPresenceType() {
        return presenceType;
    }
    
    // presence codes: 0 offline, 1 available, 2 do not disturb, 3 extended away, 4 away
    public void updatePresence(Presence packet) {
        // A null packet resets the code to offline but leaves the previous status message in
        // place.
        if(packet == null) {
            presenceType = 0;
        } else {
            if(packet.getType() == Presence.Type.available) {
                // Available with mode away gives 4, dnd gives 2, xa gives 3; any other mode,
                // including none, gives 1.
                Presence.Mode mode = packet.getMode();
                if(mode == Presence.Mode.away)
                    presenceType = 4;
                else if(mode == Presence.Mode.dnd)
                    presenceType = 2;
                else if(mode == Presence.Mode.xa) 
                    presenceType = 3;
                else
                    presenceType = 1;            
            } else {
                presenceType = 0;
            }
            // The status text is taken from every non-null packet, unavailable ones included.
            statusMessage = packet.getStatus();
        }
    }
    
    @Override
    public boolean equals(Object item) {
        if (item instanceof XmppContact) {
            if (item == this) {
                return true;
            }
            return ((XmppContact)item).getBareJid().equals(this.getBareJid());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getBareJid().hashCode();
    }
    
    @Override
    public String toString() {
        // Only code 1 prints as "available"; codes 0, 2, 3 and 4 all print as "unavailable".
        return "XMPP Contact { " +
                "{user name : "+ getName() +"} " +
                "{JID : " + getBareJid()+"/["+resources+"]"+ "} " +
                "{status : "+ ((getPresenceType() == 1) ? "available" :"unavailable") +"} " +
                "} " +
                "{status message : "+ getStatusMessage() +"} " +
                "} ";
    }
}
