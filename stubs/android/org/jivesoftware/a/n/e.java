// Stand-in for the app's own read receipt, kept in Smack's receipts package under this name: a
// <displayed xmlns="urn:xmpp:receipts" id="..."/> extension and its provider (no served Smack has it).
package org.jivesoftware.a.n;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.xmlpull.v1.XmlPullParser;

public class e implements PacketExtension {

    public static final String ELEMENT = "displayed";
    public static final String NAMESPACE = "urn:xmpp:receipts";

    private final String id;

    public e(String id) {
        this.id = id;
    }

    // the id of the message that was displayed
    public String getId() {
        return id;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public CharSequence toXML() {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.optAttribute("id", id);
        xml.closeEmptyElement();
        return xml;
    }

    public static class a_2 implements PacketExtensionProvider {
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            return new e(parser.getAttributeValue("", "id"));
        }
    }
}
