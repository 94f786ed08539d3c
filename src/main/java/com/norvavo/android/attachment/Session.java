package com.norvavo.android.attachment;

import android.content.Context;

import com.norvavo.android.credentials.CredentialStore;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.logging.Logger;
import com.norvavo.android.messages.Message;
import com.norvavo.android.protocol.ApiInterface;
import com.norvavo.android.protocol.login.LoginResponse;
import com.norvavo.android.protocol.login.LoginSession;
import com.norvavo.android.protocol.model.ClientConfig;
import com.norvavo.android.protocol.model.Permission;
import com.norvavo.android.storage.UrlPair;

/**
 * Maintains the session. Manages storing all of the incoming messages and also manages the state
 * of the session, which is basically if the app is enabled for the user.
 */
public class Session {
    public static final String TAG = Session.class.getSimpleName();
    private com.norvavo.android.details.Session details;

    MessageStorage messageStorage = null;

    Context context;

    /**
     * Private, so instances come only from create, which fills details and message storage.
     */
    private Session(Context context) {
        this.context = context;
    }

    public static Session create(Context context) {
        Session session = new Session(context);
        // The first element of the stored pair seeds the initial session, with the default config
        // and an empty username.
        UrlPair fd = AppComponentHolder.get().getLocalStore().getSession();
        session.details = new com.norvavo.android.details.Session(fd.first, ClientConfig.createDefault(),
                "");
        session.messageStorage = MessageStorage.createSession();
        return session;
    }

    public void updateSession(LoginResponse response, String username) {
        details = new com.norvavo.android.details.Session(response.sessionKey,
                response.bootstrap, username);

        // The key is persisted so a later create or login can read it back.
        AppComponentHolder.get().getLocalStore().insertSessionKey(response.sessionKey);
    }

    /**
     * @return true if the session has started logging
     */
    public boolean isLoggingAllowed() {
        // Every permission except DONT_LOG allows logging. details must already be set, as create
        // does.
        return (details.getUser().permission != Permission.DONT_LOG);
    }

    /**
     * Queue the message in the message storage.
     *
     * @param message the message to send
     * @return true if the message was added, false if adding messages was disabled
     */
    public synchronized boolean sendMessage(Message message) {
        boolean added = false;

        // Also returns false for a null message or missing storage, not only when logging is off.
        if (isLoggingAllowed()) {
            if ((null != message) && (null != messageStorage)) {
                messageStorage.addMessage(message);
                added = true;
            }
        }

        return added;
    }

    /**
     * Changes the mode of the application from offline to online, logging in if the session is
     * still local and flushing the stored messages once it is not.
     *
     * @return always true
     */
    public boolean switchToOnline() {
        Logger.logVerbose(TAG, "Switching to ONLINE mode ");

        // went local mode to online mode, need to try a login and then upload all data
        if (getSessionInfo().isLocal()) {
            login();
        }

        // if the login was a success, need to flush and begin working as normal, otherwise keep
        // storing elements locally
        if (!getSessionInfo().isLocal()) {

            if (isLoggingAllowed()) {
                messageStorage.flush();

            }
        }

        // Returns true even when the login failed, so check getSessionInfo().isLocal() for the
        // outcome.
        return true;
    }

    /**
     * Switch the current session to be an authorized logged in state.
     */
    public boolean login() {
        boolean enabled = false;

        try {

            CredentialStore credentialStore = AppComponentHolder.get().getCredentialStore();
            UrlPair fd = AppComponentHolder.get().getLocalStore().getSession();
            LoginSession session = AppComponentHolder.get().getLoginSession();
            // The second element of the stored pair is sent as the session key of the login
            // request.
            session.setSessionKey(fd.second);

            LoginResponse response = AppComponentHolder.get().getApiInterface().login(session,
                    credentialStore.getUsername(), credentialStore.getPassword());
            // Status code was ok, update the session
            if (response.status == LoginResponse.Status.OK) {
                updateSession(response, credentialStore.getUsername());
                enabled = true;
            } else if (response.status == LoginResponse.Status.BAD_CREDENTIALS) {
                // try anonymous
                response = AppComponentHolder.get().getApiInterface().login(session,
                        "anonymous@sdk.example", "");
                // After the fall-back to the anonymous account, the stored username is still
                // recorded in the session.
                if (response.status == LoginResponse.Status.OK) {
                    updateSession(response, credentialStore.getUsername());
                    enabled = true;
                }
            }
            // An OK login goes on where a dialog login does: the conditions, the killswitch, then
            // the app state.
            if (enabled) {
                AppComponentHolder.get().getLogic().hookConditions(response);
                AppComponentHolder.get().getLoginHandler().onLoginResponse(response);
            }
        } catch (ApiInterface.ApiException exc) {
            // the login request failed, the session stays disabled
        }

        // Returns false for any other status or an API failure, and details then stay unchanged.
        return enabled;
    }

    public com.norvavo.android.details.Session getSessionInfo() {
        return details;
    }
}
