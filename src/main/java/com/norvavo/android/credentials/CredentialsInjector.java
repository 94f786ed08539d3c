package com.norvavo.android.credentials;

import android.content.SharedPreferences;

/**
 * Fills the package-private fields of this package's classes for DefaultAppComponent.
 */
public class CredentialsInjector {

    public static CredentialStore newCredentialStore(SharedPreferences preferences) {
        CredentialStore store = new CredentialStore();
        store.preferences = preferences;
        return store;
    }
}
