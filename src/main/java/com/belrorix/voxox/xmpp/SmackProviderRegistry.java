/*
 * Registers parsers with Smack's global ProviderManager, each keyed by an element name plus a
 * namespace, so that incoming IQs and packet extensions with those keys are parsed into typed
 * objects. registerProviders must run before stanzas with these keys arrive, or they are not
 * parsed by these providers. Two registrations look up their class by name at run time. If that
 * class is absent, only that one key is skipped and the remaining registrations still run.
 */
package com.belrorix.voxox.xmpp;

import android.util.Log;

import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.privacy.provider.PrivacyProvider;

/**
 * Registers the IQ and extension providers with the Smack ProviderManager.
 */
public final class SmackProviderRegistry 
{

    /**
     * Keeps no state of its own. Calling it again registers the same keys with fresh provider
     * instances, each replacing the earlier entry for its key.
     */
    public static void registerProviders() 
    {
        ProviderManager.addIQProvider("query", "jabber:iq:private", new org.jivesoftware.smackx.iqprivate.PrivateDataManager.PrivateDataIQProvider());
        try 
        {
            // The provider is given as a Class found by name rather than as an instance. A missing
            // class throws ClassNotFoundException, which leaves only jabber:iq:time unregistered.
            ProviderManager.addIQProvider("query", "jabber:iq:time", Class.forName("org.jivesoftware.smackx.time.packet.Time"));
        } 
        catch (ClassNotFoundException e) 
        {
            e.printStackTrace();
            Log.w("TestClient", "Can't load class for org.jivesoftware.smackx.time.packet.Time");
        }
        // Keys combine element and namespace, so the element x is registered here and below under
        // several namespaces without one entry replacing another.
        ProviderManager.addExtensionProvider("x", "jabber:x:roster", new org.jivesoftware.a.w.b.a_2());
        ProviderManager.addExtensionProvider("x", "jabber:x:event", new org.jivesoftware.smackx.xevent.provider.MessageEventProvider());
        // Each chat-state element (active, composing, paused, inactive, gone) gets its own key
        // under the same namespace and its own instance of the same provider class.
        ProviderManager.addExtensionProvider("active", "http://jabber.org/protocol/chatstates", new org.jivesoftware.smackx.chatstates.packet.ChatStateExtension.Provider());
        ProviderManager.addExtensionProvider("composing", "http://jabber.org/protocol/chatstates", new org.jivesoftware.smackx.chatstates.packet.ChatStateExtension.Provider());
        ProviderManager.addExtensionProvider("paused", "http://jabber.org/protocol/chatstates", new org.jivesoftware.smackx.chatstates.packet.ChatStateExtension.Provider());
        ProviderManager.addExtensionProvider("inactive", "http://jabber.org/protocol/chatstates", new org.jivesoftware.smackx.chatstates.packet.ChatStateExtension.Provider());
        ProviderManager.addExtensionProvider("gone", "http://jabber.org/protocol/chatstates", new org.jivesoftware.smackx.chatstates.packet.ChatStateExtension.Provider());
        ProviderManager.addExtensionProvider("request", "urn:xmpp:receipts", new org.jivesoftware.smackx.receipts.DeliveryReceiptRequest.Provider());
        // The element received appears under both urn:xmpp:receipts and urn:xmpp:carbons:2. The
        // different namespaces keep the two entries apart.
        ProviderManager.addExtensionProvider("received", "urn:xmpp:receipts", new org.jivesoftware.smackx.receipts.DeliveryReceipt.Provider());
        ProviderManager.addExtensionProvider("displayed", "urn:xmpp:receipts", new org.jivesoftware.a.n.e.a_2());
        ProviderManager.addExtensionProvider("forwarded", "urn:xmpp:forward:0", new org.jivesoftware.smackx.forward.provider.ForwardedProvider());
        ProviderManager.addExtensionProvider("received", "urn:xmpp:carbons:2", new org.jivesoftware.smackx.carbons.provider.CarbonManagerProvider());
        // Sent and received carbons use the same provider class, with a separate instance for
        // each.
        ProviderManager.addExtensionProvider("sent", "urn:xmpp:carbons:2", new org.jivesoftware.smackx.carbons.provider.CarbonManagerProvider());
        ProviderManager.addExtensionProvider("html", "http://jabber.org/protocol/xhtml-im", new org.jivesoftware.smackx.xhtmlim.provider.XHTMLExtensionProvider());
        ProviderManager.addExtensionProvider("x", "jabber:x:conference", new org.jivesoftware.smackx.muc.packet.GroupChatInvitation.Provider());
        ProviderManager.addIQProvider("query", "http://jabber.org/protocol/disco#items", new org.jivesoftware.smackx.disco.provider.DiscoverItemsProvider());
        ProviderManager.addIQProvider("query", "http://jabber.org/protocol/disco#info", new org.jivesoftware.smackx.disco.provider.DiscoverInfoProvider());
        ProviderManager.addExtensionProvider("x", "jabber:x:data", new org.jivesoftware.smackx.xdata.provider.DataFormProvider());
        ProviderManager.addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new org.jivesoftware.smackx.muc.provider.MUCUserProvider());
        ProviderManager.addIQProvider("query", "http://jabber.org/protocol/muc#admin", new org.jivesoftware.smackx.muc.provider.MUCAdminProvider());
        ProviderManager.addIQProvider("query", "http://jabber.org/protocol/muc#owner", new org.jivesoftware.smackx.muc.provider.MUCOwnerProvider());
        ProviderManager.addExtensionProvider("x", "jabber:x:delay", new org.jivesoftware.smackx.delay.provider.DelayInformationProvider());
        try 
        {
            // Uses the same lookup by name as jabber:iq:time, but a failure here is only printed,
            // with no log entry.
            ProviderManager.addIQProvider("query", "jabber:iq:version", Class.forName("org.jivesoftware.smackx.iqversion.packet.Version"));
        } 
        catch (ClassNotFoundException e) 
        {
            e.printStackTrace();
        }
        ProviderManager.addIQProvider("vCard", "vcard-temp", new org.jivesoftware.smackx.vcardtemp.provider.VCardProvider());
        ProviderManager.addIQProvider("offline", "http://jabber.org/protocol/offline", new org.jivesoftware.smackx.offline.packet.OfflineMessageRequest.Provider());
        // offline is registered twice under one namespace, once as an IQ provider and once as an
        // extension provider. The two registries are separate, so neither entry replaces the
        // other.
        ProviderManager.addExtensionProvider("offline", "http://jabber.org/protocol/offline", new org.jivesoftware.smackx.offline.packet.OfflineMessageInfo.Provider());
        ProviderManager.addIQProvider("query", "jabber:iq:last", new org.jivesoftware.smackx.iqlast.packet.LastActivity.Provider());
        ProviderManager.addIQProvider("query", "jabber:iq:search", new org.jivesoftware.smackx.search.UserSearch.Provider());
        ProviderManager.addIQProvider("sharedgroup", "http://www.jivesoftware.org/protocol/sharedgroup", new org.jivesoftware.smackx.sharedgroups.packet.SharedGroupsInfo.Provider());
        ProviderManager.addExtensionProvider("addresses", "http://jabber.org/protocol/address", new org.jivesoftware.smackx.address.provider.MultipleAddressesProvider());
        ProviderManager.addIQProvider("si", "http://jabber.org/protocol/si", new org.jivesoftware.smackx.si.provider.StreamInitiationProvider());

        ProviderManager.addIQProvider("query", "jabber:iq:privacy", new PrivacyProvider());
        ProviderManager.addIQProvider("command", "http://jabber.org/protocol/commands", new org.jivesoftware.smackx.commands.provider.AdHocCommandDataProvider());
        // The five command error elements each map to their own provider class under the commands
        // namespace, alongside the command IQ registered above.
        ProviderManager.addExtensionProvider("malformed-action", "http://jabber.org/protocol/commands", new org.jivesoftware.smackx.commands.provider.AdHocCommandDataProvider.MalformedActionError());
        ProviderManager.addExtensionProvider("bad-locale", "http://jabber.org/protocol/commands", new org.jivesoftware.smackx.commands.provider.AdHocCommandDataProvider.BadLocaleError());
        ProviderManager.addExtensionProvider("bad-payload", "http://jabber.org/protocol/commands", new org.jivesoftware.smackx.commands.provider.AdHocCommandDataProvider.BadPayloadError());
        ProviderManager.addExtensionProvider("bad-sessionid", "http://jabber.org/protocol/commands", new org.jivesoftware.smackx.commands.provider.AdHocCommandDataProvider.BadSessionIDError());
        ProviderManager.addExtensionProvider("session-expired", "http://jabber.org/protocol/commands", new org.jivesoftware.smackx.commands.provider.AdHocCommandDataProvider.SessionExpiredError());
        // disco#info and jabber:x:data were already registered above. A repeated key replaces the
        // earlier entry, so these two lines leave the same provider types in place with new
        // instances.
        ProviderManager.addIQProvider("query", "http://jabber.org/protocol/disco#info", new org.jivesoftware.smackx.disco.provider.DiscoverInfoProvider());
        ProviderManager.addExtensionProvider("x", "jabber:x:data", new org.jivesoftware.smackx.xdata.provider.DataFormProvider());

    }


}
