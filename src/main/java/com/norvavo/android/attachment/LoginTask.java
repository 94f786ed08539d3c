package com.norvavo.android.attachment;

import com.norvavo.android.logging.Logger;
import com.norvavo.android.logic.BaseClient;
import com.norvavo.android.protocol.login.LoginResponse;

/**
 * Handles the actual process of sending a login request. This is in place so the work does not need
 * to be done in the caller thread.
 */
public class LoginTask implements Runnable {

    private static final String TAG = LoginTask.class.getSimpleName();

    BaseClient client;

    protected String username;
    private String password;

    /**
     * Runs on the login thread, not the caller's thread. LoginHandler overrides it to post the
     * result back.
     */
    void onLoginResponse(LoginResponse response) {
        // do absolutely nothing here
    }

    /**
     * Start the login task.
     */
    public void login(String username, String password) {
        Logger.logVerbose(TAG, "Logging in as " + username);

        this.username = username;
        this.password = password;

        // Each call starts a new thread. run reads username and password from the fields set just
        // above.
        Thread thread = new Thread(this);
        thread.setName("ApplauseLogin");
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    @Override
    public void run() {
        LoginResponse response = client.login(username, password);
        onLoginResponse(response);
    }
}
