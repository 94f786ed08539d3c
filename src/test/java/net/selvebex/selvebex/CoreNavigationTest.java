package net.selvebex.selvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.testing.AppDriver;
import net.selvebex.selvebex.testing.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Where a notification tap and the back key take the user. */
@RunWith(RobolectricTestRunner.class)
public class CoreNavigationTest {

    @Before
    public void setUp() throws Exception {
        TestServer.reset();
    }

    /** The intent a tapped notification carries (GcmIntentService.showNotification). */
    static Intent notificationIntent(int actionCode) {
        Context context = RuntimeEnvironment.getApplication();
        return new Intent(context, SelvebexMainActivity.class)
                .putExtra(context.getString(R.string.action), actionCode);
    }

    @Test
    public void aNotificationTapOpensTheTabItsActionCodeNames() {
        SelvebexMainActivity activity = AppDriver.startSignedIn();
        int[][] codeToTab = {{5, 2}, {10, 0}, {6, 1}, {12, 3}, {4, 1}, {13, 3}, {9, 0}, {2, 4}, {4, 1}};
        for (int[] pair : codeToTab) {
            activity.onNewIntent(notificationIntent(pair[0]));
            AppDriver.idle();
            assertEquals("action code " + pair[0], pair[1], activity.tabsViewPager.getCurrentItem());
        }
    }

    @Test
    public void notificationCodesSevenAndElevenOpenEditProfileAndTheInviteScreen() {
        SelvebexMainActivity activity = AppDriver.startSignedIn();

        activity.onNewIntent(notificationIntent(7));
        AppDriver.idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.overlay_placeholder)
                instanceof EditProfileFragment);

        activity.onNewIntent(notificationIntent(11));
        AppDriver.idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.overlay_placeholder)
                instanceof SelectContactsFragment);
    }

    @Test
    public void backOnEditProfileFirstOpensSearchPreferences() {
        SelvebexMainActivity activity = AppDriver.startSignedIn();
        activity.onNewIntent(notificationIntent(7));
        AppDriver.idle();

        activity.onBackPressed();
        AppDriver.idle();
        assertTrue(FragmentManagerHelper.searchPreferencesFragment instanceof SearchPreferencesFragment);
        assertTrue(FragmentManagerHelper.searchPreferencesFragment.isAdded());
    }

    @Test
    public void aNotificationTapThatStartsTheAppOpensItsTabOnceSignedIn() {
        TestServer.reply("GET", "sessions/vital", 200, AppDriver.fixture("vital.json"));
        TestServer.reply("GET", "user/search_preferences", 200, "{}");
        AppDriver.storeSession("7", "token-7");

        final SelvebexMainActivity activity = AppDriver.start(notificationIntent(5));
        AppDriver.idleUntil(() -> activity.isLoggedIn() && activity.tabsViewPager.getAdapter() != null);
        AppDriver.idle();

        assertEquals(2, activity.tabsViewPager.getCurrentItem());
    }

    @Test
    public void backReturnsToThePreviousTabAndLeavesFromTheFirst() {
        SelvebexMainActivity activity = AppDriver.startSignedIn();
        activity.findViewById(R.id.alerts_button).performClick();
        AppDriver.idle();
        assertEquals(2, activity.tabsViewPager.getCurrentItem());

        activity.onBackPressed();
        AppDriver.idle();
        assertEquals(0, activity.tabsViewPager.getCurrentItem());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signedOutBackClosesTheLoginFormBeforeLeaving() {
        SelvebexMainActivity activity = AppDriver.start();
        activity.findViewById(R.id.sign_in_button).performClick();
        AppDriver.idle();

        activity.onBackPressed();
        AppDriver.idle();
        assertNull(activity.getFragmentManager().findFragmentById(R.id.login_fragment_placeholder));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.launch_screen_placeholder)
                instanceof LaunchScreenFragment);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
