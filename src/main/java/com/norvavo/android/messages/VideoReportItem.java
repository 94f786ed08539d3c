/*
 * A report item for one video file, kept as a path only. It attaches the file with no overlay,
 * shows a thumbnail in the screenshot view, and is written to a Parcel as that single string.
 */
package com.norvavo.android.messages;

import android.os.Parcel;

import com.norvavo.android.attachment.Attachment;
import com.norvavo.android.ui.util.ImageViewLoader;
import com.norvavo.android.ui.util.ScreenshotImageView;

import java.io.File;

public class VideoReportItem extends ReportItem {

    private String path;

    protected VideoReportItem(Parcel in) {
        path = in.readString();
    }

    public VideoReportItem(String path) {
        this.path = path;
    }

    @Override
    public Attachment toAttachment() {
        return new Attachment(new File(path), null);
    }

    @Override
    public void display(ScreenshotImageView screenshotV, ScreenshotImageView editedV,
            ImageViewLoader.ImageReadyListener listener) {
        // editedV is not used, and screenshotV must not be null, unlike ImageReportItem.display,
        // which checks both views.
        screenshotV.loadVideoThumbnail(path, listener);
    }

    /**
     * Each call makes a new File for the same path.
     */
    public File getFile() { return new File(path); }

    public static final Creator<VideoReportItem> CREATOR = new Creator<VideoReportItem>() {
        public VideoReportItem createFromParcel(Parcel in) {
            return new VideoReportItem(in);
        }

        public VideoReportItem[] newArray(int size) {
            return new VideoReportItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(path);
    }

    @Override
    public int hashCode() {
        // Equality and hash use the path only, so two items for the same file are equal, and
        // Report.replaceItem and removeItem treat them as one.
        return path != null ? path.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VideoReportItem that = (VideoReportItem) o;
        return !(path != null ? !path.equals(that.path) : that.path != null);

    }
}
