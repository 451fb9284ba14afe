/*
 * Tests the chat's rules end to end, with Anna in the app and Tom as a separate client. Before
 * each test, annaAndTom gives a fresh runner, a signed-in Anna and an online Tom. Outcomes are
 * read from the app's screens, from MessageSendStatusManager's taskMap, and from the server's
 * friend and message records through ChatApi and DiscoveryApi. Only the stranger tests leave Tom
 * unbefriended, and they differ in whether Anna is VIP.
 */
package com.dradefen.cougard.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.Friend;
import com.dradefen.cougard.message.MessageSendStatusManager;
import com.dradefen.cougard.presentation.activity.ChatActivity;
import com.dradefen.cougard.presentation.activity.VipPurchaseActivity;

import cougard.stub.ChatApi;
import cougard.stub.DiscoveryApi;
import cougard.stub.RestApi;

import java.time.Duration;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the chat rests on: receipts, blocks, unread counts, and who may write to whom. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    private final RestApi api = AppRunner.rest().api;
    private AppRunner runner;
    private String me;
    private ChatPeer tom;

    @Before
    public void annaAndTom() throws Exception {
        runner = new AppRunner();
        me = runner.signIn("Anna", 2).getJSONObject("user").getString("uid");
        tom = new ChatPeer("Tom", 1).online();
    }

    @Test
    public void theReceiptEndsTheSendTimerAndABlockedUsersMessageGetsNone() throws Exception {
        // Makes the two of them friends on the server in both directions.
        ChatApi.befriend(api, me, tom.uid);
        Activity chat = Chats.openChat(runner, "Tom");
        Chats.type(runner, chat, "Hi");
        // A null child waits for the first chat-type message Tom receives.
        tom.await(runner, null);
        // An empty taskMap is the sign that the send timer for "Hi" has ended once its receipt
        // came back.
        runner.followUntil(Duration.ofSeconds(10), () -> MessageSendStatusManager.getInstance().taskMap.isEmpty());
        assertTrue(MessageSendStatusManager.getInstance().taskMap.isEmpty());

        // Tom blocks Anna through the API, acting as Tom.
        DiscoveryApi.callAs(api, tom.uid, "me/block", "block_user_id", me);
        Chats.type(runner, chat, "Hello?");
        runner.follow(Duration.ofSeconds(2));
        // One task is still pending: "Hello?" got no receipt.
        assertEquals(1, MessageSendStatusManager.getInstance().taskMap.size());
        // Only "Hi" is stored on the server for this pair.
        assertEquals(1, ChatApi.messages(api, me, tom.uid).size());
    }

    @Test
    public void unreadCountsGrowOutsideTheOpenChatAndClearWhenItOpens() throws Exception {
        ChatApi.befriend(api, me, tom.uid);
        Activity home = Chats.openChatTab(runner);
        // Waits for Tom's row first, so the list exists before the messages arrive.
        Chats.row(runner, home, "Tom");
        tom.send(me, "One", 1);
        tom.send(me, "Two", 1);
        // Two messages arrived while the chat was closed, so the row counts 2 unread.
        assertTrue(Chats.shows(runner, home, "contact_list_item_unread_num: 2"));

        Chats.row(runner, home, "Tom").findViewById(R.id.contact_list_item_main_fr).performClick();
        // follow returns the top activity, here the chat the click opened.
        Activity chat = runner.follow(Duration.ofSeconds(1));
        // Arrives while the chat is open, so it must not add to the unread count.
        tom.send(me, "Three", 1);
        assertTrue(Chats.shows(runner, chat, "Three"));
        chat.onBackPressed();
        runner.follow(Duration.ofSeconds(1));
        assertTrue(AppRunner.texts(home).contains("contact_list_item_last_message: Three"));
        // After leaving the chat, the row shows no unread counter at all.
        assertFalse(AppRunner.texts(home).toString().contains("contact_list_item_unread_num"));
        // Every stored message of the pair is marked read on the server, not just on screen.
        for (JSONObject message : ChatApi.messages(api, me, tom.uid)) {
            assertTrue(message.getBoolean("read"));
        }
    }

    @Test
    public void aFreeUserCannotStartAChatWithAStranger() throws Exception {
        Chats.openChatTab(runner);
        // Opened directly by intent, because Tom is not Anna's friend and so has no row in the
        // Chat tab.
        Activity chat = runner.start(ChatActivity.class, chatWith(tom, "Tom"));
        runner.follow(Duration.ofSeconds(1));
        EditText input = chat.findViewById(R.id.chat_kb_input);
        input.setText("Hi there");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // Sending to a stranger as a free user opens the VIP purchase screen instead.
        assertEquals(VipPurchaseActivity.class.getName(), next.getComponent().getClassName());
        // Nothing reached the server for this pair.
        assertTrue(ChatApi.messages(api, me, tom.uid).isEmpty());
    }

    @Test
    public void aVipStartsAChatWithAStrangerWhoGetsItUnlocked() throws Exception {
        DiscoveryApi.user(api, me).put("vip_status", 1);
        Chats.openChatTab(runner);
        // Waits until the app's profile has picked up the VIP set on the server.
        runner.followUntil(Duration.ofSeconds(10), () -> UserInfoHolder.getInstance().getProfile().isVip());
        Activity chat = runner.start(ChatActivity.class, chatWith(tom, "Tom"));
        runner.follow(Duration.ofSeconds(1));
        Chats.type(runner, chat, "Hi there");

        Message got = tom.await(runner, null);
        // The message carries unlock "1" in its ext-info.
        assertEquals("1", Chats.ext(got, "unlock"));
        assertEquals(Friend.Status.ACTIVE.getValue(), ChatApi.friendStatus(api, tom.uid, me));
        assertEquals(Friend.Status.ACTIVE.getValue(), ChatApi.friendStatus(api, me, tom.uid));
        // The friendship is active in both directions on the server and in the app's local
        // database.
        assertTrue(CougarDApp.getDatabaseService().isFriend(tom.uid));
    }

    @Test
    public void aLockedMessageFromAStrangerShowsAsNewUntilAnUnlockedOneComes() throws Exception {
        Activity home = Chats.openChatTab(runner);
        // A locked message (unlock "0") shows only a placeholder in place of its body.
        tom.send(me, "Secret", 1, "unlock", "0");
        assertTrue(Chats.shows(runner, home, "contact_list_item_last_message: New message"));
        tom.send(me, "Now you can read me", 1, "unlock", "1");
        assertTrue(Chats.shows(runner, home, "contact_list_item_last_message: Now you can read me"));
    }

    /** The chat screen for a user, as a profile's message button opens it. */
    private static Intent chatWith(ChatPeer peer, String nickname) {
        // The avatar name matches the one ChatPeer sets, nickname in lower case plus ".jpg".
        return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("user", new Friend(peer.uid, nickname, nickname.toLowerCase() + ".jpg", 1));
    }
}
