/*
 * Posts an update notification for the data given to setUpdate. Tapping it opens the update link
 * through an ACTION_VIEW activity intent and dismisses the entry. No receiver is registered
 * because the filter is null. The entry appears only when the update has a link and no screen
 * recording is running.
 */
package com.norvavo.android.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.norvavo.android.ApplauseResources;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.protocol.model.UpdateInfo;
import com.norvavo.android.util.AppInfoUtils;
import com.norvavo.android.util.ScreenRecorder;
import com.norvavo.android.util.UrlUtils;

public class UpdateNotification extends BaseNotification {


    ScreenRecorder appState;

    /**
     * Starts at UpdateInfo.DEFAULT so that canShow and buildNotification have an object to read
     * before any setUpdate call.
     */
    UpdateInfo updateInfo = UpdateInfo.DEFAULT;

    public UpdateNotification() {
        AppComponentHolder.get().inject(this);
    }

    public PendingIntent createViewIntent(String link) {
        Uri linkUri = UrlUtils.parseUri(link);

        Intent intent = new Intent(Intent.ACTION_VIEW, linkUri);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    /**
     * The new info is stored before show because canShow and buildNotification both read this
     * field.
     */
    public void setUpdate(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
        show();
    }


    // implementation specific notification builder

    @Override
    Notification buildNotification() {
        String title = context.getString(ApplauseResources.Strings.applause_notification_update_title, appInfo.getUsername());
        // The version code and the version name fill the two format arguments of the update text
        // resource.
        String text = context.getString(ApplauseResources.Strings.applause_notification_update_text, updateInfo.version.getCode(), updateInfo.version.getName());

        Notification notification = new Notification();
        notification.icon = AppInfoUtils.getAppIconResId(context);
        notification.tickerText = context.getString(ApplauseResources.Strings.applause_notification_update_ticker);
        // FLAG_AUTO_CANCEL clears the entry once the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(context, title, text, createViewIntent(updateInfo.link));
        return notification;
    }


    // simple getters and immutable properties

    @Override
    int getNotificationId() {
        return 0xA4967;
    }

    @Override
    IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    boolean canShow() {
        return updateInfo.hasLink() && !appState.isRecording();
    }

}
