package com.dradefen.cougard.message.provider;

import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses a text-only extension such as {@code <messageid xmlns="urn:xmpp:property">1024</messageid>}
 * into a StandardExtensionElement whose getText() is the element's text ("" when empty).
 */
public class PlainTextElementProvider extends ExtensionElementProvider<StandardExtensionElement> {

    @Override
    public StandardExtensionElement parse(XmlPullParser parser, int initialDepth) throws Exception {
        String name = parser.getName();
        String namespace = parser.getNamespace();
        String text = PacketParserUtils.parseElementText(parser);
        return StandardExtensionElement.builder(name, namespace).setText(text).build();
    }
}
