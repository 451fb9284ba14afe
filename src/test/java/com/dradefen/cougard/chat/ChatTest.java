/*
 * Tests the Chat tab's list, conversation deletion, free winks, contact search and background
 * notifications. Anna signs in afresh before each test. Tom and Bella are ChatPeer accounts that
 * go online only when a test needs them to send or receive. Most checks match entries of
 * AppRunner.texts, each an id name, a colon and the text, such as contact_list_item_unread_num: 2.
 */
package com.dradefen.cougard.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.R;
import com.dradefen.cougard.bean.Friend;
import com.dradefen.cougard.presentation.activity.ChatActivity;
import com.dradefen.cougard.presentation.activity.ContactSearchActivity;
import com.dradefen.cougard.presentation.activity.HomeActivity;

import cougard.stub.ChatApi;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Chat tab, the contact search and notifications, with Anna in the app. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private AppRunner runner;
    private String me;

    @Before
    public void signIn() throws Exception {
        // Runs before each test, so each test starts with a new runner and a newly created Anna.
        runner = new AppRunner();
        me = runner.signIn("Anna", 2).getJSONObject("user").getString("uid");
    }

    @Test
    public void theChatTabListsConversationsWithTheirLastMessageAndUnreadCount() throws Exception {
        ChatPeer tom = new ChatPeer("Tom", 1).online();
        ChatApi.befriend(AppRunner.rest().api, me, tom.uid);
        // Both messages are sent before the app is opened, so the tab must show them once it
        // loads.
        tom.send(me, "Hello Anna", 1);
        tom.send(me, "Are you there?", 1);

        Activity home = Chats.openChatTab(runner);
        // Waits until Tom's row is listed before reading the screen's texts.
        Chats.row(runner, home, "Tom");
        List<String> texts = AppRunner.texts(home);
        assertTrue(texts.contains("contact_list_item_last_message: Are you there?"));
        // The last message is the second one sent, and the count is 2 from the two sends.
        assertTrue(texts.contains("contact_list_item_unread_num: 2"));
    }

    @Test
    public void deletingAConversationInTheChatTabEndsTheFriendshipForBoth() throws Exception {
        ChatPeer tom = new ChatPeer("Tom", 1).online();
        ChatApi.befriend(AppRunner.rest().api, me, tom.uid);
        Activity home = Chats.openChatTab(runner);
        // Uses the delete control of Tom's row, not the row itself.
        Chats.row(runner, home, "Tom").findViewById(R.id.contact_list_item_delete).performClick();

        // Tom receives a message with a "delete" child.
        assertNotNull(tom.await(runner, "delete"));
        // The server records the pair's status as -1.
        assertEquals(-1, ChatApi.friendStatus(AppRunner.rest().api, me, tom.uid));
        assertFalse(AppRunner.texts(home).contains("contact_list_item_nickname: Tom"));
    }

    @Test
    public void aFreeWinkFromAStrangerAppearsAsAWinkConversation() throws Exception {
        ChatPeer tom = new ChatPeer("Tom", 1).online();
        Activity home = Chats.openChatTab(runner);
        // A wink from someone who is not a friend.
        tom.freeWink(me, "You look nice");

        assertTrue(Chats.shows(runner, home, "contact_list_item_last_message: You look nice"));
        // The server keeps the pair in WINK status rather than making them friends.
        assertEquals(Friend.Status.WINK.getValue(), ChatApi.friendStatus(AppRunner.rest().api, me, tom.uid));
    }

    @Test
    public void searchFindsAContactAndOpensTheChat() throws Exception {
        // Neither peer goes online, because search needs only the accounts and the friendships.
        ChatApi.befriend(AppRunner.rest().api, me, new ChatPeer("Tom", 1).uid);
        ChatApi.befriend(AppRunner.rest().api, me, new ChatPeer("Bella", 2).uid);
        Activity home = Chats.openChatTab(runner);
        // Waiting for Bella's row ensures the list has loaded before search opens.
        Chats.row(runner, home, "Bella");
        home.findViewById(R.id.contact_list_search).performClick();
        Activity search = runner.follow(Duration.ofSeconds(1));
        assertTrue(search instanceof ContactSearchActivity);

        EditText input = search.findViewById(R.id.search_input);
        // "to" matches Tom but not Bella.
        input.setText("to");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Gives the results half a second to show before they are read.
        runner.follow(Duration.ofMillis(500));
        assertFalse(AppRunner.texts(search).contains("contact_list_item_nickname: Bella"));
        Chats.row(runner, search, "Tom").findViewById(R.id.contact_list_item_main_fr).performClick();
        Activity chat = runner.follow(Duration.ofSeconds(1));
        assertTrue(chat instanceof ChatActivity);
        assertTrue(AppRunner.texts(chat).contains("chat_top_nick: Tom"));
    }

    @Test
    public void aMessageWhileTheAppIsInTheBackgroundRaisesANotification() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ChatPeer tom = new ChatPeer("Tom", 1).online();
        ChatApi.befriend(AppRunner.rest().api, me, tom.uid);
        // Waits for Tom's row before going to the background, so the app is connected and has
        // loaded the chat.
        Chats.row(runner, Chats.openChatTab(runner), "Tom");
        runner.background();
        tom.send(me, "Wake up", 1);

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to 30 seconds for any notification to be posted.
        runner.followUntil(Duration.ofSeconds(30), () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("You got a new message.", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        // The tap reopens HomeActivity on page 3, the same tab index openChatTab selects for the
        // Chat tab.
        assertEquals(3, tap.getIntExtra("init_page", -1));
    }
}
