/*
 * Base for notifications that post themselves through the system NotificationManager and can also
 * listen for their own broadcasts. Subclasses supply the id, the content, the filter and the show
 * condition. show builds and posts only while an activity is counted, then registers this object
 * as a receiver; hide cancels by the same id and unregisters.
 */
package com.norvavo.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.details.TesterIdentity;
import com.norvavo.android.util.AppInfoUtils;

public abstract class BaseNotification extends BroadcastReceiver {

    Context context;
    TesterIdentity appInfo;
    protected NotificationManager notificationManager;


    BaseNotification() {
        AppComponentHolder.get().inject(this);
        // The service lookup reads context, which the injection just above must fill, so these two
        // steps have to stay in this order.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    // per implementation builders

    abstract Notification buildNotification();

    abstract int getNotificationId();

    abstract IntentFilter getIntentFilter();


    // canShow implementation differs across implementations

    abstract boolean canShow();


    // public show/hide methods

    public void show() {
        showNotification();
    }

    public void hide() {
        hideNotification();
    }


    // helpers

    void showNotification() {
        // Both checks must pass: with no counted activity, or with canShow false, nothing is
        // posted and no receiver is registered.
        if (AppComponentHolder.get().getLifecycleTracker().getActivityCount() >= 1 && canShow()) {
            Notification notification = buildNotification();
            notificationManager.notify(getNotificationId(), notification);

            IntentFilter intentFilter = getIntentFilter();
            if (intentFilter != null) {
                context.registerReceiver(this, intentFilter);
            }
        }
    }

    void hideNotification() {
        notificationManager.cancel(getNotificationId());
        AppInfoUtils.unregisterSafely(context, this);
    }


    // broadcast event handlers

    @Override
    public void onReceive(Context context, Intent intent) {

    }

}
