package com.norvavo.android.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Process;

import com.norvavo.android.R;
import com.norvavo.android.Sdk;
import com.norvavo.android.credentials.CredentialStore;
import com.norvavo.android.details.User;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.di.DefaultAppComponent;
import com.norvavo.android.di.FakeApi;
import com.norvavo.android.dialog.QuickLoginDialog;
import com.norvavo.android.logic.BaseClient;
import com.norvavo.android.messages.FeedbackMessage;
import com.norvavo.android.protocol.identify.Identify;
import com.norvavo.android.protocol.login.LoginResponse;
import com.norvavo.android.protocol.model.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Logging in with the stored credentials, through the client and from a login dialog, and the
 * session rule that decides whether messages are kept at all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SessionLoginTest {

    FakeApi api;
    Session session;
    CredentialStore credentials;

    @Before
    public void setUp() {
        api = FakeApi.install();
        session = AppComponentHolder.get().getSession();
        credentials = AppComponentHolder.get().getCredentialStore();
    }

    @Test
    public void rejectedStoredCredentialsFallBackToTheAnonymousAccount() {
        credentials.saveCredentials("ann@example.com", "secret");
        api.answers.add(FakeApi.response(LoginResponse.Status.BAD_CREDENTIALS, "unused"));
        api.answers.add(FakeApi.response(LoginResponse.Status.OK, "server-key-7"));

        assertTrue(session.switchToOnline());

        assertEquals(Arrays.asList("ann@example.com/secret", "anonymous@sdk.example/"), api.logins);
        assertFalse(session.getSessionInfo().isLocal());
        assertEquals("server-key-7", session.getSessionInfo().getKey());
        assertEquals("server-key-7", AppComponentHolder.get().getLocalStore().getSession().second);
    }

    @Test
    public void dontLogPermissionDropsMessages() throws Exception {
        session.getSessionInfo().getUser().permission = Permission.DONT_LOG;

        assertFalse(session.sendMessage(new FeedbackMessage()));

        assertTrue(Sdk.storedMessages().isEmpty());
    }

    @Test
    public void clientLoginKeepsTheServerSessionKey() throws Exception {
        BaseClient client = AppComponentHolder.get().getLogic();
        api.answers.add(FakeApi.response(LoginResponse.Status.OK, "server-key-8"));

        assertEquals(LoginResponse.Status.OK, client.login("ann@example.com", "secret").status);

        // Let the client's background executor finish whatever the login posted to it.
        ((ExecutorService) ReflectionHelpers.getField(client, "executor")).submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        assertFalse(session.getSessionInfo().isLocal());
        assertEquals("server-key-8", session.getSessionInfo().getKey());
    }

    @Test
    public void anotherUsersLoginReachesTheSessionTheReportScreensSendThrough() {
        BaseClient client = AppComponentHolder.get().getLogic();
        api.answers.add(FakeApi.response(LoginResponse.Status.OK, "ann-key"));
        api.answers.add(FakeApi.response(LoginResponse.Status.OK, "bob-key"));

        client.login("ann@example.com", "secret");
        client.login("bob@example.com", "pw");

        com.norvavo.android.details.Session current = AppComponentHolder.get().getSession().getSessionInfo();
        assertEquals("bob@example.com", current.getName());
        assertEquals("bob-key", current.getKey());
    }

    @Test
    public void okLoginFromTheQuickLoginDialogClosesItAndShowsTheTutorial() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DefaultAppComponent component = (DefaultAppComponent) AppComponentHolder.get();
        component.getLifecycleTracker().start(app);
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        Robolectric.buildActivity(Activity.class).setup();
        api.answers.add(FakeApi.response(LoginResponse.Status.OK, "server-key-5"));

        // The configured email is listed, so the quick login dialog logs in with it at once.
        component.getLoginDialogSelector().show(Identify.withUsers(new User(Sdk.EMAIL, "Tess", null)));
        QuickLoginDialog dialog = component.getQuickLoginDialog();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        long end = System.currentTimeMillis() + 10000;
        while (windows.getViews().contains(dialog) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(windows.getViews().contains(dialog));
        assertTrue(windows.getViews().contains(component.getTutorialDialog()));
        // The quick login has no password: an empty one is sent and stored.
        assertEquals(Arrays.asList(Sdk.EMAIL + "/"), api.logins);
        assertEquals("", credentials.getPassword());
    }

    @Test
    public void startLoginShowsTheNotificationsAndTurnsShakeAndConditionsOn() throws Exception {
        SensorManager sensors = startInFront();
        api.answers.add(FakeApi.response(LoginResponse.Status.OK, "server-key-9"));

        session.switchToOnline();
        shadowOf(Looper.getMainLooper()).idle();
        // The first login shows the tutorial; closing it brings the notifications and the shake.
        AppComponentHolder.get().getTutorialDialog().dismiss();

        assertEquals(2, notifications().size());
        assertEquals(1, shadowOf(sensors).getListeners().size());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CONDITION", Sdk.onlyStoredMessage().getString("group"));

        // No email is stored, so the login notification is the plain prompt; a tap opens the login.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0x5611A).contentIntent.send();  // LoginNotification's id
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertTrue(windows.getViews().contains(AppComponentHolder.get().getQuickLoginDialog()));
    }

    @Test
    public void theAnonymousButtonLogsInWithTheAnonymousAccount() throws Exception {
        startInFront();
        AppComponentHolder.get().getLoginDialogSelector().show(Identify.withUsers());

        AppComponentHolder.get().getPasswordLoginDialog().findViewById(R.id.applause_login_btn_anon_login).performClick();

        long end = System.currentTimeMillis() + 10000;
        while (api.logins.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList("anonymous@sdk.example/"), api.logins);
    }

    @Test
    public void startLoginWithPermissionNoneIsStoppedAsADialogLoginIs() {
        startInFront();
        LoginResponse blocked = FakeApi.response(LoginResponse.Status.OK, "server-key-10");
        blocked.bootstrap.permission = Permission.NONE;
        api.answers.add(blocked);

        session.switchToOnline();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.applause_toast_application_blocked),
                ShadowToast.getTextOfLatestToast());
        assertTrue(notifications().isEmpty());
    }

    /** The start's state: Applause.start's defaults, a tester identified, an activity in front. */
    private SensorManager startInFront() {
        Application app = RuntimeEnvironment.getApplication();
        DefaultAppComponent component = (DefaultAppComponent) AppComponentHolder.get();
        component.getConfig().clientLogging = true;
        component.getConfig().checkEmulator = true;
        component.getAppStateController().identifyResponse = Identify.withUsers(new User(Sdk.EMAIL, "Tess", null));
        component.getLifecycleTracker().start(app);
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        Robolectric.buildActivity(Activity.class).setup();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return sensors;
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }
}
