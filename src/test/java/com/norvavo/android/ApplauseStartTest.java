package com.norvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.norvavo.android.attachment.Attachment;
import com.norvavo.android.attachment.Session;
import com.norvavo.android.config.ApplauseConfig;
import com.norvavo.android.di.AppComponent;
import com.norvavo.android.details.User;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.di.DefaultAppComponent;
import com.norvavo.android.di.FakeApi;
import com.norvavo.android.messages.ConditionMessage;
import com.norvavo.android.messages.FeedbackMessage;
import com.norvavo.android.messages.Report;
import com.norvavo.android.protocol.identify.Identify;
import com.norvavo.android.screenshot.ScreenshotListener;
import com.norvavo.android.messages.ProblemMessage;
import com.norvavo.android.storage.LocalStore;
import com.norvavo.android.ui.ProblemActivity;
import localserver.sdk.SdkServer;
import com.sun.net.httpserver.HttpServer;

import net.selvebex.selvebex.testing.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * The SDK's entry: Applause.start, queuing a message through the session it creates, and the
 * shake trigger.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApplauseStartTest {

    @Test
    public void startBuildsTheGraphFromTheDefaultsAndTracksStartedActivities() throws Exception {
        Applause.start(RuntimeEnvironment.getApplication(), "qa@example.com", Applause.Mode.QA);

        AppComponent component = AppComponentHolder.get();
        ApplauseConfig config = component.getConfig();
        assertEquals("qa@example.com", config.email);
        assertEquals(Applause.Mode.QA, config.mode);
        assertTrue(config.clientLogging);
        assertTrue(config.checkEmulator);
        assertFalse(config.anonymousMode);

        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(1, component.getLifecycleTracker().getActivityCount());
        host.pause().stop();
        assertEquals(0, component.getLifecycleTracker().getActivityCount());

        // Without the INTERNET permission (not granted here) the API is OFFLINE_API: after the
        // login thread the session is still local.
        joinLoginThreads();
        assertTrue(component.getSession().getSessionInfo().isLocal());
        assertTrue(component.getSession().getSessionInfo().getKey().startsWith("$local$"));
    }

    @Test
    public void startReadsTheIdentifyResponseFromTheServer() throws Exception {
        FakeApi.install();  // a graph for the splash message in the served response
        String served = Identify.withUsers(new User("tess@example.com", "Tess", "")).toJson();
        TestServer.reset();
        TestServer.reply("POST", "device/identify", 200, served);
        String server = System.getProperty("norvavo.server");
        System.setProperty("norvavo.server", server + "/api/api.php");
        try {
            Sdk.start(Applause.Mode.QA);
            joinLoginThreads();
        } finally {
            System.setProperty("norvavo.server", server);
        }

        assertEquals("{\"email\":\"" + Sdk.EMAIL + "\"}", TestServer.request("POST", "device/identify").body);
        DefaultAppComponent component = (DefaultAppComponent) AppComponentHolder.get();
        assertEquals(served, component.getAppStateController().identifyResponse.toJson());
    }

    @Test
    public void withInternetTheLoginAndAReportWithItsScreenshotReachTheServer() throws Exception {
        HttpServer server = SdkServer.start(SdkServer.seed(new File(SdkServer.SEED)), 0);
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        String configured = System.getProperty("norvavo.server");
        System.setProperty("norvavo.server", address);
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
            Sdk.start(Applause.Mode.QA);
            joinLoginThreads();
            // No stored credentials: refused, so the session falls back to the anonymous account.
            Session session = AppComponentHolder.get().getSession();
            assertFalse(session.getSessionInfo().isLocal());

            File shot = new File(Sdk.screenshotFile("shot.png", 8, 8));
            ProblemMessage problem = new ProblemMessage();
            problem.setMessage("Crash on save");
            problem.addAttachment(new Attachment(shot, null));
            assertTrue(session.sendMessage(problem));
            ((ExecutorService) ReflectionHelpers.getField(((DefaultAppComponent) AppComponentHolder.get())
                    .getAttachmentUploader(), "executor")).submit(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }).get();

            LocalStore store = AppComponentHolder.get().getLocalStore();
            assertEquals(0, store.countRecords());
            assertTrue(store.getAttachments(problem.getIssueId()).isEmpty());
            // The server hands out upload URLs for the report's packet and writes each file it gets.
            assertEquals(shot.length(), new File("target/sdk-server/uploads", problem.getIssueId() + "-1.png").length());
        } finally {
            System.setProperty("norvavo.server", configured);
            server.stop(0);
        }
    }

    @Test
    public void sentMessagesAreStoredAndAnIssueClosesThePacket() throws Exception {
        Sdk.start(Applause.Mode.PRODUCTION);
        Session session = AppComponentHolder.get().getSession();

        assertTrue(session.sendMessage(new ConditionMessage(new JSONObject().put("screen", "x"))));
        // A condition waits in the open packet until a minute has passed or an issue comes.
        assertEquals(0, AppComponentHolder.get().getLocalStore().countRecords());

        FeedbackMessage feedback = new FeedbackMessage();
        feedback.setMessage("Nice app");
        feedback.setRating(4);
        assertTrue(session.sendMessage(feedback));
        assertEquals(1, AppComponentHolder.get().getLocalStore().countRecords());

        List<JSONObject> stored = Sdk.storedMessages();
        assertEquals(2, stored.size());
        assertEquals("CONDITION", stored.get(0).getString("group"));
        assertEquals("ISSUE", stored.get(1).getString("group"));
        JSONObject data = stored.get(1).getJSONObject("data");
        assertEquals("FEEDBACK", data.getString("type"));
        assertEquals("Nice app", data.getString("message"));
        assertEquals(4, data.getInt("rating"));
        assertFalse(data.has("issue_id"));
    }

    @Test
    public void inQaModeAShakeAfterLeavingAReportScreenCapturesTheScreenAndOpensTheReport() throws Exception {
        Sdk.start(Applause.Mode.QA);
        Application app = RuntimeEnvironment.getApplication();
        AppComponentHolder.get().getConfig().anonymousMode = true;  // straight to the bug report
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);

        ActivityController<ProblemActivity> screen = Robolectric.buildActivity(ProblemActivity.class).setup();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());  // off while an SDK screen is in front
        screen.get().onShakeDetected();  // "take the next screenshot": the report screen closes
        screen.pause().stop().destroy();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        Robolectric.buildActivity(Activity.class).setup();
        Report report = AppComponentHolder.get().getReport();
        final List<String> paths = new ArrayList<String>();
        report.addListener(new ScreenshotListener() {
            @Override
            public void onResult(String path) {
                paths.add(path);
            }
        });

        // 1 g at rest does nothing; 3 g is a shake.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 0f, 9.81f}).build());
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {29.4f, 0f, 0f}).build());
        assertEquals(ProblemActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The shake captured the app's screen into the report; the saved file's path reached the
        // report's listeners.
        Sdk.drainReportExecutor();
        assertEquals(1, report.itemCount());
        String path = report.getItem(0).toAttachment().getScreenshotPath();
        assertEquals(Arrays.asList(path), paths);
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void outsideQaModeShakeDetectionStaysOff() {
        Sdk.start(Applause.Mode.PRODUCTION);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        Robolectric.buildActivity(ProblemActivity.class).setup().pause();

        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    static void joinLoginThreads() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("ApplauseLogin".equals(thread.getName())) {
                thread.join(5000);
            }
        }
    }
}
