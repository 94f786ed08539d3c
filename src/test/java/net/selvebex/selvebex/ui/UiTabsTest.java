package net.selvebex.selvebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import net.selvebex.selvebex.AlertsFragment;
import net.selvebex.selvebex.ChatroomsTab;
import net.selvebex.selvebex.ConnectTab;
import net.selvebex.selvebex.R;
import net.selvebex.selvebex.SelectContactsFragment;
import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.testing.AppDriver;
import net.selvebex.selvebex.testing.TestServer;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The main tabs (toolbar and pager), the alerts sub-toolbar, the unread badge and the invite card. */
@RunWith(RobolectricTestRunner.class)
public class UiTabsTest {

    @Before
    public void setUp() {
        TestServer.reset();
        TestServer.reply("GET", "alerts/expanded", 200, "{\"alerts\":[]}");
    }

    @Test
    public void aToolbarTabSwitchesThePageAndTheModeAndBackReturns() {
        SelvebexMainActivity activity = AppDriver.startSignedIn();
        SelvebexTabsToolbar toolbar = activity.tabsToolbar;

        activity.findViewById(R.id.messages_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals(1, activity.tabsViewPager.getCurrentItem());
        Rect icon = new Rect();
        toolbar.messagesIcon.getGlobalVisibleRect(icon);
        assertTrue(icon.width() > 0);
        assertEquals(icon.left, toolbar.indicatorHighlight.getTranslationX(), 0.5);
        assertEquals(icon.width() / (float) toolbar.indicatorHighlight.getWidth(),
                toolbar.indicatorHighlight.getScaleX(), 0.001);
        assertEquals(1f, toolbar.indicatorHighlight.getAlpha(), 0.001);
        assertEquals(1, toolbar.mode);
        assertEquals(1f, toolbar.messagesButton.getAlpha(), 0.001);
        assertEquals(0.6f, toolbar.connectButton.getAlpha(), 0.001);
        assertEquals(View.GONE, toolbar.searchButton.getVisibility());

        activity.onBackPressed();
        AppDriver.idle();

        assertEquals(0, activity.tabsViewPager.getCurrentItem());
        assertEquals(0, toolbar.mode);
        assertEquals(1f, toolbar.connectButton.getAlpha(), 0.001);
        assertEquals(0.6f, toolbar.messagesButton.getAlpha(), 0.001);

        toolbar.moreButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(4, activity.tabsViewPager.getCurrentItem());
        assertEquals(0f, toolbar.indicatorHighlight.getAlpha(), 0.001);
    }

    @Test
    public void chatRoomsOffHidesTheirTabAndPageThreeIsASecondConnectTab() throws Exception {
        SelvebexMainActivity on = AppDriver.startSignedIn();
        assertEquals(View.VISIBLE, on.tabsToolbar.chatroomsButton.getVisibility());
        assertTrue(on.tabsViewPager.getMeetTab() instanceof ChatroomsTab);

        JSONObject vital = AppDriver.vital();
        vital.put("chat_rooms_enabled", false);
        SelvebexMainActivity off = AppDriver.startSignedInWithVital(vital.toString());

        assertEquals(View.GONE, off.tabsToolbar.chatroomsButton.getVisibility());
        assertTrue(off.tabsViewPager.getMeetTab() instanceof ConnectTab);
    }

    @Test
    public void theMessagesBadgeCountsTheUnreadThreadsOfTheSession() throws Exception {
        JSONObject vital = AppDriver.vital();
        vital.put("message_thread_list", new JSONObject(AppDriver.fixture("ui_threads.json"))
                .getJSONArray("threads"));
        SelvebexMainActivity activity = AppDriver.startSignedInWithVital(vital.toString());

        View badge = activity.findViewById(R.id.messages_badge_count_container);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", ((TextView) activity.findViewById(R.id.messages_badge_count)).getText().toString());
    }

    @Test
    public void theAlertsToolbarSwitchesBetweenPendingAndMutual() {
        final SelvebexMainActivity activity = AppDriver.startSignedIn();
        activity.findViewById(R.id.alerts_button).performClick();
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.alertsAdapter != null && activity.mutualAlertsAdapter != null;
            }
        });
        AlertsFragment alerts = (AlertsFragment) activity.tabsViewPager.getAdapter()
                .instantiateItem(activity.tabsViewPager, 2);
        AlertsTabToolbar toolbar = alerts.alertsToolbar;

        toolbar.mutualLayout.performClick();
        AppDriver.idle();

        assertEquals(1, toolbar.mode);
        assertEquals(1, AlertsFragment.viewPager.getCurrentItem());
        assertEquals(R.drawable.connect_clicked, toolbar.alertIcon.getTag());
        assertEquals(View.GONE, activity.findViewById(R.id.alert_settings_button).getVisibility());

        toolbar.pendingLayout.performClick();
        AppDriver.idle();

        assertEquals(0, toolbar.mode);
        assertEquals(0, AlertsFragment.viewPager.getCurrentItem());
        assertEquals(R.drawable.connect, toolbar.alertIcon.getTag());
    }

    @Test
    public void theGiftButtonShowsTheInviteCardAndItsSmsRowOpensTheContacts() throws Exception {
        JSONObject vital = AppDriver.vital();
        vital.put("bonus_text", "Invite 3 friends for batches of 5");
        SelvebexMainActivity activity = AppDriver.startSignedInWithVital(vital.toString());
        activity.findViewById(R.id.alerts_button).performClick();
        AppDriver.idle();
        assertEquals(View.VISIBLE, activity.tabsToolbar.giftButton.getVisibility());

        activity.tabsToolbar.giftButton.performClick();
        View card = activity.findViewById(R.id.invite_card);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Invite 3 friends for batches of 5",
                ((TextView) activity.findViewById(R.id.invite_batch_text)).getText().toString());

        activity.findViewById(R.id.sms_invite).performClick();
        AppDriver.idle();

        assertEquals(View.GONE, card.getVisibility());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.overlay_placeholder)
                instanceof SelectContactsFragment);
    }

    /** The chit-chat banner heading the messages list, found by its header text. */
    private static ChitChatBanner openBanner(SelvebexMainActivity activity) {
        activity.findViewById(R.id.messages_button).performClick();
        AppDriver.idle();
        View view = activity.findViewById(R.id.chitchat_header);
        while (!(view instanceof ChitChatBanner)) {
            view = (View) view.getParent();
        }
        return (ChitChatBanner) view;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the banner and confirms the dialog, as joining the queue does. */
    private static void joinQueue(ChitChatBanner banner) {
        banner.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Join the Queue", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void aFailedQueueJoinShowsTheServersErrorAndResetsTheBanner() {
        TestServer.reply("POST", "random_chats", 500, "{\"error_message\":\"ChitChat is closed tonight\"}");
        final SelvebexMainActivity activity = AppDriver.startSignedIn();
        ChitChatBanner banner = openBanner(activity);

        joinQueue(banner);
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.pendingChitChatState == 0;
            }
        });

        assertEquals("ChitChat is closed tonight", ShadowToast.getTextOfLatestToast());
        assertEquals("Start a ChitChat!", text(banner, R.id.chitchat_header));
    }

    @Test
    public void theBannersCrossLeavesTheQueue() {
        TestServer.reply("POST", "random_chats", 201, "{}");
        TestServer.reply("DELETE", "random_chats", 204, "");
        SelvebexMainActivity activity = AppDriver.startSignedIn();
        ChitChatBanner banner = openBanner(activity);
        joinQueue(banner);

        banner.findViewById(R.id.chitchat_x).performClick();

        assertEquals(0, activity.pendingChitChatState);
        assertEquals("Start a ChitChat!", text(banner, R.id.chitchat_header));
        assertEquals(View.GONE, banner.findViewById(R.id.chitchat_x).getVisibility());
        AppDriver.waitForRequest("DELETE", "random_chats");
    }
}
