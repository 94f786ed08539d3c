package com.norvavo.android.details;

import android.text.TextUtils;

import com.norvavo.android.logging.Logger;
import com.norvavo.android.protocol.model.ClientConfig;
import com.norvavo.android.util.IdGenerator;

public class Session {
	private static final String TAG = Session.class.getSimpleName();

    String sessionKey;
	ClientConfig user = ClientConfig.createDefault();
	private String name = "";

	public Session(String sessionKey, ClientConfig user, String sessionName) {
        this.sessionKey = sessionKey;
        this.user = user;
		name = sessionName;
    }

	public static String newLocalSessionKey() {
		return "$local$" + IdGenerator.generateId();
	}

	public void setSessionKey(String key) {
		if (!TextUtils.isEmpty(key))
			sessionKey = key;
		else Logger.logError(TAG, "Cannot set session key to empty one");
	}

	public String getKey() {
		return sessionKey;
	}

	public boolean isLocal() {
		return sessionKey.startsWith("$local$");
	}

	public ClientConfig getUser() {
		return user;
	}

	public String getName() {
		return name;
	}
}
