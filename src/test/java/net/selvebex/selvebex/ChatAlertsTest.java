package net.selvebex.selvebex;

import static net.selvebex.selvebex.testing.TestServer.lastRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ChatAlertsTest {

    private SelvebexMainActivity activity;

    @Before
    public void setUp() {
        TestServer.reset();
        TestServer.reply("GET", "alerts/expanded", 200, AppDriver.fixture("chat_alerts.json"));
    }

    /** Signs in, opens the alerts tab and waits until its first list shows both alerts. */
    private ListView openAlertsTab() {
        activity = AppDriver.startSignedIn();
        activity.findViewById(R.id.alerts_button).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.alerts_list);
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 2;
            }
        });
        return list;
    }

    /** Drags the row at the given position to the right across most of the list, as a finger. */
    private void swipeRow(ListView list, int position) {
        View row = list.getChildAt(position);
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        float y = at[1] + row.getHeight() / 2f;
        float x = at[0] + 10;
        long down = SystemClock.uptimeMillis();
        float[] xs = {x, x + 40, x + list.getWidth() * 0.4f, x + list.getWidth() * 0.8f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            MotionEvent event = MotionEvent.obtain(down, down + 100 * i, actions[i], xs[i], y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        // Lets the slide-out animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theAlertsTabLoadsBothListsAndShowsTheAlerts() {
        ListView list = openAlertsTab();
        assertNotNull(AppDriver.findText(list, "Bo invited you to the room Chess Club"));
        assertNotNull(AppDriver.findText(list, "2h"));
        assertNotNull(lastRequest("GET", "alerts/expanded?return_just_legacy_alerts=0&return_just_pending_connect_alerts=1"));
        assertNotNull(lastRequest("GET", "alerts/expanded?return_just_legacy_alerts=0&return_just_mutual_connect_alerts=1"));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_alert_text).getVisibility());
    }

    @Test
    public void theUnreadAlertsCountShowsOnTheAlertsTabUntilItIsOpened() throws Exception {
        activity = AppDriver.startSignedInWithVital(AppDriver.vital().put("num_unread_alerts", 3).toString());
        final View badge = activity.findViewById(R.id.alerts_badge_count_container);
        // The pager loads the hidden alerts tab at sign-in, which leaves the count.
        AppDriver.idleUntil(() -> activity.alertsAdapter != null && activity.mutualAlertsAdapter != null);
        assertTrue(badge.isShown());
        assertEquals("3", ((TextView) activity.findViewById(R.id.alerts_badge_count)).getText().toString());

        activity.findViewById(R.id.alerts_button).performClick();
        AppDriver.idleUntil(() -> !badge.isShown());
    }

    @Test
    public void tappingAChatRoomInviteAlertOpensTheChatRoomsTab() {
        ListView list = openAlertsTab();
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppDriver.idle();
        assertEquals(3, activity.tabsViewPager.getCurrentItem());
    }

    @Test
    public void tappingAClosedBetaRoomAlertOnlyExplains() {
        ListView list = openAlertsTab();
        list.performItemClick(list.getChildAt(1), 1, 0);
        AppDriver.idle();
        assertEquals("The ChatRooms beta test is over, sorry.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.tabsViewPager.getCurrentItem());
    }

    @Test
    public void swipingAnAlertAwayAndConfirmingHidesItOnTheServer() throws Exception {
        TestServer.reply("PUT", "alerts/hide", 204, "");
        ListView list = openAlertsTab();
        swipeRow(list, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Would you like to hide this alert?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitForRequest("PUT", "alerts/hide");
        AppDriver.idle();

        assertEquals(41, new JSONObject(lastRequest("PUT", "alerts/hide").body).getInt("notif_id"));
        assertEquals("Alert Hidden", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertNull(AppDriver.findText(list, "Bo invited you to the room Chess Club"));
    }

    @Test
    public void cancellingTheHidePutsTheAlertBackAndSendsNothing() {
        ListView list = openAlertsTab();
        swipeRow(list, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertEquals(2, list.getAdapter().getCount());
        assertNotNull(AppDriver.findText(list, "Bo invited you to the room Chess Club"));
        assertNull(lastRequest("PUT", "alerts/hide"));
    }

    @Test
    public void aMurmurAlertOpensTheOwnProfileWhereAMurmurCanBeLiked() throws Exception {
        TestServer.reply("GET", "alerts/expanded", 200, "{\"alerts\": [{\"notif_id\": \"43\", \"from_id\": \"12\","
                + " \"post_id\": \"88\", \"type\": \"murmur\", \"icon_name\": \"\", \"is_mutual\": \"0\","
                + " \"message\": \"Someone wrote you a compliment\", \"time_since\": \"3m\", \"batch_tag\": null,"
                + " \"status\": \"unread\"}]}");
        TestServer.reply("POST", "murmurs/like/88", 201, "{\"murmur_likes\": [{\"user_id\": 12}, {\"user_id\": 7}]}");
        activity = AppDriver.startSignedInWithVital(AppDriver.fixture("vital.json").replace("\"murmurs\": []",
                "\"murmurs\": [{\"id\": 88, \"html_content\": \"\", \"liked_by_user\": false, \"num_likes\": 1,"
                + " \"time_elapsed\": \"3m\", \"type\": \"Compliment\", \"status\": \"approved\", \"is_anonymous\": \"1\","
                + " \"tagged_users\": [], \"compliment\": \"Best chess opening on campus\"}]"));
        activity.findViewById(R.id.alerts_button).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.alerts_list);
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 1;
            }
        });
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View profile = FragmentManagerHelper.profileFragment == null ? null : FragmentManagerHelper.profileFragment.getView();
                return profile != null && ((ListView) profile.findViewById(R.id.connect_list)).getCount() == 2;
            }
        });
        View profile = FragmentManagerHelper.profileFragment.getView();
        // The user scrolls below the profile header to the murmur.
        ((ListView) profile.findViewById(R.id.connect_list)).setSelection(1);
        AppDriver.idle();
        assertNotNull(AppDriver.findText(profile, "Best chess opening on campus"));
        profile.findViewById(R.id.like_button).performClick();
        assertEquals("2", ((android.widget.TextView) profile.findViewById(R.id.num_murmur_likes)).getText().toString());
        AppDriver.waitForRequest("POST", "murmurs/like/88");
    }

    @Test
    public void switchingToMutualAlertsAfterAFailedLoadShowsTheEmptyText() {
        TestServer.reply("GET", "alerts/expanded", 500, "{}");
        activity = AppDriver.startSignedIn();
        activity.findViewById(R.id.alerts_button).performClick();
        AppDriver.idleUntil(() -> TestServer.requests().stream()
                .filter(r -> r.path.contains("alerts/expanded")).count() >= 2);
        AppDriver.idle();
        activity.findViewById(R.id.mutual_layout).performClick();
        AppDriver.idle();
        assertEquals(1, ((net.selvebex.selvebex.ui.AlertsTabToolbar) activity.findViewById(R.id.alerts_toolbar)).mode);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_alert_text).getVisibility());
    }
}
