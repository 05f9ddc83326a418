/*
 * Writes a stanza from a caller-given element name: toXML emits the name, Packet's common
 * attributes, each set attribute, then the extensions, and closes the element.
 */
package com.belrorix.voxox.xmpp;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * A stanza built from its element name and attributes, for the stanzas Smack has no type for
 * (Presence.Type has no "probe").
 */
public class CustomPacket extends Packet 
{

    private final String element;

    /**
     * LinkedHashMap keeps attributes in the order first set; setting a name again replaces its
     * value in place, so no attribute is written twice.
     */
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();

    public CustomPacket(String element) 
    {
        this.element = element;
    }

    public void setAttribute(String name, String value) 
    {
        attributes.put(name, value);
    }

    @Override
    public CharSequence toXML() 
    {
        XmlStringBuilder xml = new XmlStringBuilder();
        xml.halfOpenElement(element);
        addCommonAttributes(xml);
        for (Map.Entry<String, String> attribute : attributes.entrySet()) 
        {
            xml.attribute(attribute.getKey(), attribute.getValue());
        }
        xml.rightAngelBracket();
        xml.append(getExtensionsXML());
        xml.closeElement(element);
        return xml;
    }
}
