package com.norvavo.android.details;

import com.norvavo.android.protocol.model.Version;

public class TesterIdentity {
	String username;
	Version user;

	public String getUsername() {
		return username;
	}

	public Version getUser() {
		return user;
	}

	public String getDisplayName() {
		String name = username;
		if (user.getName().length() > 0)
			name += " " + user.getName();
		return name;
	}

}
