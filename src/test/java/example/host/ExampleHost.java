package example.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavo.android.ApplauseResources.Ids;
import com.norvavo.android.R;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.dialog.ApplauseDialog;
import com.norvavo.android.dialog.LoginDialog;
import com.norvavo.android.dialog.ReportDialog;
import com.norvavo.android.messages.Report;
import com.norvavo.android.ui.ProblemActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs the example host under Robolectric against the SDK server (README):
 * mvn -B test -Dtest=ExampleHost -Dsurefire.failIfNoSpecifiedTests=false -Dnorvavo.server=http://127.0.0.1:8765
 * Then, as a tester would: the SDK's start logs in with the stored credentials (a password that has
 * changed since, so it falls back to the anonymous account); a tap on the login notification
 * opens the quick login; a shake opens the report chooser; the tester asks for the next
 * screenshot, shakes again, fills in a title and steps, sends, and it prints what the server
 * received.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ExampleHost.Device.class)
public class ExampleHost {

    /**
     * The device's part: it grants the permissions that the manifest asks for before the host app
     * starts, it has an accelerometer, and the SDK kept the tester's credentials from an earlier
     * run, whose password has changed since.
     */
    public static class Device extends HostApplication {
        @Override
        public void onCreate() {
            try {
                before = new JSONObject(received());
            } catch (Exception e) {
                throw new AssertionError("no SDK server at " + System.getProperty("norvavo.server"), e);
            }
            shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.SYSTEM_ALERT_WINDOW);
            shadowOf((SensorManager) getSystemService(SENSOR_SERVICE))
                    .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
            getSharedPreferences("ApplauseCredentials", MODE_PRIVATE).edit()
                    .putString("username", TESTER).putString("password", "old-pw").commit();
            super.onCreate();
        }
    }

    /** What the server had received before this run. */
    static JSONObject before;
    Application app;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        System.out.println("SDK server: " + System.getProperty("norvavo.server"));
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("ApplauseLogin".equals(thread.getName())) {
                thread.join(10000);
            }
        }
        System.out.println("Start: the SDK logs in with its stored " + HostApplication.TESTER + " / old-pw:");
        printReceived("logins");
        closeTutorial();
        printNotifications();

        // The login notification opens the quick login, which logs the configured tester in.
        System.out.println("Tap on the login notification");
        shadowOf(notifications()).getNotification(0x5611A).contentIntent.send();  // LoginNotification's id
        waitFor("the quick login", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return new JSONObject(received()).getJSONArray("logins").length()
                        > before.getJSONArray("logins").length() && shown(LoginDialog.class) == null;
            }
        });
        View picked = AppComponentHolder.get().getQuickLoginDialog().findViewById(Ids.applause_login_progress_user);
        System.out.println("The SDK's quick login picked " + ((TextView) picked.findViewById(Ids.applause_user_name))
                .getText() + " from identify's testers and logged in with no password:");
        printReceived("logins");
        printNotifications();

        // A shake captures the host's screen and opens the report chooser; the tester picks a bug report.
        ProblemActivity problem = shakeForBugReport(host);
        ((EditText) problem.findViewById(Ids.applause_report_message_edit)).setText("Save button does nothing");
        ((EditText) problem.findViewById(R.id.applause_report_message_action_performed))
                .setText("1. Open the host 2. Tap Save");
        // Add, then "take the next screenshot": Robolectric's showDialog calls only onCreateDialog(int),
        // so the chooser comes from the activity's onCreateDialog(int, Bundle), as on a device.
        problem.findViewById(Ids.applause_report_add_button).performClick();
        Dialog attachments = ReflectionHelpers.callInstanceMethod(problem, "onCreateDialog",
                ClassParameter.from(int.class, 1), ClassParameter.from(Bundle.class, null));
        attachments.show();
        attachments.findViewById(Ids.applause_report_add_screenshot).performClick();
        System.out.println("Next screenshot: " + ShadowToast.getTextOfLatestToast());
        back(host);
        Thread.sleep(1100);  // the SDK takes one shake a second
        problem = shakeForBugReport(host);
        System.out.println("The report now has " + AppComponentHolder.get().getReport().itemCount()
                + " screenshots, title \"" + ((EditText) problem.findViewById(Ids.applause_report_message_edit)).getText()
                + "\"");
        // The tester turns the device: the SDK's screen watcher queues a condition for the report's packet.
        RuntimeEnvironment.setQualifiers("+land");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Turned the device to landscape");
        problem.findViewById(Ids.applause_send_report).performClick();
        back(host);
        System.out.println("Sent the report");

        waitFor("the uploads", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return new JSONObject(received()).getJSONArray("uploads").length()
                        >= before.getJSONArray("uploads").length() + 2;
            }
        });
        System.out.println("The server received in this run:");
        printReceived("messages");
        printReceived("uploads");
    }

    /** The SDK's bug report screen in front. */
    ActivityController<ProblemActivity> problemScreen;

    /** Shakes the device, picks a bug report in the SDK's chooser and brings up its screen. */
    private ProblemActivity shakeForBugReport(ActivityController<HostActivity> host) throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {29.4f, 0f, 0f}).build());
        idle();
        System.out.println("Shake: the SDK shows its " + shown(ReportDialog.class).getClass().getSimpleName()
                + "; the tester picks a bug report");
        shown(ReportDialog.class).findViewById(Ids.applause_report_dialog_bug).performClick();
        host.pause();
        problemScreen = Robolectric.buildActivity(ProblemActivity.class, shadowOf(app).getNextStartedActivity())
                .setup();
        // The SDK saves the screenshot on its report thread; a marker queued after it tells when.
        final CountDownLatch saved = new CountDownLatch(1);
        Report.runAsync(new Runnable() {
            public void run() {
                saved.countDown();
            }
        });
        saved.await(15, TimeUnit.SECONDS);
        return problemScreen.get();
    }

    /** The finished report screen goes and the host's screen comes back to the front. */
    private void back(ActivityController<HostActivity> host) {
        problemScreen.pause();
        host.resume();
        problemScreen.stop().destroy();
    }

    private void closeTutorial() {
        idle();
        ApplauseDialog tutorial = shown(ApplauseDialog.class);
        if (tutorial != null) {
            System.out.println("Closing the SDK's " + tutorial.getClass().getSimpleName());
            tutorial.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void printNotifications() {
        for (Notification notification : shadowOf(notifications()).getAllNotifications()) {
            System.out.println("  notification: " + notification.tickerText);
        }
    }

    private static void printReceived(String kind) throws Exception {
        JSONArray all = new JSONObject(received()).getJSONArray(kind);
        for (int i = before.getJSONArray(kind).length(); i < all.length(); i++) {
            System.out.println("  " + kind + ": " + all.get(i));
        }
        before.put(kind, all);
    }

    private <T extends View> T shown(Class<T> type) {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    private static String received() throws Exception {
        return new Scanner(new URL(System.getProperty("norvavo.server") + "/received").openStream(), "UTF-8")
                .useDelimiter("\\A").next();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
            idle();
        }
    }
}
