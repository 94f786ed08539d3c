/*
 * Wraps MediaProjectionManager: one call builds the screen-capture consent intent, and the other
 * turns that consent's result code and data into a MediaProjection. projectionManager is assigned
 * from outside and must be set before either call.
 */
package com.norvavo.android.util;

import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

public class ProjectionHelper
{
    MediaProjectionManager projectionManager;

    public Intent createCaptureIntent() {
        return this.projectionManager.createScreenCaptureIntent();
    }

    public MediaProjection getProjection(int resultCode, Intent resultData) {
        return this.projectionManager.getMediaProjection(resultCode, resultData);
    }

}
