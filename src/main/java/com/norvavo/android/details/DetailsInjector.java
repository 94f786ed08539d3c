package com.norvavo.android.details;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.norvavo.android.di.DefaultAppComponent;
import com.norvavo.android.protocol.model.Version;

/**
 * Fills the package-private fields of this package's classes for DefaultAppComponent.
 */
public class DetailsInjector {

    public static VersionInfo newVersionInfo(DefaultAppComponent component) {
        VersionInfo info = new VersionInfo();
        info.context = component.getContext();
        return info;
    }

    /**
     * The host app's label and installed version.
     */
    public static TesterIdentity newTesterIdentity(DefaultAppComponent component) {
        Context context = component.getContext();
        PackageManager packageManager = context.getPackageManager();
        TesterIdentity identity = new TesterIdentity();
        identity.username = String.valueOf(context.getApplicationInfo().loadLabel(packageManager));
        try {
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            identity.user = new Version(info.versionCode, info.versionName == null ? "" : info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            identity.user = new Version(0, "");
        }
        return identity;
    }
}
