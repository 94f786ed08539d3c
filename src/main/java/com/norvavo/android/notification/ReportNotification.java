/*
 * Posts a notification that, when tapped, broadcasts a report action back to this receiver, which
 * then launches the report dialog. The broadcast carries the package name as category and a
 * per-process random token. onReceive drops any intent without the matching token. The entry
 * appears only when config.checkEmulator is set and no screen recording is running.
 */
package com.norvavo.android.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norvavo.android.ApplauseResources;
import com.norvavo.android.config.ApplauseConfig;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.dialog.ReportLauncher;
import com.norvavo.android.util.AppInfoUtils;
import com.norvavo.android.util.ScreenRecorder;

import java.security.SecureRandom;

public class ReportNotification extends BaseNotification {

    private static final String logTag = ReportNotification.class.getSimpleName();
    public static final String reportAction = logTag + "/REPORT";
    private static final String tokenExtra = logTag + "/TOKEN";
    /**
     * Up to sixteen hex digits from one SecureRandom long, made once when the class loads and
     * shared by every instance.
     */
    private static final String token = Long.toHexString(new SecureRandom().nextLong());

    ReportLauncher reportDialog;
    ApplauseConfig config;
    ScreenRecorder appState;

    public ReportNotification() {
        AppComponentHolder.get().inject(this);
    }

    @Override
    Notification buildNotification() {
        String ticker;
        // anonymousMode selects applause_notification_text_report; otherwise the _with_feedback
        // string is used, for both the ticker and the body.
        if (config.anonymousMode) {
            ticker = context.getString(ApplauseResources.Strings.applause_notification_text_report);

        } else {
            ticker = context.getString(ApplauseResources.Strings.applause_notification_text_report_with_feedback);
        }

        Notification notification = new Notification();
        notification.icon = AppInfoUtils.getAppIconResId(context);
        // The same PendingIntent is stored as contentIntent and handed to setLatestEventInfo, so
        // tapping the entry fires the report broadcast.
        notification.contentIntent = createContentIntent();
        notification.tickerText = ticker;

        notification.setLatestEventInfo(context, appInfo.getDisplayName(), ticker, notification.contentIntent);
        return notification;
    }

    @Override
    int getNotificationId() {
        return 0x647AF;
    }

    @Override
    IntentFilter getIntentFilter() {
        String packageName = context.getPackageName();

        IntentFilter intentFilter = new IntentFilter(reportAction);
        // This category must match the one createContentIntent adds, because a filter rejects
        // intents that carry categories it lacks.
        intentFilter.addCategory(packageName);

        return intentFilter;
    }

    @Override
    boolean canShow() {
        return config.checkEmulator && !appState.isRecording();
    }


    // helper methods

    PendingIntent createContentIntent() {
        Intent intent = new Intent(reportAction);
        intent.addCategory(context.getPackageName());
        intent.putExtra(tokenExtra, token);

        // FLAG_UPDATE_CURRENT reuses any matching PendingIntent but replaces its extras, so the
        // current token is always the one sent.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    // broadcast event handlers

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !token.equals(intent.getStringExtra(tokenExtra))) {
            return;
        }
        reportDialog.launch();
    }

}
