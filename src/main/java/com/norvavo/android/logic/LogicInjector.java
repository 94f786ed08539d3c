package com.norvavo.android.logic;

import com.norvavo.android.di.DefaultAppComponent;

import java.util.concurrent.Executors;

/**
 * Fills the package-private and protected fields of this package's classes for
 * DefaultAppComponent.
 */
public class LogicInjector {

    public static void inject(Client client, DefaultAppComponent component) {
        client.executor = Executors.newSingleThreadExecutor();
        client.conditions = new ConditionHooks();
        client.session = component.getSession();
        client.context = component.getContext();
    }

    public static void inject(LoginDialogListener listener, DefaultAppComponent component) {
        listener.appState = component.getAppStateController();
    }
}
