package com.norvavo.android.notification;

import com.norvavo.android.di.DefaultAppComponent;

/**
 * Fills the package-private fields of this package's classes for DefaultAppComponent.
 */
public class NotificationInjector {

    public static void inject(BaseNotification notification, DefaultAppComponent component) {
        notification.context = component.getContext();
        notification.appInfo = component.getTesterIdentity();
    }

    public static void inject(LoginNotification notification, DefaultAppComponent component) {
        notification.config = component.getConfig();
        notification.appState = component.getScreenRecorder();
    }

    public static void inject(ReportNotification notification, DefaultAppComponent component) {
        notification.reportDialog = component.getReportLauncher();
        notification.config = component.getConfig();
        notification.appState = component.getScreenRecorder();
    }

    public static void inject(UpdateNotification notification, DefaultAppComponent component) {
        notification.appState = component.getScreenRecorder();
    }

    public static void inject(VideoNotification notification, DefaultAppComponent component) {
        notification.recorder = component.getScreenRecorder();
    }

    public static NotificationController newNotificationController() {
        NotificationController controller = new NotificationController();
        controller.reportNotification = new ReportNotification();
        controller.updateNotification = new UpdateNotification();
        controller.loginNotification = new LoginNotification();
        controller.videoNotification = new VideoNotification();
        controller.uploadNotification = new UploadNotificationICS();
        return controller;
    }
}
