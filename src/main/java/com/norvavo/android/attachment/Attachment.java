package com.norvavo.android.attachment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.norvavo.android.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Handles merging of a screenshot with its overlay and the copying of video attachments.
 */
public class Attachment {

    private static final String TAG = Attachment.class.getSimpleName();

    private File screenshot;
    private File overlay;

    /**
     * Creates an attachment given object references to the screenshot and overlay files.
     *
     * @param screenshot the screenshot to set
     * @param overlay    the overlay to set, may be null
     */
    public Attachment(File screenshot, File overlay) {
        this.screenshot = screenshot;
        this.overlay = overlay;
    }

    /**
     * Creates an attachment given paths to the screenshot and overlay files.
     *
     * @param screenshotPath path to the screenshot on the device
     * @param overlayPath    path to the overlay on the device, empty for none
     */
    public Attachment(String screenshotPath, String overlayPath) {
        screenshot = new File(screenshotPath);
        // A null path and an empty path both mean no overlay.
        overlay = TextUtils.isEmpty(overlayPath) ? null : new File(overlayPath);
    }

    public static File getOverlayFileFor(String path) {
        // Builds a new overlay name in the directory of path without creating a file. A path with
        // no parent directory yields a bare name.
        File file = new File(path);
        File overlay = new File(file.getParent(), Attachment.createScreenOverlayName());

        return overlay;
    }

    /**
     * Saves a bitmap to disk using the given file. Returns false if the bitmap cannot be saved.
     */
    private boolean saveBitmap(Bitmap bitmap, File fFile) {

        FileOutputStream output = null;

        try {
            output = new FileOutputStream(fFile);
            // png is lossless
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);

            // Returns the result of compress. A failure while closing is only printed and does not
            // change the result.
            return compressed;
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            if (null != output) {
                try {
                    output.close();
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Creates a name for a file that contains a video.
     *
     * @return the file name for the video
     */
    public static String createVideoFileName() {
        return ImageUtils.buildUniqueName("video_", ".mp4");
    }

    public static String createScreenOverlayName() {
        return ImageUtils.buildUniqueName("screen_overlay_", ".png");
    }

    /**
     * Creates a unique name for the merged image
     *
     * @return a unique name for the merged image
     */
    public static String createMergedScreenshotName() {
        return ImageUtils.buildUniqueName("merged_", ".png");
    }

    public static String createMergedVideoName() {
        return ImageUtils.buildUniqueName("merged_", ".mp4");
    }

    /**
     * Merge the overlay onto the screenshot.
     *
     * @return the merged bitmap
     */
    private Bitmap mergeOverlay() {

        // Requires an overlay, and getMergedFile calls this only when hasOverlay is true.
        Bitmap raw = BitmapFactory.decodeFile(screenshot.getAbsolutePath());
        // Decoded bitmaps are immutable and a Canvas needs a mutable one, so the screenshot is
        // copied first.
        Bitmap merged = raw.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap overlaid = BitmapFactory.decodeFile(overlay.getAbsolutePath());
        Canvas canvas = new Canvas(merged);
        // The overlay is drawn at the top-left corner at its own size, without scaling.
        canvas.drawBitmap(overlaid, 0, 0, new Paint());

        // Both source bitmaps are freed, and only the merged one goes back to the caller.
        raw.recycle();
        overlaid.recycle();

        return merged;
    }


    public File getScreenshot() {
        return screenshot;
    }

    public boolean hasOverlay() {
        return overlay != null;
    }

    /**
     * Returns a copy of the screenshot. If an overlay was provided, the overlay will be placed on
     * top of the screenshot before it is returned.
     *
     * @return the merged screenshot, or null if the merged image cannot be written
     */
    public File getMergedFile() {
        File merged;

        // Any file named .mp4 counts as a video and is copied unchanged, with its overlay ignored.
        if (screenshot.getName().endsWith(".mp4")) {
            merged = new File(screenshot.getParent(), createMergedVideoName());
            ImageUtils.copyFile(screenshot, merged);

        } else {
            // Each call writes a new file beside the screenshot and leaves the source files
            // untouched.
            merged = new File(screenshot.getParent(), createMergedScreenshotName());

            if (!hasOverlay()) {
                ImageUtils.copyFile(screenshot, merged);
            } else {
                if (!saveBitmap(mergeOverlay(), merged)) {
                    merged = null;
                }
            }
        }
        return merged;
    }

    public String getOverlayPath() {
        return overlay == null ? null : overlay.getAbsolutePath();
    }

    public String getScreenshotPath() {
        return screenshot == null ? null : screenshot.getAbsolutePath();
    }

    @Override
    public String toString() {
        return "Attachment{" +
                "screenshot=" + screenshot +
                ", overlay=" + overlay +
                '}';
    }
}
