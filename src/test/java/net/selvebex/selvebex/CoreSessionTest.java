package net.selvebex.selvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import net.selvebex.selvebex.testing.AppDriver;
import net.selvebex.selvebex.testing.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Resuming a stored session: the session call's parse, its error screen, 401 and the 503 killswitch. */
@RunWith(RobolectricTestRunner.class)
public class CoreSessionTest {

    @Before
    public void setUp() throws Exception {
        TestServer.reset();
        TestServer.reply("GET", "user/search_preferences", 200, "{}");
        AppDriver.storeSession("7", "token-7");
    }

    private static String vitalWithout(String key) throws Exception {
        JSONObject vital = AppDriver.vital();
        vital.remove(key);
        return vital.toString();
    }

    @Test
    public void aSessionReplyMissingARequiredKeyShowsTheErrorScreenAndReloadSignsIn() throws Exception {
        TestServer.reply("GET", "sessions/vital", 200, vitalWithout("chitchat_status"));
        final SelvebexMainActivity activity = AppDriver.start();
        final View error = activity.findViewById(R.id.vital_call_error_layout);
        AppDriver.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return error.getVisibility() == View.VISIBLE;
        });
        assertEquals(null, activity.tabsViewPager.getAdapter());

        TestServer.reply("GET", "sessions/vital", 200, AppDriver.fixture("vital.json"));
        activity.findViewById(R.id.reload_vital_call).performClick();
        AppDriver.idleUntil(() -> activity.tabsViewPager.getAdapter() != null);

        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.GONE, activity.loadingSplashView.getVisibility());
        assertEquals("Ada", activity.user.getFirstName());
    }

    @Test
    public void aProfileWithoutAGenderOpensOnboardingOnceSignedIn() throws Exception {
        JSONObject vital = AppDriver.vital();
        vital.getJSONObject("self_user").getJSONObject("profile").put("gender", "");
        TestServer.reply("GET", "sessions/vital", 200, vital.toString());
        final SelvebexMainActivity activity = AppDriver.start();
        AppDriver.idleUntil(() -> activity.tabsViewPager.getAdapter() != null);
        AppDriver.idle();

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.overlay_placeholder)
                instanceof OnBoardingFragment);
    }

    @Test
    public void anExpiredSessionSignsOutAndTellsTheServer() {
        TestServer.reply("GET", "sessions/vital", 401, "{\"message\":\"expired\"}");
        TestServer.reply("DELETE", "sessions/7", 204, "");
        final SelvebexMainActivity activity = AppDriver.start();
        AppDriver.idleUntil(() -> activity.isFinishing());
        AppDriver.waitForRequest("DELETE", "sessions/7");

        assertEquals("Session expired. Please login again.", ShadowToast.getTextOfLatestToast());
        assertNull(AppDriver.session().getString(activity.getString(R.string.user_id), null));
        assertNull(AppDriver.session().getString(activity.getString(R.string.auth_token), null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelvebexMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void a503ShowsTheServersMessageRestartsSignedOutAndASignInWorksAgain() {
        TestServer.reply("GET", "sessions/vital", 503, "{\"message\":\"Selvebex is resting.\"}");
        TestServer.reply("GET", "user/search_preferences", 503, "{\"message\":\"Selvebex is resting.\"}");
        final SelvebexMainActivity activity = AppDriver.start();
        AppDriver.idleUntil(() -> activity.isFinishing());
        AppDriver.idleUntil(() -> TestServer.requests().size() >= 2);
        AppDriver.idle();

        assertEquals("Selvebex is resting.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(AppDriver.session().getString(activity.getString(R.string.user_id), null));
        assertFalse(activity.isLoggedIn());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelvebexMainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());

        TestServer.reply("GET", "sessions/vital", 200, AppDriver.fixture("vital.json"));
        TestServer.reply("GET", "user/search_preferences", 200, "{}");
        AppDriver.storeSession("7", "token-7");
        final SelvebexMainActivity restarted = AppDriver.start();
        AppDriver.idleUntil(() -> restarted.tabsViewPager.getAdapter() != null);
    }
}
