package com.norvavo.android.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.norvavo.android.di.DefaultAppComponent;

/**
 * Fills the package-private fields of this package's classes for DefaultAppComponent.
 */
public class DialogInjector {

    public static void inject(ApplauseDialog dialog, DefaultAppComponent component) {
        dialog.context = component.getContext();
        dialog.manager = component.getAppStateController();
        dialog.windowManager = (WindowManager) dialog.context.getSystemService(Context.WINDOW_SERVICE);
        dialog.handler = new Handler(Looper.getMainLooper());
    }

    public static void inject(LoginDialog dialog, DefaultAppComponent component) {
        dialog.loginService = component.getLoginHandler();
        dialog.appInfo = component.getVersionInfo();
    }

    public static void inject(QuickLoginDialog dialog, DefaultAppComponent component) {
        dialog.appConfig = component.getConfig();
        dialog.loginTracker = new com.norvavo.android.ui.util.ImageLoader();
    }

    public static void inject(ReportDialog dialog, DefaultAppComponent component) {
        dialog.reportManager = component.getReportManager();
        dialog.tutorialDialog = component.getTutorialDialog();
    }

    public static ReportLauncher newReportLauncher(DefaultAppComponent component) {
        ReportLauncher launcher = new ReportLauncher();
        launcher.appConfig = component.getConfig();
        launcher.reportManager = component.getReportManager();
        launcher.context = component.getContext();
        return launcher;
    }
}
