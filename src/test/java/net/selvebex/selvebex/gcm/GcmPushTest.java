package net.selvebex.selvebex.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;

import net.selvebex.selvebex.R;
import net.selvebex.selvebex.SelvebexApplication;
import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.testing.AppDriver;
import net.selvebex.selvebex.testing.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

/** A push from GCM to what the user sees, the registration id, and reconnecting on a network change. */
@RunWith(RobolectricTestRunner.class)
public class GcmPushTest {

    private Application app;

    @Before
    public void setUp() {
        TestServer.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Delivers a push as GCM does and runs the service the receiver starts for it. */
    private void push(String type, String message, String badgeCount) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName())
                .putExtra("message", message).putExtra("type", type).putExtra("badge_count", badgeCount));
        AppDriver.idle();
        Intent started = shadowOf(app).getNextStartedService();
        while (started.getComponent() == null) { // services the libraries start at app start
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, started).create().get().onHandleIntent(started);
    }

    private void setTasks(String... topPackages) {
        java.util.List<ActivityManager.RunningTaskInfo> tasks = new java.util.ArrayList<>();
        for (String packageName : topPackages) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(packageName, packageName + ".Main");
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aPushWhileTheAppHasNoTaskShowsANotificationThatOpensItsScreen() {
        setTasks(); // the app isn't running: no task of its own is listed

        push("unread_alerts_reminder", "You have 3 new alerts", "3");

        Notification notification = shadowOf(notifications()).getNotification(1);
        assertEquals("Selvebex!", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("You have 3 new alerts", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SelvebexMainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(5, open.getIntExtra(app.getString(R.string.action), 0));
    }

    @Test
    public void aPushWhileTheAppIsInFrontOnlyBroadcastsAndStoresTheBadgeCount() {
        setTasks(app.getPackageName());

        push("unread_alerts_reminder", "You have 4 new alerts", "4");
        push("private_message", "Bo sent you a message", "9");

        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        assertEquals("4", AppDriver.session().getString(app.getString(R.string.badge_count), null));
        int badgeBroadcasts = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (app.getString(R.string.alerts_badge_broadcast).equals(sent.getAction())) {
                badgeBroadcasts++;
                assertEquals("4", sent.getStringExtra(app.getString(R.string.badge_count)));
            }
        }
        assertEquals(1, badgeBroadcasts);
    }

    @Test
    public void theRegistrationIdIsKeptForItsAppVersionAndRenewedWhenTheVersionChanges() throws Exception {
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        final SharedPreferences gcm = app.getSharedPreferences("SelvebexMainActivity", Context.MODE_PRIVATE);
        gcm.edit().putString("registration_id", "kept-id").putInt("appVersion", version).commit();
        AppDriver.start();
        assertEquals("kept-id", GcmUtils.registrationId);

        gcm.edit().putInt("appVersion", version - 1).commit();
        AppDriver.start();
        AppDriver.idleUntil(() -> !"kept-id".equals(gcm.getString("registration_id", null)));

        assertEquals("gcm:net.selvebex.selvebex:YOUR_GCM_SENDER_ID", gcm.getString("registration_id", null));
        assertEquals(version, gcm.getInt("appVersion", 0));
        assertEquals("gcm:net.selvebex.selvebex:YOUR_GCM_SENDER_ID", GcmUtils.registrationId);
    }

    @Test
    public void aNetworkChangeReconnectsADisconnectedPusherClient() throws Exception {
        ServerSocket pusherServer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        pusherServer.setSoTimeout(5000);
        SelvebexApplication application = (SelvebexApplication) app;
        application.pusherClient = new Pusher("key", new PusherOptions()
                .setHost("127.0.0.1").setWsPort(pusherServer.getLocalPort()).setEncrypted(false));
        try {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            AppDriver.idle();

            Socket connection = pusherServer.accept(); // times out unless the client reconnects
            connection.close();
        } finally {
            application.pusherClient.disconnect();
            pusherServer.close();
        }
    }
}
