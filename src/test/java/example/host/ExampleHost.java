package example.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavo.android.ApplauseResources.Ids;
import com.norvavo.android.R;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.dialog.ApplauseDialog;
import com.norvavo.android.dialog.AttachmentChooserDialog;
import com.norvavo.android.dialog.LoginDialog;
import com.norvavo.android.dialog.PasswordLoginDialog;
import com.norvavo.android.dialog.ReportDialog;
import com.norvavo.android.messages.Report;
import com.norvavo.android.protocol.identify.Identify;
import com.norvavo.android.ui.ProblemActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs the example host under Robolectric against the SDK server (README):
 * mvn -B test -Dtest=ExampleHost -Dsurefire.failIfNoSpecifiedTests=false -Dnorvavo.server=http://127.0.0.1:8765
 * Then, as a tester would: log in through the SDK's login dialog (a wrong password first), shake,
 * choose a bug report, add a picture of the host's screen, fill in a title and steps, send, and
 * print what the server received.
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
            try {
                before = new JSONObject(received());
            } catch (Exception e) {
                throw new AssertionError("no SDK server at " + System.getProperty("norvavo.server"), e);
            }
            shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.SYSTEM_ALERT_WINDOW);
            shadowOf((SensorManager) getSystemService(SENSOR_SERVICE))
                    .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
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
        final Activity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("ApplauseLogin".equals(thread.getName())) {
                thread.join(10000);
            }
        }
        System.out.println("Started; after its login with the stored credentials (none yet) the SDK's session is "
                + (AppComponentHolder.get().getSession().getSessionInfo().isLocal() ? "local (offline)" : "online"));

        // The tester logs in as a seed tester through the SDK's login dialog.
        idle();
        LoginDialog login = shown(LoginDialog.class);
        if (login == null) {
            // Stand-in for the SDK's identify step where it is not joined in: an identify reply
            // listing no users, which the SDK answers with its password login dialog.
            System.out.println("The SDK showed no login dialog at start; showing the one for an identify reply");
            AppComponentHolder.get().getLoginDialogSelector().show(Identify.withUsers());
            login = shown(LoginDialog.class);
        }
        if (login instanceof PasswordLoginDialog) {
            submit(login, "wrong-pw");
            final View error = login.findViewById(Ids.applause_login_error_container);
            waitFor("the login error", new Callable<Boolean>() {
                public Boolean call() {
                    return error.getVisibility() == View.VISIBLE;
                }
            });
            System.out.println("Wrong password: the dialog stays, showing: " + texts(error));
            submit(login, "tess-pw");
        }
        waitFor("the login", new Callable<Boolean>() {
            public Boolean call() {
                return shown(LoginDialog.class) == null;
            }
        });
        System.out.println("Logged in as " + HostApplication.TESTER + "; session online: "
                + !AppComponentHolder.get().getSession().getSessionInfo().isLocal());
        ApplauseDialog tutorial = shown(ApplauseDialog.class);
        if (tutorial != null) {
            System.out.println("Closing the SDK's " + tutorial.getClass().getSimpleName());
            tutorial.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }

        // A shake opens the SDK's report chooser; the tester picks a bug report.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {29.4f, 0f, 0f}).build());
        idle();
        ReportDialog chooser = shown(ReportDialog.class);
        System.out.println("Shake: the SDK shows its report chooser; the tester picks a bug report");
        chooser.findViewById(Ids.applause_report_dialog_bug).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        ProblemActivity problem = Robolectric.buildActivity(ProblemActivity.class, started).setup().get();

        // Without a screenshot from the shake, the tester adds the host's screen from the gallery.
        if (AppComponentHolder.get().getReport().itemCount() == 0) {
            // The add button's chooser: Robolectric's showDialog calls only onCreateDialog(int),
            // which the SDK does not override, so the same dialog is shown here.
            Dialog attachments = new AttachmentChooserDialog(problem, problem);
            attachments.show();
            attachments.findViewById(Ids.applause_report_add_from_gallery).performClick();
            Intent pick = shadowOf(problem).getNextStartedActivityForResult().intent;
            shadowOf(problem).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(screenOf(host))));
            System.out.println("Added the host's screen from the gallery");
        }
        // The SDK copies the picture on its report thread; a marker queued after it tells when.
        final CountDownLatch copied = new CountDownLatch(1);
        Report.runAsync(new Runnable() {
            public void run() {
                copied.countDown();
            }
        });
        copied.await(15, TimeUnit.SECONDS);
        ((EditText) problem.findViewById(Ids.applause_report_message_edit)).setText("Save button does nothing");
        ((EditText) problem.findViewById(R.id.applause_report_message_action_performed))
                .setText("1. Open the host 2. Tap Save");
        problem.findViewById(Ids.applause_send_report).performClick();
        System.out.println("Sent the report");

        waitFor("the upload", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return new JSONObject(received()).getJSONArray("uploads").length()
                        > before.getJSONArray("uploads").length();
            }
        });
        JSONObject now = new JSONObject(received());
        System.out.println("The server received in this run:");
        for (String kind : new String[] {"logins", "messages", "uploads"}) {
            for (int i = before.getJSONArray(kind).length(); i < now.getJSONArray(kind).length(); i++) {
                System.out.println("  " + kind + ": " + now.getJSONArray(kind).get(i));
            }
        }
    }

    private void submit(LoginDialog login, String password) {
        ((EditText) login.findViewById(Ids.applause_login_email_edit)).setText(HostApplication.TESTER);
        ((EditText) login.findViewById(Ids.applause_login_password_edit)).setText(password);
        login.findViewById(Ids.applause_login_btn_login).performClick();
        System.out.println("Login dialog: " + HostApplication.TESTER + " / " + password);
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

    /** The host's screen as a PNG, the picture a tester would pick from the gallery. */
    private static File screenOf(Activity activity) throws Exception {
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(activity.getCacheDir(), "host-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return png;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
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
