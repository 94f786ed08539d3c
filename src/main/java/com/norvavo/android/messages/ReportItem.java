/*
 * Base for the media parts of a report: each item can become an Attachment for a message, can load
 * itself into the screenshot and edited views, and can be passed in a Parcel.
 */
package com.norvavo.android.messages;

import android.os.Parcelable;

import com.norvavo.android.attachment.Attachment;
import com.norvavo.android.ui.util.ImageViewLoader;
import com.norvavo.android.ui.util.ScreenshotImageView;

/**
 * Part of the report that holds some media attachments
 *
 */
public abstract class ReportItem implements Parcelable {

    public abstract Attachment toAttachment();

    public abstract void display(ScreenshotImageView screenshotV,
            ScreenshotImageView editedV, ImageViewLoader.ImageReadyListener listener);
    
}
