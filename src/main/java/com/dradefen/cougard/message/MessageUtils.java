/*
 * Static helpers that turn incoming XMPP messages into ChatMessage records, build and send the
 * app's custom IQ requests (history, contacts, friendship, read marks) and wink messages, and open
 * the chat screen. Each sender gets the shared connection from XmppConnection.getInstance(). Most
 * drop their request when that connection is missing or not ready. sendContactIQ instead queues
 * its IQ through postStanza, for a later sendDelayStanzas flush. An incoming chat message goes
 * through getChatMessage, then the archive store, then a NewMessageEvent on the EventBus, then an
 * optional notification. getAndSaveContact fetches and stores an unknown sender before sending its
 * message down that same path.
 */
package com.dradefen.cougard.message;

import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.dradefen.cougard.CallBack;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.annotation.ChatExtend;
import com.dradefen.cougard.bean.ChatMessage;
import com.dradefen.cougard.bean.Friend;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.bean.Profile;
import com.dradefen.cougard.event.NewMessageEvent;
import com.dradefen.cougard.message.tcp.XMPPSocketConnection;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.ChatActivity;
import com.dradefen.cougard.presentation.activity.HomeActivity;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.DateTimeUtil;
import com.dradefen.cougard.tool.ProfileHelper;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.json.JSONObject;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;

public class MessageUtils {
    private static final String TAG = "MessageUtils";

    /**
     * Sender and receiver are the JID localparts, so a null or domain-only JID gives an empty
     * string. Time starts as the local receive time and is replaced by the DelayInformation stamp
     * when the server attached one, so delayed messages keep their original send time.
     * Integer.valueOf throws NumberFormatException on non-numeric messageid text, and that
     * exception reaches the caller.
     */
    public static ChatMessage getChatMessage(Message message) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setSender(getLocalPart(message.getFrom()));
        chatMessage.setReceiver(getLocalPart(message.getTo()));
        chatMessage.setMessage(message.getBody());
        chatMessage.setTime(DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));

        List<ExtensionElement> extensionElements = message.getExtensions();
        int count = extensionElements.size();
        for (int i = 0; i < count; i++) {
            ExtensionElement ext = extensionElements.get(i);
            String name = ext.getElementName();

            // Only StandardExtensionElement and DelayInformation extensions are read; any other
            // extension type is ignored.
            if (ext instanceof StandardExtensionElement) {
                StandardExtensionElement element = (StandardExtensionElement) ext;
                if (name.equals("ext-info")) {
                    parseMessageExtended(chatMessage, element);
                } else if (name.equals("messageid")) {
                    chatMessage.setId(Integer.valueOf(element.getText()));
                }
            } else if (ext instanceof DelayInformation) {
                DelayInformation delayInformation = (DelayInformation) ext;
                chatMessage.setTime(DateTimeUtil.getFormatTime(delayInformation.getStamp(), DateTimeUtil.stdFullSdf));
            }
        }

        return chatMessage;
    }

    public static void parseMessageExtended(ChatMessage chatMessage, Object element) {
        Field[] fields = chatMessage.getClass().getDeclaredFields();
        for (Field field : fields) {
            ChatExtend chatExtend = field.getAnnotation(ChatExtend.class);
            if (chatExtend != null) {
                String value = null;

                try {
                    if (element instanceof StandardExtensionElement) {
                        StandardExtensionElement element1 = (StandardExtensionElement) element;
                        value = CommonUtil.getTextFromChildElementByTag(element1, chatExtend.tag());
                    } else if (element instanceof HashMap) {
                        HashMap<String, String> vals = (HashMap<String, String>) element;
                        value = vals.get(chatExtend.tag());
                    }
                    // Values that CommonUtil.empty rejects are skipped, leaving the field's
                    // current value in place.
                    if (CommonUtil.empty(value)) continue;

                    switch (chatExtend.type()) {
                        case 1:
                            field.set(chatMessage, value);
                            break;
                        case 2:
                            field.set(chatMessage, Integer.parseInt(value));
                            break;
                        case 5:
                            field.set(chatMessage, Double.parseDouble(value));
                            break;
                    }
                } catch (Exception e) {
                    // Errors are caught per field, so one bad value is logged and the remaining
                    // fields are still filled.
                    Log.e(TAG, "Parse chat message extend info error", e);
                }
            }
        }
    }

    /**
     * Sends a history child in the urn:xmpp:archive namespace with attributes with=contactId and
     * clear=1. An empty contactId returns before anything is built. A missing or unauthenticated
     * connection drops the request without queuing it.
     */
    public static void clearMessageHistory(final String contactId) {
        if (CommonUtil.empty(contactId)) return;
        DefaultExtensionElement element = new DefaultExtensionElement("history", "urn:xmpp:archive");
        IQ.IQChildElementXmlStringBuilder builder = new IQ.IQChildElementXmlStringBuilder(element);
        builder.attribute("with", contactId);
        builder.attribute("clear", "1");
        builder.rightAngleBracket();
        // The anonymous IQ ignores the builder Smack passes in and returns the prebuilt one, so
        // the child element is exactly what was assembled above; the other IQ senders here use the
        // same pattern.
        IQ iq = new IQ("history") {
            @Override
            protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                return builder;
            }
        };
        XMPPSocketConnection connection = XmppConnection.getInstance().getConnection();
        if (connection != null && connection.isAuthenticated()) {
            try {
                Log.i(TAG, "Send clear history IQ: " + iq.toXML());
                connection.sendStanza(iq);
            } catch (Exception e) {
                Log.e(TAG, "Send clear history IQ failed: " + e.getMessage());
            }
        }
    }

    /**
     * Requests one page of 30 contacts. A positive timepoint is sent with num=30. Zero or a
     * negative value asks for a page number instead, e.g. timepoint 0 yields page="1" num="30".
     */
    public static void sendContactIQ(long timepoint) {
        DefaultExtensionElement element = new DefaultExtensionElement("contact", "urn:xmpp:friendship");
        IQ.IQChildElementXmlStringBuilder builder = new IQ.IQChildElementXmlStringBuilder(element);
        Integer pageSize = 30;
        if (timepoint > 0) {
            builder.attribute("timepoint", Long.valueOf(timepoint).toString());
            builder.attribute("num", pageSize.toString());
        } else {
            builder.attribute("page", Integer.valueOf(1).toString());
            builder.attribute("num", pageSize.toString());
        }

        builder.rightAngleBracket();
        IQ iq = new IQ("lastmsg") {
            @Override
            protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                return builder;
            }
        };
        XMPPSocketConnection connection = XmppConnection.getInstance().getConnection();
        if (connection != null && connection.isAuthenticated()) {
            try {
                Log.i(TAG, "Send contact list IQ: " + iq.toXML());
                connection.sendStanza(iq);
            } catch (Exception e) {
                Log.e(TAG, "Send contact list IQ failed: " + e.getMessage());
            }
        } else {
            // Unlike the other senders, an unready connection does not drop this request: the IQ
            // is queued and goes out when sendDelayStanzas finds an authenticated connection.
            XmppConnection.getInstance().postStanza(iq);
        }
    }

    /**
     * Picks a random text from the wink_messages string array and sends it as a normal-type
     * message. The message carries a wink-message extension with the sender's nickname, avatar and
     * that text. From is the profile id's JID and To is the receiver's bare JID, both on
     * XMPP_DOMAIN.
     */
    public static void sendFreeWinkMessage(String receiver) {
        Resources res = CougarDApp.getContext().getResources();
        String[] messages = res.getStringArray(R.array.wink_messages);
        String message = messages[CommonUtil.randomInt(messages.length - 1)];
        Message msg = new Message();
        // If building fails, the error is logged and nothing is sent.
        try {
            Profile profile = UserInfoHolder.getInstance().getProfile();
            msg.setFrom(JidCreate.from(profile.getId() + "@" + XmppConnection.XMPP_DOMAIN));
            msg.setTo(JidCreate.entityBareFrom(receiver + "@" + XmppConnection.XMPP_DOMAIN));
            msg.setType(Message.Type.normal);
            msg.addExtension(StandardExtensionElement.builder("wink-message", "urn:xmpp:archive")
                    .addElement("nickname", profile.getNickname())
                    .addElement("avatar", profile.getHeadImage())
                    .addElement("content", message)
                    .build());
        } catch (Exception e) {
            Log.e(TAG, "Build wink message error", e);
            return;
        }

        // Only a connected socket is required here, not authentication; when it is not connected
        // the message is dropped without logging, and nothing here stores it in the archive.
        if (XmppConnection.getInstance().getConnection() != null && XmppConnection.getInstance().getConnection().isSocketConnected()) {
            try {
                XmppConnection.getInstance().getConnection().sendPacket(msg);
            } catch (Exception e) {
                Log.e(TAG, "Send wink message error", e);
            }
        }
    }

    /**
     * Sends a set IQ whose friend child carries the action attribute, with user1 (the signed-in
     * profile id) and user2 (friendId) elements inside; deleteFriendship and unlockFriendship pass
     * delete and unlock. The early return drops the request when there is no authenticated
     * connection.
     */
    public static void changeFriendship(final String friendId, String action) {
        XMPPSocketConnection connection = XmppConnection.getInstance().getConnection();
        if (connection == null || !connection.isAuthenticated()) return;
        DefaultExtensionElement element = new DefaultExtensionElement("friend", "urn:xmpp:friendship");
        IQ.IQChildElementXmlStringBuilder builder = new IQ.IQChildElementXmlStringBuilder(element);
        builder.attribute("action", action);
        builder.rightAngleBracket();
        // Child elements are appended only after rightAngleBracket, because they must follow the
        // closed start tag.
        builder.element("user1", UserInfoHolder.getInstance().getProfile().getId());
        builder.element("user2", friendId);
        IQ iq = new IQ("friend") {
            @Override
            protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                return builder;
            }
        };
        // Type set marks this as a change request rather than Smack's default get.
        iq.setType(IQ.Type.set);
        try {
            Log.i(TAG, "Send delete friend IQ: " + iq.toXML());
            connection.sendStanza(iq);
        } catch (Exception e) {
            Log.e(TAG, "Send delete friend IQ failed: " + e.getMessage());
        }
    }

    public static void deleteFriendship(final String friendId) {
        changeFriendship(friendId, "delete");
    }

    public static void unlockFriendship(final String friendId) {
        changeFriendship(friendId, "unlock");
    }

    /**
     * Sends a set IQ with an unread child naming the sender. When messageId is null the messageid
     * attribute is omitted, so the request names only the sender.
     */
    public static void markMessageAsRead(final String receiver, String messageId) {
        XMPPSocketConnection connection = XmppConnection.getInstance().getConnection();
        if (connection == null || !connection.isAuthenticated()) return;
        DefaultExtensionElement element = new DefaultExtensionElement("unread", "urn:xmpp:archive");
        IQ.IQChildElementXmlStringBuilder builder = new IQ.IQChildElementXmlStringBuilder(element);
        builder.attribute("sender", receiver);
        if (messageId != null) {
            builder.attribute("messageid", messageId);
        }
        builder.rightAngleBracket();
        IQ iq = new IQ("unread") {
            @Override
            protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                return builder;
            }
        };
        iq.setType(IQ.Type.set);
        try {
            connection.sendStanza(iq);
        } catch (Exception e) {
            Log.e(TAG, "Send message mark as read IQ failed: " + e.getMessage());
        }
    }

    /**
     * Asks the archive for up to 100 messages exchanged with contactId. The reply is not read
     * here; this method only sends the request, and it does nothing when the connection is not
     * authenticated.
     */
    public static void getMessageHistory(final String contactId) {
        XMPPSocketConnection connection = XmppConnection.getInstance().getConnection();
        if (connection != null && connection.isAuthenticated()) {
            DefaultExtensionElement element = new DefaultExtensionElement("history", "urn:xmpp:archive");
            IQ.IQChildElementXmlStringBuilder builder = new IQ.IQChildElementXmlStringBuilder(element);
            builder.attribute("with", contactId);
            builder.attribute("count", 100);
            builder.rightAngleBracket();
            IQ iq = new IQ("history") {
                @Override
                protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                    return builder;
                }
            };

            try {
                Log.i(TAG, "Send history load IQ: " + iq.toXML());
                connection.sendStanza(iq);
            } catch (Exception e) {
                Log.e(TAG, "Send history load IQ failed: " + e.getMessage());
            }
        }
    }

    /**
     * Only chat-type messages are handled; every other type is ignored. The message is stored in
     * the archive before the NewMessageEvent is posted, so it is already saved when subscribers
     * receive the event.
     */
    public static void receiveMessage(String senderId, String senderHeadImage, Message message) {
        if (message.getType() == Message.Type.chat) {
            ChatMessage chatMessage = getChatMessage(message);
            CougarDApp.getMessageArchiveManager().storeMessage(chatMessage);
            Log.i(TAG, "receive message:" + chatMessage.getMessage() + " type: " + chatMessage.getType() + " vl: " + chatMessage.getMediaTimeLength());
            EventBus.getDefault().post(new NewMessageEvent(senderId, senderHeadImage, chatMessage));
            // A notification is raised only when the app is not active and the stored
            // subscription_verify value is not 2. Tapping it opens HomeActivity on the chat tab (3).
            if (!CougarDApp.isIsAppActive() && CougarDApp.getSharedPreferenceUtils().getIntData("subscription_verify", "value") != 2) {
                Intent intent = new Intent(CougarDApp.getContext(), HomeActivity.class);
                intent.putExtra("init_page", 3);
                CougarDApp.getNotificationManager().sendNotification("You got a new message.", intent, "message");
            }
        }
    }

    /**
     * Builds a local wink record of type 4, addressed to the signed-in user and stamped with the
     * current time, archives it and returns it to the caller.
     */
    public static ChatMessage receiveFreeWinkMessage(String sender, String message) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setSender(sender);
        chatMessage.setReceiver(UserInfoHolder.getInstance().getProfile().getId());
        chatMessage.setMessage(message);
        chatMessage.setTime(DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));
        chatMessage.setType(4);

        CougarDApp.getMessageArchiveManager().storeMessage(chatMessage);

        return chatMessage;
    }

    /**
     * Fetches the contact's profile from me/intro using the session token. On success it stores
     * the contact as a Friend with the given match time and status and calls
     * AppChatManager.getConversation for it. If a message was passed, it then runs that message
     * through receiveMessage with the new friend's id and avatar. cb runs only after a successful
     * response that contains a user object; a missing user, a failure or a cancel leaves the
     * friend unsaved and cb uncalled.
     */
    public static void getAndSaveContact(String contactId, final Message message, final Friend.Status friendStatus, final String matchTime, final CallBack cb) {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("check_user_id", contactId);

        NetworkService.getInstance().submitRequest("me/intro", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject responseObject) {
                JSONObject user = responseObject.optJSONObject("user");
                if (user != null) {
                    Friend friend = new Friend();
                    ProfileHelper.initProfile(friend, user);
                    friend.setMatchTime(matchTime);
                    friend.setStatus(friendStatus);
                    CougarDApp.getDatabaseService().storeFriend(friend);
                    AppChatManager.getInstance().getConversation(friend);
                    if (message != null) {
                        receiveMessage(friend.getId(), friend.getHeadImage(), message);
                    }
                    if (cb != null) {
                        cb.process();
                    }
                }
            }

            @Override
            public void onFail(JSONObject responseObject) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Opens the chat screen with the vip flag set to false.
     */
    public static void showChatPage(BaseActivity activity, People user){
        showChatPage(activity, user, false);
    }

    /**
     * Starts ChatActivity with a Friend built from the People fields and the current time as match
     * time. It also passes the greeting text under message and greetingId under type.
     */
    public static void showChatPageWithHiMessage(BaseActivity activity, People user, String hiMessage, int greetingId) {
        Friend friend = new Friend(user.getId(), user.getNickname(), user.getHeadImage(), user.getGender());
        friend.setMatchTime(DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("user", friend);
        intent.putExtra("message", hiMessage);
        intent.putExtra("type", greetingId);
        activity.startNextActivity(intent);
    }

    /**
     * Same as the greeting variant but passes vip instead of a greeting; the match time is always
     * set to now.
     */
    public static void showChatPage(BaseActivity activity, People user, boolean isVip) {
        Friend friend = new Friend(user.getId(), user.getNickname(), user.getHeadImage(), user.getGender());
        friend.setMatchTime(DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("user", friend);
        intent.putExtra("vip", isVip);
        activity.startNextActivity(intent);
    }

    /**
     * Example: sender 12 and receiver 34 give m12-34- followed by a random UUID, so ids for the
     * same pair still differ on every call.
     */
    public static String createMessageStanzaId(String sender, String receiver) {
        StringBuffer buffer = new StringBuffer().append("m").append(sender).append("-").append(receiver).append("-").append(UUID.randomUUID().toString());
        return buffer.toString();
    }

    /**
     * Never returns null: a null JID or one without a localpart, such as a domain-only JID, yields
     * an empty string.
     */
    public static String getLocalPart(Jid jid) {
        if (jid == null) return "";
        Localpart localpart = jid.getLocalpartOrNull();
        return localpart != null ? localpart.toString() : "";
    }
}
