/*
 * Checks that a location message from a friend opens on its own map screen, using a server-side
 * ChatPeer named Tom. The shown place name and full address come from the message's coordinates,
 * not from the "London" text it carried.
 */
package com.dradefen.cougard.chat;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.activity.LocationViewActivity;

import cougard.stub.ChatApi;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A location that a friend sends opens on its own map screen, named by the geocoding stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LocationMessageTest {

    @Test
    public void aReceivedLocationOpensOnTheMapWithItsPlaceName() throws Exception {
        AppRunner runner = new AppRunner();
        String me = runner.signIn("Anna", 2).getJSONObject("user").getString("uid");
        ChatPeer tom = new ChatPeer("Tom", 1).online();
        ChatApi.befriend(AppRunner.rest().api, me, tom.uid);
        // Type 5 is sent with coordinates and a bare "London" address.
        tom.send(me, "Meet me here", 5, "latitude", "51.5052", "longitude", "-0.0760", "address", "London");
        Activity chat = Chats.openChat(runner, "Tom");
        assertTrue(Chats.shows(runner, chat, "loc_msg_title: Meet me here"));

        chat.findViewById(R.id.loc_msg_click).performClick();
        Activity view = runner.follow(Duration.ofSeconds(1));
        assertTrue(view instanceof LocationViewActivity);
        assertTrue(Chats.shows(runner, view, "location_view_name: Tower Bridge"));
        // The full address the screen shows is longer than the "London" Tom sent, so it is derived
        // from the coordinates.
        assertTrue(AppRunner.texts(view).contains("location_view_address: London, England, United Kingdom"));
    }
}
