package net.selvebex.selvebex;

import static net.selvebex.selvebex.testing.AppDriver.fragmentIn;
import static net.selvebex.selvebex.testing.AppDriver.waitForRequest;
import static net.selvebex.selvebex.testing.TestServer.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.testing.AppDriver;
import net.selvebex.selvebex.testing.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The connect tab's card stack: nearby users on cards, swipes, the connect buttons on a card and
 * what their replies open, the end of the stack and the filters.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectCardsTest {

    private SelvebexMainActivity activity;

    @Before
    public void setUp() {
        TestServer.reset();
    }

    // ---- shared helpers for the Connect*Test classes ----

    static SwipableConnectTabFragment cards(SelvebexMainActivity activity) {
        return ((ConnectTab) activity.tabsViewPager.getConnectTab()).getSwipableFragment();
    }

    static String topName(SelvebexMainActivity activity) {
        SwipableConnectTabFragment cards = cards(activity);
        UserCardView top = cards == null ? null : cards.getTopCard();
        if (top == null || top.getVisibility() != View.VISIBLE) {
            return null;
        }
        return ((TextView) top.findViewById(R.id.card_name_info)).getText().toString();
    }

    static void waitForTop(final SelvebexMainActivity activity, final String name) {
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.equals(topName(activity));
            }
        });
    }

    /** Waits until the latest dialog shows this message (a sign-in notice may come first). */
    static AlertDialog waitForDialog(final String message) {
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing()
                        && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Signs in with the nearby users of connect_users.json and waits for the first card. */
    static SelvebexMainActivity startWithNearbyUsers() {
        TestServer.reply("GET", "users/nearby", 200, AppDriver.fixture("connect_users.json"));
        SelvebexMainActivity activity = AppDriver.startSignedIn();
        waitForTop(activity, "Bea C. '26");
        return activity;
    }

    static View waitForEndOfStack(SelvebexMainActivity activity) {
        final View end = activity.findViewById(R.id.end_of_batch_layout);
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return end.getVisibility() == View.VISIBLE;
            }
        });
        return end;
    }

    private static void drag(View card, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, 100, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String friendsiesReply(int friends, int date, int hookup) {
        return "{\"friendsies\":{\"friends\":" + friends + ",\"date\":" + date + ",\"hookup\":" + hookup + "},"
                + "\"other_has_revealed\":{\"friends\":0,\"date\":0,\"hookup\":0},"
                + "\"you_have_revealed\":{\"friends\":0,\"date\":0,\"hookup\":0}}";
    }

    // ---- tests ----

    @Test
    public void nearbyUsersShowOnCardsAndASwipeReportsTheUserAndShowsTheNext() {
        activity = startWithNearbyUsers();
        assertNotNull(request("GET", "users/nearby?num_users=20"));
        assertEquals("Cal D. '25", ((TextView) cards(activity).getBottomCard()
                .findViewById(R.id.card_name_info)).getText().toString());

        UserCardView top = cards(activity).getTopCard();
        drag(top, 10, 10 + top.getWidth());

        waitForRequest("POST", "users/swipe/21");
        waitForTop(activity, "Cal D. '25");
    }

    @Test
    public void theStackRefillsWithoutRepeatingUsersAndEndsAfterTheLast() {
        activity = startWithNearbyUsers();

        for (String next : new String[] {"Cal D. '25", "Dee E. '27"}) {
            UserCardView top = cards(activity).getTopCard();
            drag(top, 10, 10 + top.getWidth());
            waitForTop(activity, next);
        }
        UserCardView last = cards(activity).getTopCard();
        drag(last, 10, 10 + last.getWidth());

        // The refill after the first swipe got the same three users back, and none was added again.
        waitForEndOfStack(activity);
        assertNull(topName(activity));
        waitForRequest("POST", "users/swipe/23");
    }

    @Test
    public void theFriendsButtonSendsTheConnectCallAndANewMutualOpensTheMutualScreen() throws Exception {
        TestServer.reply("PUT", "friendsies", 200, friendsiesReply(2, 0, 0));
        activity = startWithNearbyUsers();

        cards(activity).getTopCard().friendsButton.performClick();

        JSONObject body = new JSONObject(waitForRequest("PUT", "friendsies").body);
        assertEquals("21", body.getString("to_id"));
        assertEquals("friends", body.getString("button_type"));
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragmentIn(activity, R.id.new_mutual_fragment_placeholder) instanceof NewMutualFragment;
            }
        });
        assertEquals(R.drawable.friends_mutual, cards(activity).getTopCard().friendsButton.getTag());

        activity.findViewById(R.id.mutual_back_button).performClick();
        AppDriver.idle();
        assertNull(fragmentIn(activity, R.id.new_mutual_fragment_placeholder));
    }

    @Test
    public void theMutualScreensMessageButtonOpensTheConversationWithThatUser() {
        TestServer.reply("PUT", "friendsies", 200, friendsiesReply(0, 0, 2));
        activity = startWithNearbyUsers();
        cards(activity).getTopCard().hookupButton.performClick();
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.mutual_message_button) != null;
            }
        });

        activity.findViewById(R.id.mutual_message_button).performClick();
        AppDriver.idle();

        assertNull(fragmentIn(activity, R.id.new_mutual_fragment_placeholder));
        assertTrue(FragmentManagerHelper.privateMessagingFragment instanceof PrivateMessagingFragment);
    }

    @Test
    public void aClickLimitReplyUndoesTheButtonAndOffersTheSmsInvites() {
        TestServer.reply("PUT", "friendsies", 400,
                "{\"message\":\"Out of clicks today\",\"error_code\":\"CLICK_LIMIT_REACHED\"}");
        activity = startWithNearbyUsers();
        UserCardView top = cards(activity).getTopCard();

        top.dateButton.performClick();
        AlertDialog dialog = waitForDialog("Out of clicks today");

        assertEquals(R.drawable.date_unselected, top.dateButton.getTag());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertTrue(FragmentManagerHelper.selectContactsFragment instanceof SelectContactsFragment);
        assertTrue(FragmentManagerHelper.selectContactsFragment.isAdded());
    }

    @Test
    public void tappingACardOpensTheProfileDetailAndBackClosesIt() {
        activity = startWithNearbyUsers();

        cards(activity).getTopCard().findViewById(R.id.image_and_info).performClick();
        AppDriver.idle();

        Fragment overlay = fragmentIn(activity, R.id.overlay_placeholder);
        assertTrue(overlay instanceof ConnectUserFragment);
        assertEquals("Bea C. '26", ((TextView) overlay.getView().findViewById(R.id.name_info)).getText().toString());
        assertEquals("2 miles away",
                ((TextView) overlay.getView().findViewById(R.id.distance_from_user)).getText().toString());
        assertTrue(((ConnectTab) activity.tabsViewPager.getConnectTab()).hasDetail());

        overlay.getView().findViewById(R.id.connect_detail_back_button).performClick();
        AppDriver.idle();
        assertNull(fragmentIn(activity, R.id.overlay_placeholder));
    }

    @Test
    public void anEmptyStackShowsItsEndAndTheSearchButtonLooksForUsersAgain() {
        TestServer.reply("GET", "users/nearby", 200, "{\"users\":[]}");
        activity = AppDriver.startSignedIn();
        View end = waitForEndOfStack(activity);
        assertTrue(((TextView) activity.findViewById(R.id.end_of_batch_text)).getText().toString()
                .startsWith("No more people nearby"));

        TestServer.reply("GET", "users/nearby", 200, AppDriver.fixture("connect_users.json"));
        activity.findViewById(R.id.tabs_search_button).performClick();

        waitForTop(activity, "Bea C. '26");
        assertEquals(View.GONE, end.getVisibility());
    }

    @Test
    public void theFilterSummaryOpensThePanelWhoseChoiceKeepsOnlyTheMatchingUsers() {
        activity = startWithNearbyUsers();
        TextView summary = (TextView) activity.findViewById(R.id.filter_display);
        View panel = activity.findViewById(R.id.connect_filter_view);

        summary.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.findViewById(R.id.study_icon).performClick();
        assertEquals(View.VISIBLE, activity.deptGroupChooser.getVisibility());
        activity.onBackPressed();
        panel.findViewById(R.id.male_icon).performClick();
        assertEquals("Male", summary.getText().toString());
        panel.findViewById(R.id.done_filter_button).performClick();

        assertEquals(View.GONE, panel.getVisibility());
        waitForTop(activity, "Cal D. '25");
        assertNull(cards(activity).getBottomCard());
    }

    @Test
    public void anExpiredSessionWhileLoadingCardsLogsOut() {
        TestServer.reply("GET", "users/nearby", 200, "{\"users\":[]}");
        activity = AppDriver.startSignedIn();
        waitForEndOfStack(activity);
        TestServer.reply("GET", "users/nearby", 401, "{\"message\":\"expired\"}");

        activity.findViewById(R.id.tabs_search_button).performClick();

        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !activity.isLoggedIn();
            }
        });
        assertFalse(activity.isLoggedIn());
    }

    @Test
    public void aNewFilterPanelAppliesOnlyTheChoicesItShows() {
        activity = startWithNearbyUsers();
        activity.findViewById(R.id.filter_display).performClick();
        View panel = activity.findViewById(R.id.connect_filter_view);
        panel.findViewById(R.id.male_icon).performClick();
        panel.findViewById(R.id.done_filter_button).performClick();
        waitForTop(activity, "Cal D. '25");

        final SelvebexMainActivity restarted = startWithNearbyUsers();
        TextView summary = (TextView) restarted.findViewById(R.id.filter_display);
        panel = restarted.findViewById(R.id.connect_filter_view);
        summary.performClick();
        panel.findViewById(R.id.any_sex_icon).performClick();
        assertEquals("All students", summary.getText().toString());
        panel.findViewById(R.id.done_filter_button).performClick();

        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cards(restarted).getBottomCard() != null;
            }
        });
        assertEquals("Bea C. '26", topName(restarted));
    }
}
