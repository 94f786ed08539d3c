package com.norvavo.android.state;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.norvavo.android.ApplauseResources;
import com.norvavo.android.attachment.LoginHandler;
import com.norvavo.android.credentials.CredentialStore;
import com.norvavo.android.details.TesterIdentity;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.dialog.ApplauseDialog;
import com.norvavo.android.notification.NotificationController;
import com.norvavo.android.protocol.identify.IdentifyResponse;
import com.norvavo.android.protocol.login.LoginResponse;
import com.norvavo.android.protocol.model.SplashMessage;
import com.norvavo.android.protocol.model.UpdateInfo;
import com.norvavo.android.util.ShakeDetector;
import com.norvavo.android.util.lifecycle.LifecycleTracker;

/**
 * Controller that tracks the current state of the application and takes actions to ensure that
 * various objects are hidden from the user when not needed.
 */
public class AppStateController implements LoginHandler.LoginCallback {

    /**
     * Must be set before onLoginResponse runs, because both loginWith and getMessage read it.
     */
    public IdentifyResponse identifyResponse;
    boolean active;
    Context context;
    Activity activity;
    ApplauseDialog dialog;
    CredentialStore credentialStore;
    TesterIdentity testerIdentity;
    NotificationController notificationController;
    LifecycleTracker lifecycleTracker;
    ShakeDetector shakeDetector;

    /**
     * Sets a new activity as being in the foreground.
     */
    public void setActivity(Activity activity) {
        // Shares the lock with clearActivity and clearDialog, so hiding and restoring never
        // interleave.
        synchronized (this) {
            this.activity = activity;

            shakeDetector.disable();
            notificationController.hideAll();
        }
    }

    /**
     * Explicitly set an active popup and remove the previous active icons.
     */
    public void setDialog(ApplauseDialog dialog) {
        // While a dialog is up, shake detection stays off and every notification is hidden.
        synchronized (this) {
            this.dialog = dialog;

            shakeDetector.disable();
            notificationController.hideAll();
        }
    }

    /**
     * After a login, restore the notifications and shake detection and offer a pending update.
     */
    @Override
    public void onLoginResponse(LoginResponse response) {
        // From the first login on, closing an SDK dialog restores the notifications (clearDialog).
        active = true;
        notificationController.showReport();
        notificationController.loginWith(credentialStore.getUsername(), identifyResponse);
        shakeDetector.enable();
        UpdateInfo update = response.bootstrap.getUpdate();

        // Only an update that has a link is stored and announced.
        if (update.hasLink()) {
            notificationController.setUpdate(update);
            String message = context.getString(
                    ApplauseResources.Strings.applause_toast_recommended_update,
                    testerIdentity.getUser());

            // The toast is shown only while at least one activity is tracked as running.
            if (lifecycleTracker.getActivityCount() > 0) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }
        SplashMessage message = identifyResponse.getMessage();
        // The splash message is dismissed after it is handed to the tutorial dialog.
        AppComponentHolder.get().getTutorialDialog().showTutorial(message);
        message.save();
    }

    /**
     * Clear the previous activity that was set as active.
     */
    public void clearActivity(Activity activity) {
        synchronized (this) {
            // The argument is not compared with the stored activity. Any call clears it and
            // restores all four notifications.
            this.activity = null;

            shakeDetector.enable();
            notificationController.showLogin();
            notificationController.showReport();
            notificationController.showUpdate();
            notificationController.showVideo();

        }
    }

    /**
     * Clear the previous dialog if it was active
     */
    public void clearDialog(ApplauseDialog dialog) {
        synchronized (this) {
            this.dialog = null;

            // Unlike clearActivity, restoring here depends on active. While active is false, the
            // notifications stay hidden after the dialog closes.
            if (active) {
                shakeDetector.enable();
                notificationController.showLogin();
                notificationController.showReport();
                notificationController.showUpdate();
                notificationController.showVideo();
            }
        }
    }
}
