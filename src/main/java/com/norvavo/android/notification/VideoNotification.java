/*
 * Shows an ongoing notification while the screen recorder is recording, with an elapsed-time
 * chronometer and save and cancel actions. Tapping the entry or either action sends a broadcast
 * back to this receiver, which show registered for both actions. Each broadcast carries the
 * package category and a per-process random token. onReceive ignores intents without the matching
 * token and otherwise passes the intent to recorder.stopRecording.
 */
package com.norvavo.android.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norvavo.android.ApplauseResources;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.util.AppInfoUtils;
import com.norvavo.android.util.ScreenRecorder;

import java.security.SecureRandom;

@TargetApi(21)
public class VideoNotification extends BaseNotification {

    private static final String logTag = VideoNotification.class.getSimpleName();

    // intent filter constants
    public static final String finishAction = logTag + "/FINISH_ACTION";
    public static final String cancelAction = logTag + "/CANCEL_ACTION";
    private static final String tokenExtra = logTag + "/TOKEN";
    private static final String token = Long.toHexString(new SecureRandom().nextLong());

    ScreenRecorder recorder;


    public VideoNotification() {
        AppComponentHolder.get().inject(this);
    }

    // specific notification builder

    @Override
    Notification buildNotification() {
        String ticker = context.getString(ApplauseResources.Strings.applause_notification_text_stop_video);
        // setWhen with the recorder start time, together with setUsesChronometer, makes the entry
        // count up from when recording began. Tapping the body and pressing save send the same
        // finish intent.
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(AppInfoUtils.getAppIconResId(context))
                .setContentIntent(createSaveIntent())
                .setContentTitle(appInfo.getDisplayName())
                .setContentText(ticker)
                .setTicker(ticker)
                .setWhen(recorder.getStartTime())
                .setUsesChronometer(true)
                .addAction(ApplauseResources.Drawables.applause_video_save_action, context.getString(ApplauseResources.Strings.applause_notification_video_save_action), createSaveIntent())
                .addAction(ApplauseResources.Drawables.applause_video_cancel_action, context.getString(ApplauseResources.Strings.applause_notification_video_cancel_action), createCancelIntent());

        return builder.build();
    }


    // simple getters and immutable properties

    @Override
    int getNotificationId() {
        return 0x3D253D8;
    }

    @Override
    IntentFilter getIntentFilter() {
        String packageName = context.getPackageName();

        IntentFilter intentFilter = new IntentFilter(finishAction);
        // Both actions go into one filter, so a single registration receives both save and cancel.
        // The package category matches the one that both intent builders add.
        intentFilter.addAction(cancelAction);
        intentFilter.addCategory(packageName);

        return intentFilter;
    }

    @Override
    boolean canShow() {
        return recorder.isRecording();
    }


    // helper methods

    PendingIntent createSaveIntent() {
        Intent intent = new Intent(finishAction);
        intent.addCategory(context.getPackageName());
        intent.putExtra(tokenExtra, token);

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    PendingIntent createCancelIntent() {
        Intent intent = new Intent(cancelAction);
        intent.addCategory(context.getPackageName());
        intent.putExtra(tokenExtra, token);

        // Request code 1 and the cancel action both set this PendingIntent apart from the save
        // one, so updating one never replaces the other's intent.
        return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !token.equals(intent.getStringExtra(tokenExtra))) {
            return;
        }
        // Save and cancel both end in this same call; the intent is passed on whole, so its action
        // is the only thing that tells them apart.
        recorder.stopRecording(intent);
    }
}
