/*
 * Copies a file into a new internal screenshot file as a background Runnable. The constructor
 * creates the target path and adds its report item straight away, before any bytes are copied. run
 * then copies the file and notifies report listeners with the target path, but only if the copy
 * succeeded.
 */
package com.norvavo.android.report;

import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.messages.ImageReportItem;
import com.norvavo.android.util.ImageUtils;

import java.io.File;

public class FileCopyTask implements Runnable {

    private File source;
    private File target;

    public FileCopyTask(File source) {
        this.source = source;
        target = ImageUtils.getInternalScreenshotFile();
        ImageReportItem item = new ImageReportItem(target.getAbsolutePath());
        AppComponentHolder.get().getReport().addItem(item);
    }

    @Override
    public void run() {
        boolean isSuccess = ImageUtils.copyFile(source, target);
        if (isSuccess) {
            AppComponentHolder.get().getReport().notifyListeners(target.getAbsolutePath());
        }
    }
}
