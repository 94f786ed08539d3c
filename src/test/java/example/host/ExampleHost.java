package example.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.norvavo.android.ApplauseResources.Ids;
import com.norvavo.android.dialog.LoginDialog;
import com.norvavo.android.dialog.ReportDialog;
import com.norvavo.android.dialog.tutorial.TutorialDialog;
import com.norvavo.android.ui.ProblemActivity;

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

import java.util.concurrent.Callable;

/**
 * Runs the example host under Robolectric against the SDK server (README):
 * mvn -B test -Dtest=ExampleHost -Dsurefire.failIfNoSpecifiedTests=false -Dnorvavo.server=http://127.0.0.1:8765
 * The host starts, and the SDK's start logs in (no stored credentials: the anonymous account) and
 * shows its tutorial. Then what a tester's hands do: Skip, a tap on the login notification (the
 * quick login), a shake, Bug report in the chooser, a title typed, Send. What arrived is read on
 * the SDK server's console.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ExampleHost.Device.class)
public class ExampleHost {

    /**
     * The device's part: it grants the permissions that the manifest asks for before the host app
     * starts, and it has an accelerometer.
     */
    public static class Device extends HostApplication {
        @Override
        public void onCreate() {
            shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.SYSTEM_ALERT_WINDOW);
            shadowOf((SensorManager) getSystemService(SENSOR_SERVICE))
                    .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
            super.onCreate();
        }
    }

    Application app;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        waitFor("the SDK's tutorial", () -> shown(TutorialDialog.class) != null);
        shown(TutorialDialog.class).findViewById(Ids.applause_tutorial_skip_button).performClick();
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        for (Notification notification : shadowOf(notifications()).getAllNotifications()) {
            System.out.println("Notification: " + notification.tickerText);
        }

        shadowOf(notifications()).getNotification(0x5611A).contentIntent.send();  // LoginNotification's id
        idle();
        waitFor("the quick login", () -> shown(LoginDialog.class) == null);

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {29.4f, 0f, 0f}).build());
        idle();
        shown(ReportDialog.class).findViewById(Ids.applause_report_dialog_bug).performClick();
        host.pause();
        ActivityController<ProblemActivity> problem = Robolectric.buildActivity(ProblemActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        ((EditText) problem.get().findViewById(Ids.applause_report_message_edit)).setText("Save button does nothing");
        problem.get().findViewById(Ids.applause_send_report).performClick();
        problem.pause();
        host.resume();
        problem.stop().destroy();
        // The tester keeps the host open while the SDK sends the report and uploads its screenshot.
        Thread.sleep(3000);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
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

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (SDK server at "
                        + System.getProperty("norvavo.server") + "?)");
            }
            Thread.sleep(20);
            idle();
        }
    }
}
