package com.belrorix.voxox.xmpp;

import android.util.Log;

import org.jivesoftware.smack.provider.PrivacyProvider;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * Registers the IQ and extension providers with the Smack ProviderManager.
 */
public final class SmackProviderRegistry 
{

    /**
     * ProviderManager is a static registry keyed by element name plus namespace. A later
     * registration for the same pair replaces the earlier one, so order matters when a pair
     * repeats.
     */
    public static void registerProviders() 
    {
        ProviderManager.addIQProvider("query", "jabber:iq:private", new org.jivesoftware.a.j.a_2.a_3());
        try 
        {
            // Loaded by class name, so a missing class only skips this provider and the remaining
            // registrations still run.
            ProviderManager.addIQProvider("query", "jabber:iq:time", Class.forName("org.jivesoftware.a.r.a.a"));
        } 
        catch (ClassNotFoundException e) 
        {
            e.printStackTrace();
            Log.w("TestClient", "Can't load class for org.jivesoftware.smackx.time.packet.Time");
        }
        ProviderManager.addExtensionProvider("x", "jabber:x:roster", new org.jivesoftware.a.w.b.a_2());
        ProviderManager.addExtensionProvider("x", "jabber:x:event", new org.jivesoftware.a.u.b.a_2());
        ProviderManager.addExtensionProvider("active", "http://jabber.org/protocol/chatstates", new org.jivesoftware.a.d.a.a_2.a_3());
        // All five chat-state elements share the same provider class.
        ProviderManager.addExtensionProvider("composing", "http://jabber.org/protocol/chatstates", new org.jivesoftware.a.d.a.a_2.a_3());
        ProviderManager.addExtensionProvider("paused", "http://jabber.org/protocol/chatstates", new org.jivesoftware.a.d.a.a_2.a_3());
        ProviderManager.addExtensionProvider("inactive", "http://jabber.org/protocol/chatstates", new org.jivesoftware.a.d.a.a_2.a_3());
        ProviderManager.addExtensionProvider("gone", "http://jabber.org/protocol/chatstates", new org.jivesoftware.a.d.a.a_2.a_3());
        // Each receipt element in urn:xmpp:receipts has its own provider class.
        ProviderManager.addExtensionProvider("request", "urn:xmpp:receipts", new org.jivesoftware.a.n.d.a_2());
        ProviderManager.addExtensionProvider("received", "urn:xmpp:receipts", new org.jivesoftware.a.n.a_2.a_3());
        ProviderManager.addExtensionProvider("displayed", "urn:xmpp:receipts", new org.jivesoftware.a.n.e.a_2());
        // XEP-0280 carbons wrap the copied message in a forward:0 element. Carbon handling in
        // VoxoxChatManager therefore needs this provider and the two carbons:2 ones.
        ProviderManager.addExtensionProvider("forwarded", "urn:xmpp:forward:0", new org.jivesoftware.a.h.a.a_2());
        // "received" appears twice in this method, once for urn:xmpp:receipts and once here. The
        // keys differ by namespace, so neither registration replaces the other.
        ProviderManager.addExtensionProvider("received", "urn:xmpp:carbons:2", new org.jivesoftware.a.c.a_2.b_2());
        ProviderManager.addExtensionProvider("sent", "urn:xmpp:carbons:2", new org.jivesoftware.a.c.a_2.b_2());
        ProviderManager.addExtensionProvider("html", "http://jabber.org/protocol/xhtml-im", new org.jivesoftware.a.v.b.a_2());
        ProviderManager.addExtensionProvider("x", "jabber:x:conference", new org.jivesoftware.a.l.a.a_2.a_3());
        ProviderManager.addIQProvider("query", "http://jabber.org/protocol/disco#items", new org.jivesoftware.a.g.b.b_2());
        ProviderManager.addIQProvider("query", "http://jabber.org/protocol/disco#info", new org.jivesoftware.a.g.b.a_2());
        ProviderManager.addExtensionProvider("x", "jabber:x:data", new org.jivesoftware.a.t.b.a_2());
        ProviderManager.addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new org.jivesoftware.a.l.b.c());
        ProviderManager.addIQProvider("query", "http://jabber.org/protocol/muc#admin", new org.jivesoftware.a.l.b.a_2());
        ProviderManager.addIQProvider("query", "http://jabber.org/protocol/muc#owner", new org.jivesoftware.a.l.b.b_2());
        ProviderManager.addExtensionProvider("x", "jabber:x:delay", new org.jivesoftware.a.f.b.a_2());
        try 
        {
            // A missing class is only printed here, with no log line.
            ProviderManager.addIQProvider("query", "jabber:iq:version", Class.forName("org.jivesoftware.a.k.a.a"));
        } 
        catch (ClassNotFoundException e) 
        {
            e.printStackTrace();
        }
        // The vCard IQ is keyed by the element "vCard", not "query".
        ProviderManager.addIQProvider("vCard", "vcard-temp", new org.jivesoftware.a.s.b.a_2());
        ProviderManager.addIQProvider("offline", "http://jabber.org/protocol/offline", new org.jivesoftware.a.m.a.b_2.b_3());
        ProviderManager.addExtensionProvider("offline", "http://jabber.org/protocol/offline", new org.jivesoftware.a.m.a.a_2.a_3());
        ProviderManager.addIQProvider("query", "jabber:iq:last", new org.jivesoftware.a.i.a.a_2.a_3());
        ProviderManager.addIQProvider("query", "jabber:iq:search", new org.jivesoftware.a.o.c.a_2());
        ProviderManager.addIQProvider("sharedgroup", "http://www.jivesoftware.org/protocol/sharedgroup", new org.jivesoftware.a.p.a.a_2.a_3());
        ProviderManager.addExtensionProvider("addresses", "http://jabber.org/protocol/address", new org.jivesoftware.a.a.b.a_2());
        ProviderManager.addIQProvider("si", "http://jabber.org/protocol/si", new org.jivesoftware.a.q.b.a_2());

        ProviderManager.addIQProvider("query", "jabber:iq:privacy", new PrivacyProvider());
        ProviderManager.addIQProvider("command", "http://jabber.org/protocol/commands", new org.jivesoftware.a.e.b.a_2());
        ProviderManager.addExtensionProvider("malformed-action", "http://jabber.org/protocol/commands", new org.jivesoftware.a.e.b.a_2.d());
        ProviderManager.addExtensionProvider("bad-locale", "http://jabber.org/protocol/commands", new org.jivesoftware.a.e.b.a_2.a_3());
        ProviderManager.addExtensionProvider("bad-payload", "http://jabber.org/protocol/commands", new org.jivesoftware.a.e.b.a_2.b_2());
        ProviderManager.addExtensionProvider("bad-sessionid", "http://jabber.org/protocol/commands", new org.jivesoftware.a.e.b.a_2.c());
        ProviderManager.addExtensionProvider("session-expired", "http://jabber.org/protocol/commands", new org.jivesoftware.a.e.b.a_2.e());
        // This is the same key and provider class as the disco#info registration above. It
        // replaces that entry with a new instance, and the jabber:x:data line below does the same.
        ProviderManager.addIQProvider("query", "http://jabber.org/protocol/disco#info", new org.jivesoftware.a.g.b.a_2());
        ProviderManager.addExtensionProvider("x", "jabber:x:data", new org.jivesoftware.a.t.b.a_2());

    }


}
