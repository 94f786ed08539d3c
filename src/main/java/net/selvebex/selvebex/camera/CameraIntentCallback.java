package net.selvebex.selvebex.camera;

import android.net.Uri;

import java.util.Date;

/**
 * Receives the outcome of a capture started by CameraIntentHelper. The helper skips every call
 * when the listener is null.
 */
public interface CameraIntentCallback {
                // Events fired if camera taking failed.
                void onCameraUnavailable();
                void onCaptureCancelled();
                void onCaptureError(Exception e);

                void onNoPhotoReturned();

                // Events fired if camera taking succeeded.
                // If several take photo actions are performed, remember to discard the Uri from the additionally taken
                // photos. The "selected" Uri will get onPhotoCaptured, the rest onUriDiscarded.
                void onPhotoCaptured(Date c, Uri p, int rotateDegree);
                /**
                 * Receives cameraPicUri or altUri when it differs from the URI passed to
                 * onPhotoCaptured.
                 */
                void onUriDiscarded(Uri uri);

                void onStorageUnavailable();
        }
