/*
 * A report item for one image, where path is the original screenshot and editedPath, once set, is
 * the overlay drawn on it. saveScreenshot fixes the overlay path, replaces this item in the
 * current report, and writes the bitmap on Report's background executor, so the path is set before
 * the file exists. Equality and hash use path only, which lets Report.replaceItem find this item
 * after editedPath changes.
 */
package com.norvavo.android.messages;

import android.graphics.Bitmap;
import android.os.Parcel;

import com.norvavo.android.attachment.Attachment;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.report.ImageSaver;
import com.norvavo.android.ui.util.ImageViewLoader;
import com.norvavo.android.ui.util.ScreenshotImageView;

import java.io.File;

public class ImageReportItem extends ReportItem {
    private String path;

    private String editedPath;

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other swaps the two paths.
     */
    private ImageReportItem(Parcel in) {
        path = in.readString();
        editedPath = in.readString();
    }

    public ImageReportItem(String path) {
        this.path = path;
    }

    @Override
    public void display(ScreenshotImageView screenshotV, ScreenshotImageView editedV,
            ImageViewLoader.ImageReadyListener listener) {
        if (screenshotV != null) {
            screenshotV.loadScaled(path, listener);
        }
        // An item with no overlay yet has no edited path (the bitmap cache takes no null key).
        if (editedV != null && editedPath != null) {
            editedV.loadScaled(editedPath);
        }
    }

    @Override
    public Attachment toAttachment() {
        // A null overlay path becomes a null overlay file, so an unedited image is attached alone.
        return new Attachment(new File(path), editedPath == null ? null : new File(editedPath));
    }

    public void saveScreenshot(Bitmap bitmap) {
        final File overlayFile = Attachment.getOverlayFileFor(path);
        editedPath = overlayFile.getAbsolutePath();
        // editedPath is set before the replace, so the report holds the item with its new overlay
        // path.
        AppComponentHolder.get().getReport().replaceItem(this);
        Report.runAsync(new ImageSaver(bitmap, overlayFile));
    }

    public static final Creator<ImageReportItem> CREATOR = new Creator<ImageReportItem>() {
        public ImageReportItem createFromParcel(Parcel in) {
            return new ImageReportItem(in);
        }

        public ImageReportItem[] newArray(int size) {
            return new ImageReportItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(path);
        out.writeString(editedPath);
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageReportItem that = (ImageReportItem) o;

        return !(path != null ? !path.equals(that.path) : that.path != null);

    }
}
