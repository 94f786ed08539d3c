/*
 * Prepares image files for screenshots. An image file is decoded, its EXIF orientation is read,
 * and it is letterboxed onto a white bitmap sized to the screen in the image's orientation. It is
 * then rotated and compressed to a target file with the shared compressFormat and compressQuality.
 * The class also names unique screenshot files in private or public Pictures storage, and copies
 * files or descriptors through one stream-copy helper that closes both streams. Screen size and
 * context come from AppComponentHolder.get().
 */
package com.norvavo.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Environment;

import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.logging.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ImageUtils
{
    private static final String tag = ImageUtils.class.getSimpleName();
    /**
     * Public and mutable, so changing it alters every later saveScaledBitmap output; quality uses
     * Bitmap.compress's 0–100 scale.
     */
    public static Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    public static int compressQuality = 80;

    private ImageUtils() {

    }

    /**
     * Returns 0 when the file cannot be read for EXIF data or its orientation is any value other
     * than those mapped below.
     */
    static int getExifRotation(File file) {
        int degrees = 0;
        ExifInterface exif;
        try {
            exif = new ExifInterface(file.getAbsolutePath());
        } catch (IOException e) {
            return degrees;
        }

        int or = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // EXIF orientations 3, 6 and 8 map to 180, 90 and 270 degrees; every other value falls
        // through to 0.
        switch (or) {
            case 3:
                degrees = 180;
                break;
            case 6:
                degrees = 90;
                break;
            case 8:
                degrees = 270;
                break;

        }

        return degrees;
    }

    /**
     * The result always holds the display's two dimensions, and only their order follows the
     * bitmap. For example, a 1080x1920 display and a 4000x3000 bitmap give 1920x1080, while a
     * square bitmap keeps 1080x1920.
     */
    public static Point getTargetSize(Bitmap bitmap) {
        Point displaySize = AppComponentHolder.get().getScreenSize();
        // orient the target size like the bitmap
        Point targetSize = new Point();
        if (bitmap.getWidth() > bitmap.getHeight()) {
            // landscape bitmap: swap the display dimensions
            targetSize.set(displaySize.y, displaySize.x);
        } else {
            targetSize.set(displaySize.x, displaySize.y);
        }

        return targetSize;
    }

    public static File getInternalScreenshotFile() {
        Context context = AppComponentHolder.get().getContext();
        // Only a path is built, not a file, and each call gives a new name in the app's private
        // files directory.
        return new File(context.getFilesDir(), createScreenshotFileName());
    }

    /**
     * A null prefix or extension becomes empty, so buildUniqueName(null, ".png") yields the
     * 32-character hex ID followed by ".png".
     */
    public static String buildUniqueName(String prefix, String extension) {
        if (extension == null) {
            extension = "";
        }

        if (prefix == null) {
            prefix = "";
        }

        return  new StringBuilder().append(prefix)
                                        .append(IdGenerator.generateId())
                                        .append(extension)
                                        .toString();
    }

    /**
     * src is recycled inside, so callers must not use it afterwards. The method returns false only
     * when the target file cannot be opened.
     */
    static boolean saveScaledBitmap(Bitmap src, File to, int degrees) {
        // target dimensions to draw into
        Point portrait = getTargetSize(src);

        Logger.logDebug(tag, "Screen portrait size " + portrait.x + "x" + portrait.y);
        // calculate the scale needed for image preprocessing
        float ratio = Math.min((float) portrait.x / src.getWidth(), (float) portrait.y / src.getHeight());
        Logger.logDebug(tag, "Ratio " + ratio);

        // Taking the smaller ratio fits the whole image. A 4000x3000 bitmap in a 1920x1080 target
        // gives min(0.48, 0.36) = 0.36, so it is drawn at 1440x1080.
        float scaledWidth = src.getWidth() * ratio;
        float scaledHeight = src.getHeight() * ratio;

        // translate to center
        float xTranslation = (portrait.x - scaledWidth) / 2;
        // Continuing the example, the image shifts (1920-1440)/2 = 240 pixels right and 0 down,
        // leaving white bars at both sides.
        float yTranslation = (portrait.y - scaledHeight) / 2;
        Logger.logDebug(tag, "Translation   " + xTranslation + "x" + yTranslation);


        Bitmap result = Bitmap.createBitmap(portrait.x, portrait.y, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);

        // scale the image here
        canvas.translate(xTranslation, yTranslation);
        canvas.scale(ratio, ratio);
        canvas.drawBitmap(src, 0, 0, null);

        // Once src is drawn into result its pixels are no longer needed, so they are freed before
        // encoding.
        src.recycle();

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(to);
            if (degrees != 0) {
                // Rotation comes after letterboxing, so a 90 or 270 degree turn swaps the saved
                // image's width and height.
                Matrix m = new Matrix();
                m.postRotate(degrees);
                Bitmap rotated = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), m, true);
                rotated.compress(compressFormat, compressQuality, fos);
                rotated.recycle();
            } else {
                result.compress(compressFormat, compressQuality, fos);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            result.recycle();
            closeQuietly(fos);
        }

        return true;
    }

    /**
     * Both copy methods return true only when copyStream read the whole input and closed both
     * streams without an exception.
     */
    public static boolean copyFile(File from, File to) {
        boolean success = false;
        FileInputStream in = null;
        try {
            in = new FileInputStream(from);
            success = copyStream(in, new FileOutputStream(to));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            closeQuietly(in);
        }

        return success;
    }

    public static boolean copyFileDescriptor(FileDescriptor from, File to) {
        boolean success = false;
        try {
            success = copyStream(new FileInputStream(from), new FileOutputStream(to));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return success;
    }

    private static boolean copyStream(InputStream in, OutputStream out) {

        boolean success = false;
        try {
            // Copies in 1 KiB chunks until read returns -1 or 0. On any exception both streams are
            // closed quietly and false is returned.
            byte[] buf = new byte[1024];
            int len;

            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            in.close();
            out.close();
            success = true;

        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(in);
            closeQuietly(out);
        }

        return success;
    }

    /**
     * Null is ignored and a close failure is swallowed, so the call can sit in catch or finally
     * blocks without hiding the first error.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    public static String createScreenshotFileName() {
        return buildUniqueName("applause_screen_", ".png");
    }

    /**
     * Returns false when the file cannot be decoded into a bitmap. Otherwise the image is scaled,
     * turned by its EXIF angle and written to the target.
     */
    public static boolean saveRotatedImage(File from, File to) {
        String f = from.getAbsolutePath();
        Bitmap bitmap = BitmapFactory.decodeFile(f);
        if (bitmap == null) {
            return false;
        }
        // need to rotate according to orientation
        return saveScaledBitmap(bitmap, to, getExifRotation(from));
    }

    public static File getExternalScreenshotFile() {
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String fileName = ImageUtils.createScreenshotFileName();
        return new File(root, fileName);
    }

}
