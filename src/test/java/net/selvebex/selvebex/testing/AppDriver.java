package net.selvebex.selvebex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import net.selvebex.selvebex.R;
import net.selvebex.selvebex.SelvebexMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Starts the app's launcher activity as its host does, with or without a stored session, against
 * the local {@link TestServer}, and waits for the app's background requests.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** A test resource under fixtures/, as text. */
    public static String fixture(String name) {
        InputStream in = AppDriver.class.getClassLoader().getResourceAsStream("fixtures/" + name);
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.next();
    }

    /** Stores a session as a sign-in does, so that the next start signs in with it. */
    public static void storeSession(String userId, String authToken) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getString(R.string.session_preferences), 0).edit()
                .putString(context.getString(R.string.user_id), userId)
                .putString(context.getString(R.string.auth_token), authToken)
                .commit();
    }

    /** Starts SelvebexMainActivity from a launcher intent and runs the main looper. */
    public static SelvebexMainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public static SelvebexMainActivity start(Intent intent) {
        ActivityController<SelvebexMainActivity> controller =
                Robolectric.buildActivity(SelvebexMainActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /**
     * Starts with a stored session (user 7) and the server's replies for the sign-in: the session
     * ("sessions/vital", fixture vital.json) and the search preferences. Waits until the tabs are
     * up.
     */
    public static SelvebexMainActivity startSignedIn() {
        TestServer.reply("GET", "sessions/vital", 200, fixture("vital.json"));
        TestServer.reply("GET", "user/search_preferences", 200, "{}");
        TestServer.reply("POST", "users/apn_device_token", 201, "{}");
        TestServer.reply("PUT", "user/location", 204, "");
        storeSession("7", "token-7");
        final SelvebexMainActivity activity = start();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isLoggedIn() && activity.tabsViewPager.getAdapter() != null;
            }
        });
        return activity;
    }

    /** Runs the main looper's due tasks. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, letting background requests (AsyncTask
     * threads) finish in between; fails after 10 seconds.
     */
    public static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached in 10 s");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
