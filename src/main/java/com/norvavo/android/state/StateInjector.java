package com.norvavo.android.state;

import com.norvavo.android.di.DefaultAppComponent;

/**
 * Fills the package-private fields of this package's classes for DefaultAppComponent.
 */
public class StateInjector {

    public static AppStateController newAppStateController(DefaultAppComponent component) {
        AppStateController controller = new AppStateController();
        controller.context = component.getContext();
        controller.credentialStore = component.getCredentialStore();
        controller.testerIdentity = component.getTesterIdentity();
        controller.notificationController = component.getNotificationController();
        controller.lifecycleTracker = component.getLifecycleTracker();
        controller.shakeDetector = component.getShakeDetector();
        return controller;
    }
}
