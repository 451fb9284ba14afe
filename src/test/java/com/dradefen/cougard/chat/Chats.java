package com.dradefen.cougard.chat;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.R;
import com.dradefen.cougard.message.XmppConnection;
import com.dradefen.cougard.presentation.activity.ChatActivity;
import com.dradefen.cougard.presentation.activity.ContactSearchActivity;
import com.google.android.material.tabs.TabLayout;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;

/** Steps through the chat screens as a user takes them. */
final class Chats {

    private Chats() {
    }

    /** Opens the app (signed in) on its Chat tab once the chat connection has logged in. */
    static Activity openChatTab(AppRunner runner) throws Exception {
        runner.launch();
        Activity home = runner.follow(Duration.ofSeconds(4));
        ((TabLayout) home.findViewById(R.id.home_tabs)).getTabAt(3).select();
        runner.followUntil(Duration.ofSeconds(60), () -> XmppConnection.getInstance().status == XmppConnection.Status.AUTHENTICATED);
        return runner.follow(Duration.ofSeconds(1));
    }

    /** The row of this contact in the Chat tab or the search results, once the list shows it. */
    static View row(AppRunner runner, Activity screen, String nickname) {
        View[] found = new View[1];
        runner.followUntil(Duration.ofSeconds(30), () -> {
            RecyclerView list = screen.findViewById(screen instanceof ContactSearchActivity ? R.id.search_result : R.id.contact_list_view);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (nickname.equals(((TextView) row.findViewById(R.id.contact_list_item_nickname)).getText().toString())) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        assertTrue(nickname + " is listed", found[0] != null);
        return found[0];
    }

    /** Opens the chat with this contact from the Chat tab. */
    static Activity openChat(AppRunner runner, String nickname) throws Exception {
        Activity home = openChatTab(runner);
        row(runner, home, nickname).findViewById(R.id.contact_list_item_main_fr).performClick();
        Activity chat = runner.follow(Duration.ofSeconds(2));
        assertTrue(chat instanceof ChatActivity);
        return chat;
    }

    /** Types the text into the chat's input and presses send on the keyboard. */
    static void type(AppRunner runner, Activity chat, String text) {
        EditText input = chat.findViewById(R.id.chat_kb_input);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        runner.follow(Duration.ofMillis(500));
    }

    /** Opens the keyboard's panel of actions and taps the one at this place (album, camera, video, location). */
    static void func(AppRunner runner, Activity chat, int index) {
        chat.findViewById(R.id.chat_kb_more).performClick();
        runner.follow(Duration.ofMillis(300));
        GridView grid = chat.findViewById(R.id.chat_func_grid);
        grid.getChildAt(index).performClick();
    }

    /** The value of an ext-info child of a chat message. */
    static String ext(Message message, String name) {
        StandardExtensionElement extInfo = (StandardExtensionElement) message.getExtension("ext-info", "urn:xmpp:property");
        return extInfo.getFirstElement(name).getText();
    }

    /** A file that the REST stand-in keeps for this owner and serves as media. */
    static byte[] media(String owner, String name) throws Exception {
        try (InputStream in = new URL(System.getProperty("cougard.media.url") + owner + "/" + name).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A view with this id in any window shown (a popup menu's item, say). */
    @SuppressWarnings("unchecked")
    static View inWindows(int id) throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        for (View root : (List<View>) views.get(global.getMethod("getInstance").invoke(null))) {
            View view = root.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("no view shows " + id);
    }

    /** Lets the app run until the screen shows this text. */
    static boolean shows(AppRunner runner, Activity activity, String text) {
        runner.followUntil(Duration.ofSeconds(30), () -> AppRunner.texts(activity).contains(text));
        return AppRunner.texts(activity).contains(text);
    }
}
