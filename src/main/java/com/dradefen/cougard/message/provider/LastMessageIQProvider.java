package com.dradefen.cougard.message.provider;

import com.dradefen.cougard.bean.ChatMessage;
import com.dradefen.cougard.message.MessageService;
import com.dradefen.cougard.message.MessageUtils;
import com.dradefen.cougard.message.packet.LastMessageItems;
import com.dradefen.cougard.tool.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.parsing.StandardExtensionElementProvider;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the last-messages answer: one {@code <x>} per message, in the order given.
 * <pre>
 * &lt;lastmsg xmlns="urn:xmpp:friendship"&gt;
 *   &lt;x&gt;
 *     &lt;messageid&gt;1024&lt;/messageid&gt;
 *     &lt;sender&gt;12&lt;/sender&gt;
 *     &lt;receiver&gt;34&lt;/receiver&gt;
 *     &lt;body&gt;hello&lt;/body&gt;
 *     &lt;time&gt;2024-05-01 10:00:00&lt;/time&gt;
 *     &lt;ext-info&gt;&lt;msg_type&gt;1&lt;/msg_type&gt;...&lt;/ext-info&gt;
 *   &lt;/x&gt;
 * &lt;/lastmsg&gt;
 * </pre>
 * The same message children are used by the history and contact answers. Every child is optional;
 * ext-info holds msg_type and the ChatExtend tags (voice_length, width, height, latitude,
 * longitude, address). Time is "yyyy-MM-dd HH:mm:ss".
 */
public class LastMessageIQProvider extends IQProvider<LastMessageItems> {

    private static final String TAG_SENDER = "sender";
    private static final String TAG_RECEIVER = "receiver";
    private static final String TAG_BODY = "body";
    private static final String TAG_TIME = "time";

    @Override
    public LastMessageItems parse(XmlPullParser parser, int initialDepth) throws Exception {
        StandardExtensionElement element = StandardExtensionElementProvider.INSTANCE.parse(parser, initialDepth);
        LastMessageItems items = new LastMessageItems(MessageService.TAG_LAST_MSG, MessageService.XMLNS_FRIENDSHIP);
        for (StandardExtensionElement node : children(element, MessageService.TAG_X)) {
            items.addLastMessage(parseMessage(node));
        }
        return items;
    }

    static ChatMessage parseMessage(StandardExtensionElement node) {
        ChatMessage message = new ChatMessage();
        message.setId(parseInt(CommonUtil.getTextFromChildElementByTag(node, MessageService.TAG_MESSAGE_ID)));
        message.setSender(CommonUtil.getTextFromChildElementByTag(node, TAG_SENDER));
        message.setReceiver(CommonUtil.getTextFromChildElementByTag(node, TAG_RECEIVER));
        message.setMessage(CommonUtil.getTextFromChildElementByTag(node, TAG_BODY));
        message.setTime(CommonUtil.getTextFromChildElementByTag(node, TAG_TIME));
        StandardExtensionElement extInfo = node.getFirstElement(MessageService.TAG_EXT_INFO);
        if (extInfo != null) {
            MessageUtils.parseMessageExtended(message, extInfo);
        }
        return message;
    }

    /**
     * The children of element with this name, in order; empty when it has none (Smack's
     * getElements(name) gives null for an element without children).
     */
    static List<StandardExtensionElement> children(StandardExtensionElement element, String name) {
        List<StandardExtensionElement> children = new ArrayList<>();
        for (StandardExtensionElement child : element.getElements()) {
            if (child.getElementName().equals(name)) {
                children.add(child);
            }
        }
        return children;
    }

    /**
     * 0 for a missing or malformed number.
     */
    static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
