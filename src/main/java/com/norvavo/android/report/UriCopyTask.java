/*
 * Copies an image, given by content Uri, into a new internal screenshot file as a background
 * Runnable. The constructor picks the target and adds its report item at once, so the item is
 * listed before any bytes arrive. run then fills the file and notifies report listeners with the
 * target path only when the copy succeeded. Below KitKat the image's file path is read from the
 * MediaStore data column and that file is copied. From KitKat on, the content is read through a
 * file descriptor into a temporary file, which is then copied to the target.
 */
package com.norvavo.android.report;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.messages.ImageReportItem;
import com.norvavo.android.util.ImageUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UriCopyTask implements Runnable {

    private static final String TAG = UriCopyTask.class.getSimpleName();

    private Uri uri;
    private File target;

    public UriCopyTask(Uri uri) {
        this.uri = uri;
        target = ImageUtils.getInternalScreenshotFile();
        ImageReportItem item = new ImageReportItem(target.getAbsolutePath());
        AppComponentHolder.get().getReport().addItem(item);
    }

    @Override
    public void run() {
        // Stays false on every failure branch, including a missing cursor, an empty result or a
        // FileNotFoundException, so listeners hear only about finished copies.
        boolean isSuccess = false;
        Context context = AppComponentHolder.get().getContext();
        try {
            // copy file to app storage
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                String filePathColumn[] = {MediaStore.Images.Media.DATA};
                Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
                if (cursor == null) {
                    Log.d(TAG, "Cannot get image " + uri + " from MediaStore");
                } else if (!cursor.moveToFirst()) {
                    cursor.close();
                    Log.d(TAG, "Cannot get image " + uri + " from MediaStore");
                } else {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String imagePath = cursor.getString(columnIndex);
                    cursor.close();
                    File source = new File(imagePath);
                    isSuccess = ImageUtils.copyFile(source, target);
                }
            } else {
                // read the content through its file descriptor
                ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
                try {
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    // The temporary file goes in the component's directory under a name from
                    // buildUniqueName, with the temp_ prefix and .tmp suffix.
                    File tempFile = new File(AppComponentHolder.get().getDirectory(), ImageUtils.buildUniqueName("temp_", ".tmp"));
                    ImageUtils.copyFileDescriptor(fileDescriptor, tempFile); // copy to a temporary file first
                    isSuccess = ImageUtils.copyFile(tempFile, target);
                    // The temporary file is deleted whether or not the second copy succeeded.
                    tempFile.delete(); // remove temporary
                } finally {
                    // Closing in finally releases the descriptor even if a copy step throws.
                    try {
                        parcelFileDescriptor.close();
                    } catch (IOException e) {
                        Log.d(TAG, "Cannot close descriptor for " + uri);
                    }
                }
            }
        } catch (FileNotFoundException e) {
        }

        if (isSuccess) {
            AppComponentHolder.get().getReport().notifyListeners(target.getAbsolutePath());
        }
    }

}
