package net.selvebex.selvebex;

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
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Signing in from the launch screen: the login form and its three server answers, signup, and
 * activation with a code, typed after signup or opened from the activation link.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSignInTest {

    @Before
    public void setUp() {
        TestServer.reset();
    }

    // ---- helpers shared by the Account*Test classes ----

    static void type(SelvebexMainActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(SelvebexMainActivity activity, int id) {
        activity.findViewById(id).performClick();
        AppDriver.idle();
    }

    static JSONObject body(TestServer.Request request) {
        try {
            return new JSONObject(request.body);
        } catch (Exception e) {
            throw new AssertionError("not a JSON body: " + request.body);
        }
    }

    static String storedUserId() {
        Context context = RuntimeEnvironment.getApplication();
        return AppDriver.session().getString(context.getString(R.string.user_id), null);
    }

    static void replyVital() {
        TestServer.reply("GET", "sessions/vital", 200, AppDriver.fixture("vital.json"));
        TestServer.reply("GET", "user/search_preferences", 200, "{}");
        TestServer.reply("POST", "users/apn_device_token", 201, "{}");
    }

    /** Switches to the More tab (page 4) and returns its view. */
    static android.view.View openMoreTab(SelvebexMainActivity activity) {
        activity.tabsViewPager.setCurrentItem(4);
        AppDriver.idle();
        return activity.tabsViewPager.getMoreTab().getView();
    }

    /** Launch screen, then its sign-in button, then the login form filled in. */
    static SelvebexMainActivity openLoginForm(String email, String password) {
        SelvebexMainActivity activity = AppDriver.start();
        click(activity, R.id.sign_in_button);
        type(activity, R.id.username_field, email);
        type(activity, R.id.password_field, password);
        return activity;
    }

    // ---- tests ----

    @Test
    public void signingInStoresTheSessionAndBuildsTheTabs() throws Exception {
        TestServer.reply("POST", "sessions", 201,
                "{\"user_id\":\"42\",\"auth_token\":\"tok-42\",\"short_school_name\":\"TC\"}");
        replyVital();
        final SelvebexMainActivity activity = openLoginForm(" ada@college.edu ", "secret pw");

        click(activity, R.id.next_button);
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isLoggedIn() && activity.tabsViewPager.getAdapter() != null;
            }
        });

        JSONObject sent = body(request("POST", "sessions"));
        assertEquals("ada@college.edu", sent.getString("email"));
        assertEquals("secret pw", sent.getString("password"));
        assertEquals("Android", sent.getString("type"));
        assertEquals("42", storedUserId());
        assertTrue(request("GET", "sessions/vital").cookies.contains("tok-42"));
        assertNull(fragmentIn(activity, R.id.login_fragment_placeholder));
    }

    @Test
    public void aFailedLoginShowsTheServerMessageAndClearsThePassword() {
        TestServer.reply("POST", "sessions", 400,
                "{\"error_code\":\"failed_login\",\"message\":\"Wrong email or password.\"}");
        final SelvebexMainActivity activity = openLoginForm("ada@college.edu", "wrong");

        click(activity, R.id.next_button);
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Wrong email or password.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.password_field)).getText().toString());
        assertEquals("ada@college.edu",
                ((EditText) activity.findViewById(R.id.username_field)).getText().toString());
        assertFalse(activity.isLoggedIn());
        assertNull(storedUserId());
    }

    @Test
    public void anotherRefusalShowsTheServerMessageAndStaysOnTheForm() {
        TestServer.reply("POST", "sessions", 400,
                "{\"error_code\":\"not_activated\",\"message\":\"Please activate your account first.\"}");
        SelvebexMainActivity activity = openLoginForm("new@college.edu", "pw");

        click(activity, R.id.next_button);

        waitForToast("Please activate your account first.");
        assertTrue(fragmentIn(activity, R.id.login_fragment_placeholder) instanceof LoginFragment);
        assertFalse(activity.isLoggedIn());
    }

    @Test
    public void anUnknownEmailOpensSignupWithTheTypedEmail() throws Exception {
        TestServer.reply("POST", "sessions", 400,
                "{\"error_code\":\"new_account\",\"message\":\"New account\"}");
        TestServer.reply("POST", "pending_invites/consolidated", 201,
                "{\"message\":\"Check your email for a code.\"}");
        final SelvebexMainActivity activity = openLoginForm("new@college.edu", "INVITE1");

        click(activity, R.id.next_button);
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragmentIn(activity, R.id.login_fragment_placeholder) instanceof SignupFragment;
            }
        });
        type(activity, R.id.first_field, " Grace ");
        type(activity, R.id.last_field, "Hopper");
        click(activity, R.id.next_button);

        JSONObject sent = body(waitForRequest("POST", "pending_invites/consolidated"));
        assertEquals("new@college.edu", sent.getString("email"));
        assertEquals("INVITE1", sent.getString("password"));
        assertEquals("Grace", sent.getString("first_name"));
        assertEquals("Hopper", sent.getString("last_name"));
    }

    @Test
    public void signupSuccessOpensTheActivationCodeScreen() {
        TestServer.reply("POST", "pending_invites/consolidated", 201,
                "{\"message\":\"Check your email for a code.\"}");
        final SelvebexMainActivity activity = AppDriver.start();
        FragmentManagerHelper.showSignup(activity, "new@college.edu", "INVITE1");
        AppDriver.idle();
        type(activity, R.id.first_field, "Grace");
        type(activity, R.id.last_field, "Hopper");

        click(activity, R.id.next_button);
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragmentIn(activity, R.id.login_fragment_placeholder) instanceof ActivationFragment;
            }
        });

        assertEquals("Check your email for a code.", ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.findViewById(R.id.activation_code));
        assertEquals("new@college.edu", activity.pendingLink);
    }

    @Test
    public void aRefusedSignupShowsTheServerMessageAndStays() {
        TestServer.reply("POST", "pending_invites/consolidated", 400,
                "{\"message\":\"That email is not a college email.\"}");
        final SelvebexMainActivity activity = AppDriver.start();
        FragmentManagerHelper.showSignup(activity, "x@gmail.com", "INVITE1");
        AppDriver.idle();
        type(activity, R.id.first_field, "Grace");
        type(activity, R.id.last_field, "Hopper");

        click(activity, R.id.next_button);
        waitForToast("That email is not a college email.");

        assertTrue(fragmentIn(activity, R.id.login_fragment_placeholder) instanceof SignupFragment);
        assertTrue(activity.findViewById(R.id.next_button).isShown());
    }

    @Test
    public void theActivationLinkOpensTheCodeScreenAndTheCodeSignsIn() throws Exception {
        TestServer.reply("POST", "accounts/consolidated", 201,
                "{\"message\":\"Welcome!\",\"user_id\":\"42\",\"auth_token\":\"tok-42\"}");
        replyVital();
        final SelvebexMainActivity activity = AppDriver.start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://api-host.example/create_account?identifier=abc123&email=new%40college.edu")));
        assertTrue(fragmentIn(activity, R.id.login_fragment_placeholder) instanceof ActivationFragment);

        EditText code = (EditText) activity.findViewById(R.id.activation_code);
        code.setText("7391");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isLoggedIn() && activity.tabsViewPager.getAdapter() != null;
            }
        });

        JSONObject sent = body(request("POST", "accounts/consolidated"));
        assertEquals("new@college.edu", sent.getString("email"));
        assertEquals("7391", sent.getString("code"));
        assertEquals("42", storedUserId());
    }

    @Test
    public void aStoredSessionTheServerFailsToLoadOffersAReloadThatSignsIn() {
        TestServer.reply("GET", "sessions/vital", 500, "{}");
        AppDriver.storeSession("7", "token-7");
        final SelvebexMainActivity activity = AppDriver.start();
        final View error = activity.findViewById(R.id.vital_call_error_layout);
        waitForRequest("GET", "sessions/vital");
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return error.getVisibility() == View.VISIBLE;
            }
        });
        assertNull(activity.tabsViewPager.getAdapter());

        replyVital();
        click(activity, R.id.reload_vital_call);
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.tabsViewPager.getAdapter() != null;
            }
        });

        assertEquals(View.GONE, error.getVisibility());
        assertEquals("Ada", activity.user.getFirstName());
    }

    @Test
    public void aLockedSchoolSignsInToTheLockScreenNamingTheSchool() throws Exception {
        JSONObject vital = AppDriver.vital().put("school_locked", 1).put("unlock_invite_threshold_met", false)
                .put("unlock_invite_threshold", 3).put("unlock_invite_current_count", 0);
        AppDriver.startSignedInWithVital(vital.toString());

        View lock = FragmentManagerHelper.lockedSchoolFragment.getView();
        assertEquals("at Test College", ((TextView) lock.findViewById(R.id.school_name)).getText().toString());
    }

    @Test
    public void theActivationLinkWithAStoredSessionSignsInWithThatSession() throws Exception {
        replyVital();
        TestServer.reply("PUT", "user/location", 204, "");
        AppDriver.storeSession("7", "token-7");
        final SelvebexMainActivity activity = AppDriver.start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://api-host.example/create_account?identifier=abc123&email=new%40college.edu")));
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isLoggedIn() && activity.tabsViewPager.getAdapter() != null;
            }
        });

        assertTrue(ShadowToast.showedToast(
                "This link is for activation only, please log out to activate an account."));
        assertFalse(fragmentIn(activity, R.id.login_fragment_placeholder) instanceof ActivationFragment);
        assertEquals("7", storedUserId());
    }
}
