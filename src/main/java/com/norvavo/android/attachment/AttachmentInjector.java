package com.norvavo.android.attachment;

import android.os.Handler;
import android.os.Looper;

import com.norvavo.android.attachment.upload.AttachmentUploader;
import com.norvavo.android.di.DefaultAppComponent;

/**
 * Fills the package-private fields of this package's classes for DefaultAppComponent.
 */
public class AttachmentInjector {

    public static void inject(MessageStorage storage, DefaultAppComponent component) {
        storage.storage = component.getLocalStore();
        storage.uploader = component.getAttachmentUploader();
    }

    public static LoginHandler newLoginHandler(DefaultAppComponent component) {
        LoginHandler handler = new LoginHandler();
        handler.context = component.getContext();
        handler.handler = new Handler(Looper.getMainLooper());
        // The start's login (Session.login) goes to the app state; a dialog login sets its own.
        handler.callback = component.getAppStateController();
        handler.client = component.getLogic();
        return handler;
    }
}
