package com.norvavo.android.conditions;

import android.content.Context;

/**
 * Fills the package-private fields of this package's classes for DefaultAppComponent.
 */
public class ConditionsInjector {

    public static PermissionChecker newPermissionChecker(Context context) {
        PermissionChecker checker = new PermissionChecker();
        checker.context = context;
        return checker;
    }
}
