/*
 * Lists the sources a bug report attachment can come from; isAvailable does a linear search for
 * the given type among those the app component enables.
 */
package com.norvavo.android.report;

import com.norvavo.android.di.AppComponentHolder;

/**
 * Attachment source types used for bug report.
 */
public enum AttachmentType {
    SCREENSHOT,
    CAMERA,
    GALLERY,
    VIDEO;

    public static boolean isAvailable(AttachmentType type) {
        for (AttachmentType attachmentType : AppComponentHolder.get().getAttachmentTypes()) {
            if (attachmentType == type) {
                return true;
            }
        }
        return false;
    }
}
