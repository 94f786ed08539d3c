package com.norvavo.android;

import android.app.Application;

import com.norvavo.android.config.ApplauseConfig;
import com.norvavo.android.config.Defaults;
import com.norvavo.android.di.DefaultAppComponent;
import com.norvavo.android.protocol.identify.IdentifyReader;

/**
 * The SDK's entry: the host app calls start once, from its Application.onCreate.
 */
public class Applause {

    /**
     * QA sends exact location and cell data and enables shake-to-report; PRODUCTION does not.
     */
    public enum Mode {
        QA,
        PRODUCTION
    }

    /**
     * Builds the configuration from the defaults, creates the object graph, starts the lifecycle
     * tracking, the session and the client, identifies the tester and logs in with the stored
     * credentials.
     */
    public static void start(Application application, String email, Mode mode) {
        ApplauseConfig config = new ApplauseConfig();
        config.email = email;
        config.mode = mode;
        config.anonymousMode = Defaults.ANONYMOUS_MODE.getDefaultValue();
        config.clientLogging = Defaults.CLIENT_LOGGING.getDefaultValue();
        config.checkEmulator = Defaults.CHECK_EMULATOR.getDefaultValue();

        final DefaultAppComponent component = DefaultAppComponent.install(application, config);
        component.getLifecycleTracker().start(application);
        component.getSession();
        component.getLogic();
        // The identify and the login talk to the server, so they run off the caller's (main) thread.
        Thread login = new Thread(new Runnable() {
            @Override
            public void run() {
                // The app state reads the testers and the splash message when the login is OK.
                component.getAppStateController().identifyResponse = IdentifyReader.read(component.getConfig().email);
                component.getSession().switchToOnline();
            }
        }, "ApplauseLogin");
        login.setPriority(Thread.MIN_PRIORITY);
        login.start();
    }
}
