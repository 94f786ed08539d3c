/*
 * Facade that forwards each call to one of five notification objects, so callers can show, hide or
 * feed data to them without touching them directly.
 */
package com.norvavo.android.notification;

import com.norvavo.android.protocol.identify.IdentifyResponse;
import com.norvavo.android.protocol.model.UpdateInfo;

public class NotificationController {

    ReportNotification reportNotification;
    UpdateNotification updateNotification;
    LoginNotification loginNotification;
    VideoNotification videoNotification;
    UploadNotification uploadNotification;

    /**
     * Hides the login, update, report and upload notifications; the video notification is left as
     * it is, and only hideVideo removes it.
     */
    public void hideAll() {
        loginNotification.hide();
        updateNotification.hide();
        reportNotification.hide();
        uploadNotification.hide();
    }

    public void setUpdate(UpdateInfo updateInfo) {
        updateNotification.setUpdate(updateInfo);
    }

    /**
     * Stores the email and identify response on the login notification, which then tries to show
     * itself.
     */
    public void loginWith(String email, IdentifyResponse user) {
        loginNotification.login(email, user);
    }

    public void showLogin() {
        loginNotification.show();
    }

    public void showUpdate() {
        updateNotification.show();
    }

    public void showReport() {
        reportNotification.show();
    }

    public void showVideo() {
        videoNotification.show();
    }

    public void hideVideo() { videoNotification.hide(); }

    public void showUpload() {
        uploadNotification.show();
    }

    public void hideUpload() { uploadNotification.hide(); }

}
