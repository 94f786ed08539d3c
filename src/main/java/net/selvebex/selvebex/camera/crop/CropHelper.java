package net.selvebex.selvebex.camera.crop;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.auxiliary.DebugLog;

import java.io.InputStream;

/**
 * Crops a picked photo to a square with the device's crop activity, and decodes a picked or
 * cropped image back into a Bitmap. The crop is started on the activity, so its result comes back
 * through SelvebexMainActivity.onActivityResult to the open fragment's CameraIntentHelper.
 */
public class CropHelper {

    public static final int REQUEST_CROP = 101;

    /** Largest edge a decoded bitmap keeps; bigger images are sampled down by powers of two. */
    private static final int MAX_EDGE = 2048;

    /** Where the running crop writes its result. */
    private static Uri outputUri;

    /**
     * Starts a square crop of photoUri. With no crop activity on the device (or one that refuses
     * the Uri), the photo goes on uncropped to SelvebexMainActivity.uploadPictureFromUri, which
     * is where a finished crop ends too.
     */
    public static void startCrop(Uri photoUri, Activity activity) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        outputUri = null;
        try {
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                outputUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                if (outputUri != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                }
                activity.startActivityForResult(intent, REQUEST_CROP);
                return;
            }
        } catch (Exception e) {
            // e.g. no activity after all, or the platform refusing to hand a file: Uri to another app
            DebugLog.logWarning("CropHelper", "crop could not start: " + e);
            discardOutput(activity);
        }
        DebugLog.logInfo("CropHelper", "no crop activity, using the photo uncropped");
        ((SelvebexMainActivity) activity).uploadPictureFromUri(photoUri, 0);
    }

    /**
     * Deletes the empty media store entry made for a crop that could not start or was cancelled.
     */
    public static void discardOutput(Activity activity) {
        if (outputUri != null) {
            try {
                activity.getContentResolver().delete(outputUri, null, null);
            } catch (Exception ignored) {
            }
            outputUri = null;
        }
    }

    /**
     * The Uri a finished crop wrote to: the output Uri handed to it, else the one its result
     * names.
     */
    public static Uri getCroppedUri(Intent result) {
        if (outputUri == null && result != null) {
            return result.getData();
        }
        return outputUri;
    }

    /**
     * Decodes the image at uri (content: or file:), sampled down so that its longer edge is at
     * most MAX_EDGE. Returns null when it cannot be read.
     */
    public static Bitmap loadBitmap(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_EDGE) {
                options.inSampleSize *= 2;
            }
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            DebugLog.logWarning("CropHelper", "could not load bitmap from " + uri + ": " + e);
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
