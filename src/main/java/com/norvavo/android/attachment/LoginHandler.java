package com.norvavo.android.attachment;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.norvavo.android.ApplauseResources;
import com.norvavo.android.protocol.login.LoginResponse;
import com.norvavo.android.protocol.model.Permission;

/**
 * Task that handles controlling the login task to forward the result to any listeners. This login
 * handler will post back to a waiting handler in order to tell the response listener that there is
 * a result.
 *
 */
public class LoginHandler extends LoginTask {

    private static final String TAG = LoginHandler.class.getSimpleName();

    Context context;

    Handler handler;

    LoginCallback callback;

    /**
     * Shows the toast and then ends this process at once, so nothing after a blocked response
     * runs.
     */
    private void showBlockedToastAndKill() {
        Toast.makeText(
                context,
                ApplauseResources.Strings.applause_toast_application_blocked,
                Toast.LENGTH_LONG).show();

        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    public interface LoginCallback {

        public void onLoginResponse(LoginResponse response);

        public final static LoginCallback EMPTY = new LoginCallback() {
            @Override
            public void onLoginResponse(LoginResponse response) {
                // intentionally empty
            }
        };
    }

    public void setCallback(LoginCallback callback) {

        // A null argument is ignored and the current callback is kept. Pass LoginCallback.EMPTY to
        // drop responses instead.
        if (null != callback) {
            this.callback = callback;
        }
    }

    @Override
    void onLoginResponse(final LoginResponse response) {
        // Called on the login thread. The post moves handling onto the handler's thread, where the
        // toast and the callback run.
        super.onLoginResponse(response);

        // Post back a response and handle closing the process if the application is blocked.
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleResponse(response);
            }
        });
    }

    void handleResponse(LoginResponse response) {

        // A permission of NONE means the app is blocked for this user, and the process is ended.
        if (response.bootstrap.permission == Permission.NONE) {
            showBlockedToastAndKill();
        } else {
            // Forward the response to the callback handler.
            forwardResponse(response);
        }
    }

    void forwardResponse(LoginResponse response) {
        callback.onLoginResponse(response);
    }
}
