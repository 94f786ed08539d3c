package com.norvavo.android.protocol.model;

import com.norvavo.android.di.DefaultAppComponent;

/**
 * Fills the package-private fields of this package's classes for DefaultAppComponent.
 */
public class ModelInjector {

    public static void inject(SplashMessage message, DefaultAppComponent component) {
        message.context = component.getContext();
    }
}
