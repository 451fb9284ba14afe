package com.dradefen.cougard.message.provider;

import com.dradefen.cougard.message.MessageService;
import com.dradefen.cougard.message.packet.HistoryMessageItems;

import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.parsing.StandardExtensionElementProvider;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the archive answer to a history request: the other user's uid in "with" and one
 * {@code <x>} per message, oldest first, with the children described in LastMessageIQProvider.
 * <pre>
 * &lt;history xmlns="urn:xmpp:archive" with="34"&gt;
 *   &lt;x&gt;&lt;messageid&gt;1024&lt;/messageid&gt;&lt;sender&gt;34&lt;/sender&gt;&lt;receiver&gt;12&lt;/receiver&gt;&lt;body&gt;hi&lt;/body&gt;&lt;time&gt;2024-05-01 10:00:00&lt;/time&gt;&lt;ext-info&gt;&lt;msg_type&gt;1&lt;/msg_type&gt;&lt;/ext-info&gt;&lt;/x&gt;
 * &lt;/history&gt;
 * </pre>
 */
public class HistoryMessageIQProvider extends IQProvider<HistoryMessageItems> {

    private static final String ATTR_WITH = "with";

    @Override
    public HistoryMessageItems parse(XmlPullParser parser, int initialDepth) throws Exception {
        StandardExtensionElement element = StandardExtensionElementProvider.INSTANCE.parse(parser, initialDepth);
        HistoryMessageItems items = new HistoryMessageItems(MessageService.TAG_HISTORY, MessageService.XMLNS_ARCHIVE);
        items.setWith(element.getAttributeValue(ATTR_WITH));
        for (StandardExtensionElement node : LastMessageIQProvider.children(element, MessageService.TAG_X)) {
            items.addLastMessage(LastMessageIQProvider.parseMessage(node));
        }
        return items;
    }
}
