package com.norvavo.android.util.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the host app's started activities and keeps the resumed one. SDK dialogs and
 * notifications show only while the count is at least 1, i.e. while the app is in the foreground.
 */
public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private int activityCount;
    private Activity foregroundActivity;

    /**
     * Registers this tracker with the application, so it sees every activity from now on.
     */
    public void start(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public synchronized int getActivityCount() {
        return activityCount;
    }

    /**
     * The resumed activity, whose screen a shake captures; null while none is resumed.
     */
    public synchronized Activity getForegroundActivity() {
        return foregroundActivity;
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        activityCount++;
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        if (activityCount > 0) {
            activityCount--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        foregroundActivity = activity;
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        if (foregroundActivity == activity) {
            foregroundActivity = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
