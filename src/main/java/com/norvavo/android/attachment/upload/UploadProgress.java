/*
 * Progress listener for the image uploads in AttachmentUploader.sendAttachments, which builds it
 * with the summed file size of all images; the notification controller is looked up once, at
 * construction.
 */
package com.norvavo.android.attachment.upload;

import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.notification.NotificationController;
import com.norvavo.android.util.RandomSource;

/**
 * Progress listener presenting image upload progress
 *
 */
public class UploadProgress implements RandomSource.Marker {

    int count;

    NotificationController notifier;

    public UploadProgress(int count) {
        this.count = count;
        notifier = AppComponentHolder.get().getNotificationController();
    }

}
