package com.norvavo.android.ui.util;

import com.norvavo.android.di.DefaultAppComponent;

/**
 * Fills the package-private fields of this package's classes for DefaultAppComponent.
 */
public class UiUtilInjector {

    public static void inject(ImageLoader loader, DefaultAppComponent component) {
        loader.cache = component.getBitmapCache();
    }

    public static void inject(ImageViewLoader loader, DefaultAppComponent component) {
        loader.cache = component.getBitmapCache();
    }
}
