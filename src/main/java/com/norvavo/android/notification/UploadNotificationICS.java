/*
 * Shows upload progress as a percentage bar built from the uploaded and total counters. The entry
 * is shown only while progress is below 100 percent. hide also resets both counters to zero.
 */
package com.norvavo.android.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norvavo.android.ApplauseResources;
import com.norvavo.android.util.AppInfoUtils;

@TargetApi(14)
public class UploadNotificationICS extends UploadNotification {
    int uploaded;
    int total;

    Notification.Builder builder;

    @Override
    public void hide() {
        super.hide();
        // The counters are cleared after the base hide, so the next show starts from 0 percent.
        uploaded = 0;
        total = 0;
    }

    @Override
    Notification buildNotification() {
        String ticker = context.getString(ApplauseResources.Strings.applause_notification_upload) + " " + getProgressPercent() + "%";
        builder = new Notification.Builder(context)
                .setSmallIcon(AppInfoUtils.getAppIconResId(context))
                .setContentIntent(null)
                .setContentTitle(appInfo.getDisplayName())
                .setContentText(ticker)
                .setTicker(ticker)
                .setProgress(100, getProgressPercent(), false);
        return builder.getNotification();
    }


    // simple getters and immutable properties

    @Override
    int getNotificationId() {
        return 13371337;
    }

    @Override
    IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    boolean canShow() {
        // At 100 percent or more, show posts nothing, so a finished upload produces no new entry.
        return getProgressPercent() < 100;
    }


    // helper methods

    int getProgressPercent() {
        // A zero in either counter gives 0, which also avoids dividing by zero. Otherwise, for
        // uploaded 3 and total 8: 3/8 = 0.375, times 100 is 37.5, truncated to 37.
        int progress = (uploaded == 0 || total == 0) ? 0 : (int)( ((float) uploaded / total) * 100);
        return progress;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        notificationManager.cancel(getNotificationId());
    }
}
