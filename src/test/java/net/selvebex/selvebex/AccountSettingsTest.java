package net.selvebex.selvebex;

import static net.selvebex.selvebex.AccountSignInTest.body;
import static net.selvebex.selvebex.AccountSignInTest.openMoreTab;
import static net.selvebex.selvebex.AccountSignInTest.storedUserId;
import static net.selvebex.selvebex.testing.AppDriver.fragmentIn;
import static net.selvebex.selvebex.testing.AppDriver.waitForRequest;
import static net.selvebex.selvebex.testing.AppDriver.waitForToast;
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
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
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

import java.util.concurrent.Callable;

/**
 * The More tab and what it opens: Settings (notification frequency, logout, deactivation), the
 * promo code screen, and the alert and chat-room notification settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    @Before
    public void setUp() {
        TestServer.reset();
    }

    private static View openSettings(SelvebexMainActivity activity) {
        openMoreTab(activity).findViewById(R.id.drawer_more).performClick();
        AppDriver.idle();
        Fragment settings = fragmentIn(activity, R.id.overlay_placeholder);
        assertTrue(settings instanceof AccountFragments.SettingsFragment);
        return settings.getView();
    }

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void assertSessionClearedAndRestarted(SelvebexMainActivity activity) {
        assertNull(storedUserId());
        assertFalse(activity.isLoggedIn());
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelvebexMainActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void theMoreTabShowsTheUserAndItsRowsOpenTheirScreens() {
        SelvebexMainActivity activity = AppDriver.startSignedIn();
        View more = openMoreTab(activity);

        assertEquals("Ada Lovelace", ((TextView) more.findViewById(R.id.name_label)).getText().toString());
        assertEquals("3", ((TextView) more.findViewById(R.id.selvebex_score)).getText().toString());

        more.findViewById(R.id.edit_button).performClick();
        AppDriver.idle();
        assertTrue(fragmentIn(activity, R.id.overlay_placeholder) instanceof EditProfileFragment);
        more.findViewById(R.id.drawer_more).performClick();
        AppDriver.idle();
        assertTrue(fragmentIn(activity, R.id.overlay_placeholder) instanceof AccountFragments.SettingsFragment);
    }

    @Test
    public void settingsShowTheServerFrequencyAndWeeklyRecapsAreSent() throws Exception {
        TestServer.reply("GET", "settings/push_notifications", 200,
                "{\"push_notification_preferences\":{\"notification_frequency\":\"NIGHTLY\"}}");
        TestServer.reply("POST", "settings/push_notifications", 204, "");
        SelvebexMainActivity activity = AppDriver.startSignedIn();
        View settings = openSettings(activity);
        final TextView label = (TextView) settings.findViewById(R.id.notifications_settings_label);
        waitForRequest("GET", "settings/push_notifications");
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return label.getText().toString().equals("Notification Settings:   Nightly");
            }
        });

        settings.findViewById(R.id.notification_settings).performClick();
        shadowOf(latestDialog()).clickOnItem(2);
        JSONObject sent = body(waitForRequest("POST", "settings/push_notifications"));
        waitForToast("Push notification preference updated successfully.");

        assertEquals("WEEKLY", sent.getJSONObject("push_notification_preferences").getString("notification_frequency"));
        assertEquals("Notification Settings:   Weekly", label.getText().toString());
    }

    @Test
    public void logoutClearsTheSessionRestartsAndEndsItOnTheServer() {
        SelvebexMainActivity activity = AppDriver.startSignedIn();
        View settings = openSettings(activity);

        settings.findViewById(R.id.logout).performClick();
        TestServer.Request delete = waitForRequest("DELETE", "sessions/7");

        assertTrue(delete.cookies.contains("token-7"));
        assertSessionClearedAndRestarted(activity);
    }

    @Test
    public void aSessionExpiredReplyLogsOut() {
        TestServer.reply("PUT", "alerts/unhide/all", 401, "{\"message\":\"Unauthorized\"}");
        final SelvebexMainActivity activity = AppDriver.startSignedIn();
        View settings = openSettings(activity);

        settings.findViewById(R.id.hidden_alerts).performClick();
        shadowOf(latestDialog()).clickOnItem(1);
        waitForRequest("DELETE", "sessions/7");

        assertSessionClearedAndRestarted(activity);
    }

    @Test
    public void deactivatingSendsTheChosenReasonsAndSignsOut() throws Exception {
        TestServer.reply("GET", "accounts/can_deactivate", 200, "{}");
        TestServer.reply("POST", "deactivate", 202, "{\"message\":\"Your account has been deactivated.\"}");
        final SelvebexMainActivity activity = AppDriver.startSignedIn();
        View settings = openSettings(activity);

        settings.findViewById(R.id.deactivate).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragmentIn(activity, R.id.overlay_placeholder) instanceof AccountFragments.DeactivateFragment;
            }
        });
        View deactivate = fragmentIn(activity, R.id.overlay_placeholder).getView();
        ((View) deactivate.findViewById(R.id.deactivate_checkbox).getParent()).performClick();
        ((EditText) deactivate.findViewById(R.id.other_reason)).setText("Moving schools");
        deactivate.findViewById(R.id.deactivate_button).performClick();
        JSONObject sent = body(waitForRequest("POST", "deactivate"));
        waitForToast("Your account has been deactivated.");

        assertEquals("I don't find Selvebex useful. Moving schools", sent.getString("comments"));
        assertSessionClearedAndRestarted(activity);
    }

    @Test
    public void deactivatingWithoutAReasonSendsNothing() {
        SelvebexMainActivity activity = AppDriver.startSignedIn();
        FragmentManagerHelper.showAccountPage(activity, 4);
        AppDriver.idle();
        View deactivate = fragmentIn(activity, R.id.overlay_placeholder).getView();
        ((EditText) deactivate.findViewById(R.id.other_reason)).setText("   ");

        deactivate.findViewById(R.id.deactivate_button).performClick();
        AppDriver.idle();

        assertEquals("Please select a reason to deactivate", ShadowToast.getTextOfLatestToast());
        assertNull(request("POST", "deactivate"));
        assertEquals("7", storedUserId());
    }

    @Test
    public void aPromoCodeIsSentWithTheSessionAndTheScreenCloses() throws Exception {
        TestServer.reply("POST", "promo_code", 201, "{\"message\":\"Promo applied!\"}");
        final SelvebexMainActivity activity = AppDriver.startSignedInWithVital(AppDriver.fixture("account_vital_promo.json"));
        View promoButton = openMoreTab(activity).findViewById(R.id.promo_button);
        assertEquals(View.VISIBLE, promoButton.getVisibility());

        promoButton.performClick();
        AppDriver.idle();
        View promo = fragmentIn(activity, R.id.promo_screen_placeholder).getView();
        assertEquals("Got a promo code?", ((TextView) promo.findViewById(R.id.promo_title)).getText().toString());
        ((EditText) promo.findViewById(R.id.promo_code_field)).setText("SPRING");
        promo.findViewById(R.id.submit_button).performClick();
        TestServer.Request sent = waitForRequest("POST", "promo_code");
        waitForToast("Promo applied!");
        AppDriver.idle();

        assertEquals("SPRING", body(sent).getString("promo_code"));
        assertTrue(sent.cookies.contains("token-7"));
        assertNull(fragmentIn(activity, R.id.promo_screen_placeholder));
    }

    @Test
    public void alertSettingsLoadTheServerValuesSaveTheChangeAndCloseOnBack() throws Exception {
        TestServer.reply("GET", "user/alert_preferences", 200,
                "{\"alert_preferences\":{\"show_global\":1,\"show_friends\":0,\"show_hookup\":1,\"show_date\":0}}");
        TestServer.reply("PUT", "user/alert_preferences", 204, "");
        final SelvebexMainActivity activity = AppDriver.startSignedIn();
        activity.tabsViewPager.setCurrentItem(2);
        AppDriver.idle();
        activity.findViewById(R.id.alert_settings_button).performClick();
        AppDriver.idle();
        final View settings = fragmentIn(activity, R.id.overlay_placeholder).getView();
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((SwitchCompat) settings.findViewById(R.id.all_schools_switch)).isChecked();
            }
        });
        assertFalse(((SwitchCompat) settings.findViewById(R.id.friend_switch)).isChecked());
        assertTrue(((SwitchCompat) settings.findViewById(R.id.hookup_switch)).isChecked());

        ((SwitchCompat) settings.findViewById(R.id.date_switch)).setChecked(true);
        settings.findViewById(R.id.set_button).performClick();
        JSONObject sent = body(waitForRequest("PUT", "user/alert_preferences")).getJSONObject("alert_preferences");
        waitForToast("Alert Preferences Updated.");

        assertEquals(1, sent.getInt("show_global"));
        assertEquals(0, sent.getInt("show_friends"));
        assertEquals(1, sent.getInt("show_hookup"));
        assertEquals(1, sent.getInt("show_date"));
        assertNotNull(AppDriver.findText(settings, "Friends"));

        activity.onBackPressed();
        AppDriver.idle();
        assertNull(fragmentIn(activity, R.id.overlay_placeholder));
    }

    @Test
    public void chatRoomNotificationSettingsSendTheRoomAndItsSwitches() throws Exception {
        TestServer.reply("PUT", "meet/push_notification_preferences", 204, "");
        final SelvebexMainActivity activity = AppDriver.startSignedIn();
        FragmentManagerHelper.showRoomNotificationSettings(activity, "room-5",
                new JSONObject("{\"mentions\":1,\"mutuals\":0,\"unread_messages\":1,\"upvotes\":0}"));
        AppDriver.idle();
        View settings = fragmentIn(activity, R.id.overlay_placeholder).getView();
        assertTrue(((SwitchCompat) settings.findViewById(R.id.mentions_switch)).isChecked());
        assertFalse(((SwitchCompat) settings.findViewById(R.id.mutuals_switch)).isChecked());
        assertNotNull(AppDriver.findText(settings, "Unread messages"));

        ((SwitchCompat) settings.findViewById(R.id.upvotes_switch)).setChecked(true);
        settings.findViewById(R.id.set_button).performClick();
        JSONObject sent = body(waitForRequest("PUT", "meet/push_notification_preferences"));
        waitForToast("Notification Settings Updated.");

        assertEquals("room-5", sent.getString("room_id"));
        JSONObject prefs = sent.getJSONObject("preferences");
        assertEquals(1, prefs.getInt("mentions"));
        assertEquals(0, prefs.getInt("mutuals"));
        assertEquals(1, prefs.getInt("unread_messages"));
        assertEquals(1, prefs.getInt("upvotes"));
    }
}
