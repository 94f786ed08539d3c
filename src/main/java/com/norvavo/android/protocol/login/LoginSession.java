/*
 * Mutable holder for one session key, set and read through its accessor pair.
 */
package com.norvavo.android.protocol.login;

public class LoginSession {
    String sessionKey;

    public void setSessionKey(String key) {
        this.sessionKey = key;
    }

    public String getSessionKey() {
        return sessionKey;
    }
}
