package com.norvavo.android.ui;

import com.norvavo.android.di.DefaultAppComponent;
import com.norvavo.android.ui.util.ImageLoader;

/**
 * Fills the package-private fields of this package's classes for DefaultAppComponent.
 */
public class UiInjector {

    public static void inject(ProblemActivity activity, DefaultAppComponent component) {
        activity.packageManager = component.getContext().getPackageManager();
        activity.screenRecorder = component.getScreenRecorder();
    }

    public static void inject(ReportActivity activity, DefaultAppComponent component) {
        activity.lifecycleTracker = component.getAppStateController();
    }

    public static void inject(ScreenshotEditorActivity activity, DefaultAppComponent component) {
        activity.lifecycleTracker = component.getAppStateController();
        activity.reportItemList = component.getReport();
    }

    public static void inject(UserListAdapterRow row, DefaultAppComponent component) {
        row.imageLoader = new ImageLoader();
    }
}
