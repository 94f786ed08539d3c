package net.selvebex.selvebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.selvebex.selvebex.NewMutualFragment;
import net.selvebex.selvebex.R;
import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.UserCardView;
import net.selvebex.selvebex.testing.AppDriver;
import net.selvebex.selvebex.testing.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The reveal card (a long press on a card's button, then Go sends the reveal) and the received
 * reveal card (a tap on a button the other user revealed, then Go answers it), from the connect
 * tab's top card.
 */
@RunWith(RobolectricTestRunner.class)
public class UiRevealCardsTest {

    private static final String COUNTS = "{\"friends\":%d,\"date\":%d,\"hookup\":%d}";

    @Before
    public void setUp() {
        TestServer.reset();
    }

    /** Signs in with Bob (id 12) as the only nearby user and returns his card once it shows. */
    private static UserCardView startWithBob(JSONObject nearby) {
        TestServer.reply("GET", "users/nearby", 200, nearby.toString());
        final SelvebexMainActivity activity = AppDriver.startSignedIn();
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return topCard(activity) != null;
            }
        });
        return topCard(activity);
    }

    private static UserCardView startWithBob() throws Exception {
        return startWithBob(new JSONObject(AppDriver.fixture("ui_nearby.json")));
    }

    private static UserCardView topCard(SelvebexMainActivity activity) {
        ViewGroup cards = (ViewGroup) activity.findViewById(R.id.swipable_cards_container);
        if (cards == null || cards.getChildCount() == 0) {
            return null;
        }
        View top = cards.getChildAt(cards.getChildCount() - 1);
        return top instanceof UserCardView && top.getVisibility() == View.VISIBLE ? (UserCardView) top : null;
    }

    private static String toggleReply(int friends, int youRevealed) {
        return "{\"friendsies\":" + String.format(COUNTS, friends, 0, 0)
                + ",\"other_has_revealed\":" + String.format(COUNTS, 0, 0, 0)
                + ",\"you_have_revealed\":" + String.format(COUNTS, youRevealed, 0, 0) + "}";
    }

    private static SelvebexMainActivity activityOf(View view) {
        return (SelvebexMainActivity) view.getContext();
    }

    @Test
    public void aLongPressOffersTheRevealAndGoSendsIt() throws Exception {
        TestServer.reply("PUT", "friendsies", 200, toggleReply(1, 1));
        UserCardView card = startWithBob();
        SelvebexMainActivity activity = activityOf(card);
        final View friends = card.findViewById(R.id.friends_button);

        friends.performLongClick();
        View revealCard = activity.findViewById(R.id.reveal_card);
        assertEquals(View.VISIBLE, revealCard.getVisibility());
        assertEquals("Tell Bob you want to be friends.",
                ((TextView) revealCard.findViewById(R.id.reveal_body_text)).getText().toString());

        revealCard.findViewById(R.id.reveal_go).performClick();
        assertEquals(View.GONE, revealCard.getVisibility());
        assertFalse(friends.isEnabled());

        JSONObject body = new JSONObject(AppDriver.waitForRequest("PUT", "friendsies").body);
        assertEquals("12", body.getString("to_id"));
        assertEquals("friends", body.getString("button_type"));
        assertEquals(1, body.getInt("is_super_click"));
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return friends.isEnabled();
            }
        });
        assertEquals(R.drawable.revealed_friend, friends.getTag());
        assertEquals(null, activity.getFragmentManager().findFragmentById(R.id.new_mutual_fragment_placeholder));
    }

    @Test
    public void aRevealThatMakesTheFriendshipMutualOpensTheMutualScreen() throws Exception {
        TestServer.reply("PUT", "friendsies", 200, toggleReply(2, 1));
        UserCardView card = startWithBob();
        final SelvebexMainActivity activity = activityOf(card);

        card.findViewById(R.id.friends_button).performLongClick();
        activity.findViewById(R.id.reveal_go).performClick();

        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getFragmentManager().findFragmentById(R.id.new_mutual_fragment_placeholder)
                        instanceof NewMutualFragment;
            }
        });
    }

    @Test
    public void aRefusedRevealShowsTheServersMessageAndFreesTheButton() throws Exception {
        TestServer.reply("PUT", "friendsies", 400, "{\"message\":\"You are out of reveals\"}");
        UserCardView card = startWithBob();
        final View friends = card.findViewById(R.id.friends_button);

        friends.performLongClick();
        activityOf(card).findViewById(R.id.reveal_go).performClick();

        AppDriver.waitForToast("You are out of reveals");
        assertTrue(friends.isEnabled());
    }

    @Test
    public void notNowHidesTheRevealCardAndSendsNothing() throws Exception {
        UserCardView card = startWithBob();
        SelvebexMainActivity activity = activityOf(card);
        View friends = card.findViewById(R.id.friends_button);

        friends.performLongClick();
        activity.findViewById(R.id.reveal_not_now).performClick();
        AppDriver.idle();

        assertEquals(View.GONE, activity.findViewById(R.id.reveal_card).getVisibility());
        assertTrue(friends.isEnabled());
        assertEquals(null, TestServer.request("PUT", "friendsies"));
    }

    @Test
    public void aReceivedRevealIsAnsweredWithGo() throws Exception {
        JSONObject nearby = new JSONObject(AppDriver.fixture("ui_nearby.json"));
        nearby.getJSONArray("users").getJSONObject(0).getJSONObject("other_has_revealed").put("friends", 1);
        UserCardView card = startWithBob(nearby);
        SelvebexMainActivity activity = activityOf(card);

        card.findViewById(R.id.friends_button).performClick();
        View received = activity.findViewById(R.id.received_reveal_card);
        assertEquals(View.VISIBLE, received.getVisibility());
        assertEquals("Bob sent you a reveal!",
                ((TextView) received.findViewById(R.id.reveal_title_text)).getText().toString());
        assertEquals(null, TestServer.request("PUT", "friendsies"));

        received.findViewById(R.id.reveal_go).performClick();

        assertEquals(View.GONE, received.getVisibility());
        JSONObject body = new JSONObject(AppDriver.waitForRequest("PUT", "friendsies").body);
        assertEquals("12", body.getString("to_id"));
        assertEquals("friends", body.getString("button_type"));
    }
}
