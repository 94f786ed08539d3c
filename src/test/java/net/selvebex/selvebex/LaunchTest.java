package net.selvebex.selvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import net.selvebex.selvebex.testing.AppDriver;
import net.selvebex.selvebex.testing.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        TestServer.reset();
    }

    @Test
    public void withNoSessionTheLaunchScreenShowsAndSignInOpensTheLoginForm() {
        SelvebexMainActivity activity = AppDriver.start();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.launch_screen_placeholder)
                instanceof LaunchScreenFragment);
        assertEquals(null, activity.findViewById(R.id.username_field));

        activity.findViewById(R.id.sign_in_button).performClick();
        AppDriver.idle();

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.login_fragment_placeholder)
                instanceof LoginFragment);
        View username = activity.findViewById(R.id.username_field);
        assertNotNull(username);
        assertTrue(username.isShown());
    }

    @Test
    public void aStoredSessionSignsInWithTheServerAndBuildsTheTabs() {
        SelvebexMainActivity activity = AppDriver.startSignedIn();
        assertEquals("Ada", activity.user.getFirstName());
        assertEquals(5, activity.tabsViewPager.getAdapter().getCount());
        TestServer.Request vital = TestServer.requests().get(0);
        assertTrue(vital.path.startsWith("/api/api.php/sessions/vital?"));
        assertTrue(vital.cookies, vital.cookies.contains("token-7"));
    }
}
