package net.selvebex.selvebex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.selvebex.selvebex.R;
import net.selvebex.selvebex.SelvebexApplication;
import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.SwipableConnectTabFragment;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;

import com.pusher.client.channel.impl.InternalChannel;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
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

    /** The session fixture vital.json, to change before {@link #startSignedInWithVital}. */
    public static JSONObject vital() throws Exception {
        return new JSONObject(fixture("vital.json"));
    }

    /** The preferences a sign-in stores the session in. */
    public static SharedPreferences session() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getString(R.string.session_preferences), Context.MODE_PRIVATE);
    }

    /** Stores a session as a sign-in does, so that the next start signs in with it. */
    public static void storeSession(String userId, String authToken) {
        Context context = RuntimeEnvironment.getApplication();
        session().edit()
                .putString(context.getString(R.string.user_id), userId)
                .putString(context.getString(R.string.auth_token), authToken)
                .commit();
    }

    /** Starts SelvebexMainActivity from a launcher intent and runs the main looper. */
    public static SelvebexMainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /**
     * Starts SelvebexMainActivity from the intent and runs the main looper. The open screens left
     * from an earlier start are cleared first ({@link #clearOpenScreens}).
     */
    public static SelvebexMainActivity start(Intent intent) {
        clearOpenScreens();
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
        return startSignedInWithVital(fixture("vital.json"));
    }

    /** Signs in as {@link #startSignedIn} does, with the given session reply (e.g. a changed vital.json). */
    public static SelvebexMainActivity startSignedInWithVital(String vital) {
        TestServer.reply("GET", "sessions/vital", 200, vital);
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

    /**
     * FragmentManagerHelper keeps the open screens in static fields, and SwipableConnectTabFragment
     * the connect filters for later card stacks; they outlive a test's activity within one
     * Robolectric sandbox, while a new process would start with them empty. This empties them.
     */
    public static void clearOpenScreens() {
        clearStatics(FragmentManagerHelper.class);
        clearStatics(SwipableConnectTabFragment.class);
    }

    private static void clearStatics(Class<?> type) {
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()
                    && !Modifier.isFinal(field.getModifiers())) {
                try {
                    field.setAccessible(true);
                    field.set(null, null);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * Lets Robolectric's MediaPlayer play the app's sounds: it needs media info for each data source,
     * here the given duration and no preparation delay.
     */
    public static void giveMediaInfo(int durationMillis) {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
    }

    /**
     * Hands an event to the app's subscribed Pusher channel as the Pusher service would send it
     * (its data a JSON string); the app's listeners run on Pusher's event thread, so idle after.
     */
    public static void pusherEvent(SelvebexMainActivity activity, String channel, String event, String data)
            throws Exception {
        InternalChannel subscribed = (InternalChannel) ((SelvebexApplication) activity.getApplication())
                .pusherClient.getPrivateChannel(channel);
        subscribed.onMessage(event, new JSONObject().put("event", event).put("channel", channel).put("data", data).toString());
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

    /**
     * Runs the main looper, letting background requests finish, until the app has sent METHOD to
     * the API path (see {@link TestServer#request}); returns the first such request.
     */
    public static TestServer.Request waitForRequest(final String method, final String apiPath) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestServer.request(method, apiPath) != null;
            }
        });
        return TestServer.request(method, apiPath);
    }

    /** Runs the main looper until the latest toast shows this text. */
    public static void waitForToast(final String text) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The fragment in the activity's container view, or null. */
    public static Fragment fragmentIn(SelvebexMainActivity activity, int containerId) {
        return activity.getFragmentManager().findFragmentById(containerId);
    }

    /** The first shown TextView under the view (or the view itself) with exactly this text, or null. */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of the type under the view (or the view itself), depth first, or null. */
    public static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
