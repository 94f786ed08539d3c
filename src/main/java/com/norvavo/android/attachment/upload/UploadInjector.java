package com.norvavo.android.attachment.upload;

import com.norvavo.android.di.DefaultAppComponent;

import java.util.concurrent.Executors;

/**
 * Fills the package-private fields of this package's classes for DefaultAppComponent.
 */
public class UploadInjector {

    public static AttachmentUploader newAttachmentUploader(DefaultAppComponent component) {
        AttachmentUploader uploader = new AttachmentUploader();
        uploader.store = component.getLocalStore();
        uploader.api = component.getApiInterface();
        uploader.executor = Executors.newSingleThreadExecutor();
        return uploader;
    }
}
