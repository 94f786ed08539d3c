package com.norvavo.android.credentials;

import android.content.SharedPreferences;

/**
 * Stores user credentials in {@link android.content.SharedPreferences}.
 *
 * @see android.content.SharedPreferences
 */
public class CredentialStore {
	private static final String KEY_USERNAME = "username";
	private static final String KEY_PASSWORD = "password";

	SharedPreferences preferences;

	/** Gets the user name stored in {@link android.content.SharedPreferences} or empty string */
	public String getUsername() {
		return preferences.getString(KEY_USERNAME, "");
	}

	/** Saves the user credentials in {@link android.content.SharedPreferences} */
	public void saveCredentials(CharSequence username, CharSequence password) {
		if (username == null || username.length() == 0)
			return;

		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString(KEY_USERNAME, username.toString());
		if(password != null && password.length() > 0){
			editor.putString(KEY_PASSWORD, password.toString());
		}
		editor.commit();
	}

	/** Gets the password stored in {@link android.content.SharedPreferences} or empty string */
	public String getPassword() {
		return preferences.getString(KEY_PASSWORD, "");
	}

	/** Removes user credentials in {@link android.content.SharedPreferences} */
	public void clearCredentials() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(KEY_USERNAME);
		editor.remove(KEY_PASSWORD);
		editor.commit();
	}
}
