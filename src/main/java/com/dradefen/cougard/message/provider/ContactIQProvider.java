/*
 * Turns a contact answer into ContactItems by first reading the whole element into a generic tree,
 * then building one Friend from each friend child. The helpers in LastMessageIQProvider pick the
 * children, parse the numbers and parse the nested last message. As a result, every malformed or
 * missing number becomes 0, and one bad friend entry is skipped without failing the whole answer.
 */
package com.dradefen.cougard.message.provider;

import com.dradefen.cougard.bean.Friend;
import com.dradefen.cougard.message.MessageService;
import com.dradefen.cougard.message.packet.ContactItems;
import com.dradefen.cougard.tool.CommonUtil;

import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.parsing.StandardExtensionElementProvider;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the answer to a contact page request: one {@code <friend>} per contact. active is the
 * Friend.Status value (1 active, 0 temporary, 2 wink), unread the number of unread messages, and
 * lastmsg holds the last message with the children described in LastMessageIQProvider. Only
 * userid is required.
 * <pre>
 * &lt;contact xmlns="urn:xmpp:friendship"&gt;
 *   &lt;friend&gt;
 *     &lt;userid&gt;34&lt;/userid&gt;
 *     &lt;nickname&gt;Ann&lt;/nickname&gt;
 *     &lt;headimg&gt;avatar/34.jpg&lt;/headimg&gt;
 *     &lt;gender&gt;2&lt;/gender&gt;
 *     &lt;vip_status&gt;0&lt;/vip_status&gt;
 *     &lt;active&gt;1&lt;/active&gt;
 *     &lt;match_time&gt;2024-05-01 09:00:00&lt;/match_time&gt;
 *     &lt;unread&gt;2&lt;/unread&gt;
 *     &lt;lastmsg&gt;&lt;messageid&gt;1024&lt;/messageid&gt;&lt;sender&gt;34&lt;/sender&gt;&lt;receiver&gt;12&lt;/receiver&gt;&lt;body&gt;hi&lt;/body&gt;&lt;time&gt;2024-05-01 10:00:00&lt;/time&gt;&lt;ext-info&gt;&lt;msg_type&gt;1&lt;/msg_type&gt;&lt;/ext-info&gt;&lt;/lastmsg&gt;
 *   &lt;/friend&gt;
 * &lt;/contact&gt;
 * </pre>
 */
public class ContactIQProvider extends IQProvider<ContactItems> {

    private static final String TAG_NICKNAME = "nickname";
    private static final String TAG_HEADIMG = "headimg";
    private static final String TAG_GENDER = "gender";
    private static final String TAG_VIP_STATUS = "vip_status";
    private static final String TAG_ACTIVE = "active";
    private static final String TAG_MATCH_TIME = "match_time";

    @Override
    public ContactItems parse(XmlPullParser parser, int initialDepth) throws Exception {
        // Reads the entire element into a tree, so every lookup below works on that tree instead
        // of on the parser.
        StandardExtensionElement element = StandardExtensionElementProvider.INSTANCE.parse(parser, initialDepth);
        ContactItems items = new ContactItems(MessageService.TAG_CONTACT, MessageService.XMLNS_FRIENDSHIP);
        // Only children named friend are visited, in document order; a contact with no children
        // gives an empty ContactItems.
        for (StandardExtensionElement node : LastMessageIQProvider.children(element, MessageService.TAG_FRIEND)) {
            String uid = CommonUtil.getTextFromChildElementByTag(node, MessageService.TAG_USERID);
            // A friend without userid is skipped, while the other friends in the same answer are
            // still added.
            if (CommonUtil.empty(uid)) {
                continue;
            }
            // Gender goes through parseInt, so for example a missing gender becomes 0, while
            // nickname and headimg keep the text found.
            Friend friend = new Friend(uid,
                    CommonUtil.getTextFromChildElementByTag(node, TAG_NICKNAME),
                    CommonUtil.getTextFromChildElementByTag(node, TAG_HEADIMG),
                    LastMessageIQProvider.parseInt(CommonUtil.getTextFromChildElementByTag(node, TAG_GENDER)));
            friend.setVipStatus(LastMessageIQProvider.parseInt(CommonUtil.getTextFromChildElementByTag(node, TAG_VIP_STATUS)));
            // A missing or malformed active tag passes 0 to Friend.Status.valueOf.
            friend.setStatus(Friend.Status.valueOf(LastMessageIQProvider.parseInt(CommonUtil.getTextFromChildElementByTag(node, TAG_ACTIVE))));
            // The match time is kept as raw text and is not parsed here.
            friend.setMatchTime(CommonUtil.getTextFromChildElementByTag(node, TAG_MATCH_TIME));
            // For example, an unread tag of 2 gives 2, and an absent tag gives 0.
            friend.setUnreadNumber(LastMessageIQProvider.parseInt(CommonUtil.getTextFromChildElementByTag(node, MessageService.TAG_UNREAD)));
            // When lastmsg is absent, no last message is set here.
            StandardExtensionElement lastMessage = node.getFirstElement(MessageService.TAG_LAST_MSG);
            if (lastMessage != null) {
                friend.setLastMessage(LastMessageIQProvider.parseMessage(lastMessage));
            }
            items.addFriend(friend);
        }
        return items;
    }
}
