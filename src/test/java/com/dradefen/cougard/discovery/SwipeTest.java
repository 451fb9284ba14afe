/*
 * Plays the swipe deck on the home screen against the server. swipeAs signs in, sets the device
 * location, opens the home screen on its swipe tab, waits for a top card and keeps the screen in
 * home. cards, topCard and tapOnTopCard all read that field, so they work only after swipeAs has
 * run in the same test. Each test then checks the server side through DiscoveryApi calls made as
 * the users involved. inHistory reads one type of a user's play_history to see whether a like or a
 * match reached them.
 */
package com.dradefen.cougard.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.presentation.activity.ChatActivity;
import com.dradefen.cougard.presentation.activity.CoinBalanceActivity;
import com.dradefen.cougard.presentation.activity.HomeActivity;
import com.dradefen.cougard.presentation.activity.MatchSuccessActivity;
import com.dradefen.cougard.presentation.activity.VipPurchaseActivity;
import com.dradefen.cougard.presentation.view.card.CardQueueView;

import cougard.stub.DiscoveryApi;
import cougard.stub.RestApi;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwipeTest {

    private final AppRunner runner = new AppRunner();
    private final RestApi api = AppRunner.rest().api;
    /**
     * Set by swipeAs and null before it, so the card helpers can only follow that call.
     */
    private Activity home;

    /** Signs in and shows the swipe tab at this point. */
    private String swipeAs(String nickname, int gender, double latitude, double longitude) throws Exception {
        String me = runner.signIn(nickname, gender).getJSONObject("user").getString("uid");
        runner.locate(latitude, longitude);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("init_page", 1);
        home = runner.start(HomeActivity.class, intent);
        waitFor(() -> cards().getTopCard() != null);
        return me;
    }

    private CardQueueView cards() {
        return home.findViewById(R.id.quick_match_card_view);
    }

    private String topCard() {
        // Throws if the deck has no top card, so callers wait for one first.
        return cards().getTopCard().getContent().getNickname();
    }

    private void tapOnTopCard(int button) {
        cards().getTopCard().findViewById(button).performClick();
        // The short follow lets the click's work run before the caller looks at the deck or the
        // server.
        runner.follow(Duration.ofMillis(200));
    }

    private void waitFor(BooleanSupplier condition) {
        runner.followUntil(Duration.ofSeconds(10), condition);
    }

    /** Whether the user's history of this type lists the other user. */
    private boolean inHistory(String uid, String type, String other) {
        // Matches the whole quoted uid pair, so a uid that only starts with other, such as 12
        // within 123, does not count.
        return DiscoveryApi.callAs(api, uid, "me/play_history", "type", type).toString().contains("\"uid\":\"" + other + "\"");
    }

    @Test
    public void nopeWinkAndLikeGoToTheServerAndALikeBackOpensTheMatchWhoseGreetingOpensTheChat() throws Exception {
        String victor = runner.signIn("Victor", 1).getJSONObject("user").getString("uid");
        // Victor's stored position is set to the very point Rita will swipe from, which puts him
        // on her deck.
        DiscoveryApi.user(api, victor).put("lat", 40.7420).put("long", -74.0018);
        String daniel = DiscoveryApi.uidOf(api, "Daniel");
        String me = swipeAs("Rita", 2, 40.7420, -74.0018);
        // Daniel likes Rita before she sees him, so her later like on his card is a like back,
        // which brings up the match screen.
        DiscoveryApi.callAs(api, daniel, "search/action", "option", "like", "uid", me);
        assertEquals("Victor", topCard());

        tapOnTopCard(R.id.card_dislike_button);
        // As Rita, search/play with ly carrying the latitude and lx the longitude; Victor missing
        // from the answer shows the nope reached the server.
        BooleanSupplier noped = () -> !DiscoveryApi.callAs(api, me, "search/play", "type", "1", "ly", "40.7420", "lx", "-74.0018")
                .toString().contains("Victor");
        // Also waits for the next card, since topCard below needs one on top.
        waitFor(() -> noped.getAsBoolean() && cards().getTopCard() != null);
        assertTrue(noped.getAsBoolean());
        assertEquals("Daniel", topCard());

        tapOnTopCard(R.id.card_wink_button);
        // The wink panel is ready once its remaining count has text; only then is the first
        // message picked.
        waitFor(() -> ((TextView) home.findViewById(R.id.send_wink_left_count)).getText().length() > 0);
        home.findViewById(R.id.wink_msg_1).performClick();
        BooleanSupplier winked = () -> DiscoveryApi.callAs(api, daniel, "connect/flirt_list").toString().contains(me);
        waitFor(winked);
        assertTrue(winked.getAsBoolean());

        tapOnTopCard(R.id.card_like_button);
        waitFor(() -> runner.top() instanceof MatchSuccessActivity);
        runner.top().findViewById(R.id.hi_message_emoji_1).performClick();
        assertTrue(runner.followUntil(Duration.ofSeconds(2), () -> runner.top() instanceof ChatActivity) instanceof ChatActivity);
        // The match also lands in Daniel's type 6 history.
        assertTrue(inHistory(daniel, "6", me));
    }

    @Test
    public void aSuperLikeNeedsTwentyCoinsWhichTheServerTakes() throws Exception {
        String me = swipeAs("Sam", 1, 40.7580, -73.9855);
        String linda = DiscoveryApi.uidOf(api, "Linda");
        assertEquals("Linda", topCard());

        tapOnTopCard(R.id.card_super_like_button);
        // The card's button opens a confirm step, and this second button sends the super like;
        // with no coins set yet it leads to the coin balance screen.
        home.findViewById(R.id.super_like_button).performClick();
        assertTrue(runner.followUntil(Duration.ofSeconds(2), () -> runner.top() instanceof CoinBalanceActivity) instanceof CoinBalanceActivity);
        runner.top().finish();
        runner.follow(Duration.ofSeconds(1));

        // The coins are set in both the server record and the locally held profile, so the app's
        // own check and the server's charge start from the same 25.
        DiscoveryApi.user(api, me).put("coins", 25);
        UserInfoHolder.getMyProfile().setCoins(25);
        tapOnTopCard(R.id.card_super_like_button);
        home.findViewById(R.id.super_like_button).performClick();
        // 25 less the 20 a super like costs leaves 5, checked on both sides.
        waitFor(() -> UserInfoHolder.getMyProfile().getCoins() == 5);
        assertEquals(5, DiscoveryApi.user(api, me).getInt("coins"));
        assertEquals(5, UserInfoHolder.getMyProfile().getCoins());
        assertTrue(inHistory(linda, "3", me));
        // Linda never liked back, so no match screen follows.
        assertFalse(runner.top() instanceof MatchSuccessActivity);
    }

    @Test
    public void aFreeUserPastTheDailyLikesGetsTheVipPromptInsteadOfALike() throws Exception {
        // The day's like allowance is used up before the deck opens, so the first like lands past
        // the limit.
        for (int i = 0; i < UserInfoHolder.MATCH_PLAY_DAY_LIMIT; i++) {
            UserInfoHolder.getInstance().addDailyCount("match_play_like");
        }
        String me = swipeAs("Kurt", 1, 41.2033, -77.1945);
        assertEquals("Karen", topCard());

        tapOnTopCard(R.id.card_like_button);
        assertTrue(runner.followUntil(Duration.ofSeconds(2), () -> runner.top() instanceof VipPurchaseActivity) instanceof VipPurchaseActivity);
        // The card stays on top and no like reaches Karen's history.
        assertEquals("Karen", topCard());
        assertFalse(inHistory(DiscoveryApi.uidOf(api, "Karen"), "3", me));
    }
}
