package com.norvavo.android.report;

import android.graphics.Bitmap;

import com.norvavo.android.di.AppComponentHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver implements Runnable {

    private Bitmap bitmap;
    private File file;

    public ImageSaver(Bitmap bitmap, File file) {
        this.bitmap = bitmap;
        this.file = file;
    }

    @Override
    public void run() {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 is ignored.
            // Listeners hear about the file only when it was written; failures are silently
            // dropped.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                AppComponentHolder.get().getReport().notifyListeners(file.getAbsolutePath());
            }
        } catch (FileNotFoundException e) {
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
            }
        }
    }

}
