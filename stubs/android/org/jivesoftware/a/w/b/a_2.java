// Stand-in for Smack's roster exchange provider (jabber:x:roster, XEP-0093), absent from Smack 4.0.7:
// parses the <x/> element into a DefaultPacketExtension holding one jid -> name value per item.
package org.jivesoftware.a.w.b;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class a_2 implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        DefaultPacketExtension extension = new DefaultPacketExtension(parser.getName(), parser.getNamespace());
        int depth = parser.getDepth();
        int event = parser.next();
        while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                String name = parser.getAttributeValue("", "name");
                extension.setValue(parser.getAttributeValue("", "jid"), name == null ? "" : name);
            }
            event = parser.next();
        }
        return extension;
    }
}
