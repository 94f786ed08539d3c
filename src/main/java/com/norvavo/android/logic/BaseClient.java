package com.norvavo.android.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.norvavo.android.attachment.Session;
import com.norvavo.android.attachment.TestCycle;
import com.norvavo.android.credentials.CredentialStore;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.logging.Logger;
import com.norvavo.android.messages.ConditionMessage;
import com.norvavo.android.protocol.ApiInterface;
import com.norvavo.android.protocol.login.LoginResponse;
import com.norvavo.android.protocol.login.LoginSession;
import com.norvavo.android.protocol.model.ConditionFilters;
import com.norvavo.android.util.SystemUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * Basic SDK-embedded business logic, configuration and control.
 *
 */
public abstract class BaseClient {

    /**
     * Thread taking all the background work for the logic owner
     */
    protected ExecutorService executor;

    /**
     * Condition hooks for this object
     */
    protected ConditionHooks conditions;

    /**
     * Current session.
     */
    protected Session session;

    /**
     * Post a new session key to be used.
     *
     * @param session
     */
    public void setSession(final Session session) {
        this.session = session;

        // The new local session key is made on the executor, so it is not yet set when this
        // returns.
        executor.execute(new Runnable() {

            @Override
            public void run() {
                session.getSessionInfo().setSessionKey(com.norvavo.android.details.Session.newLocalSessionKey());
            }
        });
    }

    /**
     * Called with the test cycles received after a successful login.
     *
     * @param cycles
     */
    protected void onAttachmentsChanged(List<TestCycle> cycles) {
        // default -- do nothing
    }

    /**
     * Unhooks all condition watchers.
     */
    protected void onFinished() {
        // Stops every hooked condition watcher; login() calls this when the response is not OK.
        conditions.unhookAll();
        Logger.logDebug("Client", "Finished work for Acme client");
    }

    public LoginResponse login(String username, String password) {
        CredentialStore credentials = AppComponentHolder.get().getCredentialStore();

        // Saved credentials are cleared first and saved again only on OK, so a failed login leaves
        // none stored.
        credentials.clearCredentials();
        LoginResponse response;
        try {
            LoginSession loginSession = AppComponentHolder.get().getLoginSession();
            loginSession.setSessionKey(AppComponentHolder.get().getLocalStore().getSession().second);
            response = AppComponentHolder.get().getApiInterface().login(loginSession, username, password);
            if (response.status == LoginResponse.Status.OK) {
                credentials.saveCredentials(username, password);
                com.norvavo.android.details.Session sessionInfo = session.getSessionInfo();
                // A different user gets fresh session details from updateSession; the Session
                // object stays the one AppComponent.getSession() hands out to the report screens.
                if (!sessionInfo.isLocal() && !sessionInfo.getName().equals(username)) {
                    Logger.logDebug("Client", "Creating new session as user has changed");
                }
                session.updateSession(response, username);
                hookConditions(response);
                onAttachmentsChanged(response.testCycles);
            } else {
                // Any status other than OK ends condition tracking; BAD_ENVIRONMENT also shows a
                // short toast.
                if (response.status == LoginResponse.Status.BAD_ENVIRONMENT) {
                    // login runs on the login thread, which has no Looper: the toast is shown from
                    // the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    context,
                                    "Your device has not been recognized. Consult https://sdk.example/ for more information.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                onFinished();
            }
        } catch (ApiInterface.ApiException e) {
            // API failures are returned as an API_EXCEPTION response rather than thrown. The
            // session key is taken from the default response.
            response = LoginResponse.createDefault();
            response.status = LoginResponse.Status.API_EXCEPTION;
            session.getSessionInfo().setSessionKey(response.sessionKey);
        }
        return response;

    }

    /**
     * Hooks the condition watchers that an OK login's bootstrap names.
     */
    public void hookConditions(LoginResponse response) {
        conditions.hookAll(context, response.bootstrap.getConfiguration().getFilters());
    }

    public void handleCondition(JSONObject payload, ConditionFilters.Filter filter) {
        // Only if someone listens on this condition do we track it.
        if (session.getSessionInfo().getUser().getConfiguration().getFilters().contains(filter)) {
            ConditionMessage message = new ConditionMessage(payload);
            message.setTimestamp(SystemUtils.currentUnixTimeSeconds());
            session.sendMessage(message);
        }
    }

    /**
     * App context.
     */
    public Context context;
}
