/*
 * An upload notification variant that never appears: canShow returns false, so showNotification
 * never builds, posts or registers anything.
 */
package com.norvavo.android.notification;

import android.app.Notification;
import android.content.IntentFilter;

public class UploadNotificationPreICS extends UploadNotification {

    @Override
    Notification buildNotification() {
        return null;
    }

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
        return false;
    }
}
