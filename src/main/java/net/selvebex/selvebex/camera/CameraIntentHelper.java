package net.selvebex.selvebex.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.Date;
import java.util.Locale;

import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.camera.crop.CropHelper;

/**
 * 
 * Takes care of preparing and dispatching the Media or Camera App to take a photo
 * The photo is stored temporarily on the sdcard or inside the MediaStore.
 * 
 */
public class CameraIntentHelper {

  /** URI given to the Camera app as output location. */
  private Uri cameraPicUri = null;

  /** URI of the photo that was taken. */
  private Uri photoUri = null;

  private Uri altUri = null;

  private Date captureTime = null;

  /**
   * Only restoreInstanceState changes this value, so it stays 0 unless a saved value is restored.
   */
  private int rotateDegrees = 0;

  public SelvebexMainActivity activity;

  /** Callbacks for the various events that unfold during requesting and taking a photo. */
  private final CameraIntentCallback listener;


  public CameraIntentHelper(Activity activity, CameraIntentCallback listener) {
    DebugLog.logInfo("CameraIntentHelper", "constructor");
    // The caller must be a SelvebexMainActivity, or this cast throws a ClassCastException.
    this.activity = (SelvebexMainActivity) activity;
    this.listener = listener;
  }

  /**
   * Start camera and dispatch pictures
   */
  public void startCameraIntent() {
    DebugLog.logInfo("CameraIntentHelper", "startCameraIntent");
    // Check if external storage is available
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      try {
        // Lowercasing with Locale.ENGLISH keeps the matches below independent of the device's
        // locale.
        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
        String model = android.os.Build.MODEL.toLowerCase(Locale.ENGLISH);
        String type = android.os.Build.TYPE.toLowerCase(Locale.ENGLISH);
        String device = android.os.Build.DEVICE.toLowerCase(Locale.ENGLISH);
        String id = android.os.Build.ID.toLowerCase(Locale.ENGLISH);

        // When issue is true, the camera gets an explicit MediaStore output URI. That covers every
        // manufacturer other than samsung or sony, plus the listed models and userdebug builds.
        boolean issue = false;
        if (!manufacturer.contains("samsung") && !manufacturer.contains("sony")) {
          issue = true;
        }

        // Check for specific devices.
        if (manufacturer.contains("samsung") && model.contains("galaxy nexus")) {
          issue = true;
        }

        if (manufacturer.contains("samsung") && (model.contains("gt-n7000") && id.contains("imm76l"))) {
          issue = true;
        }

        if ((type.contains("userdebug") && device.contains("ariesve"))
                || (type.contains("userdebug") && device.contains("crespo"))
                || (type.contains("userdebug") && device.contains("gt-i9100"))
                || (manufacturer.contains("samsung") && model.contains("sgh-t999l"))
                || (device.contains("cooper"))) {
          issue = true;
        }
        else if (type.contains("userdebug") && device.contains("t0lte")) {
          issue = true;
        }
        else if (type.contains("userdebug") && device.contains("kot49h")) {
          issue = true;
        }
        else if (type.contains("userdebug") && device.contains("t03g")) {
          issue = true;
        }
        else if (type.contains("userdebug") && device.contains("gt-i9300")) {
          issue = true;
        }
        else if (type.contains("userdebug") && device.contains("gt-i9195")) {
          issue = true;
        }
        else if (type.contains("userdebug") && device.contains("xperia u")) {
          issue = true;
        }

        // Start camera intent
        this.captureTime = new Date();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // For these devices the photo is saved to a specific uri.
        if (issue) {
          // Instead of obtaining the image data through onActivityResult()
          // the picture is stored in a file
          // and filePath retrieved from Uri

          // store the file name so that when onActivityResult
          // runs we can retrieve it
          String scannedImgFilePath = System.currentTimeMillis() + ".jpg";

          ContentValues values = new ContentValues();
          values.put(MediaStore.Images.Media.TITLE, scannedImgFilePath);

          // Get uri
          cameraPicUri = activity.getContentResolver().insert(
                  MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

          // Set requested image capture location
          cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPicUri);
        }

        // This request is analyzed at {@link Activity#onActivityResult()}.
        activity.startActivityForResult(cameraIntent, 100);
      } catch (ActivityNotFoundException e) {
        // Invoke listeners
        if (listener != null) {
          listener.onCaptureError(e);
          // A missing camera app reports both an error and an unavailable camera.
          listener.onCameraUnavailable();
        }
      }
    } else {
      // Nothing is launched unless external storage is mounted.
      notifyStorageUnavailable();
    }
  }


  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    DebugLog.logInfo("CameraIntentHelper", "on activity result");

    // Results with any other request code are ignored.
    switch (requestCode) {
      // Analyze the camera result in onCameraIntentResult
      case 100: onCameraIntentResult(requestCode, resultCode, data); break;
      // The crop that CropHelper.startCrop began for a discarded Uri ends in the same upload.
      case CropHelper.REQUEST_CROP:
        if (resultCode == Activity.RESULT_OK) {
          activity.uploadPictureFromUri(CropHelper.getCroppedUri(data), rotateDegrees);
        } else {
          CropHelper.discardOutput(activity);
        }
        break;
    }
  }

  /**
   * Analyzes results from photos taken by the
   * Camera App or Media App.
   */
  @SuppressWarnings("resource")
  private void onCameraIntentResult(int requestCode, int resultCode, Intent data) {
    DebugLog.logInfo("CameraIntentHelper", "onCameraIntentResult");

    if (resultCode == Activity.RESULT_OK) {
      photoUri = null;
      Cursor myCursor=null;
      try {
        String[] projection = {
                MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.ORIENTATION,
                MediaStore.Images.ImageColumns.DATE_TAKEN
        };
        // Newest image first (descending by ID)
        myCursor =
                activity.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        null, null, MediaStore.Images.ImageColumns._ID + " DESC");
        myCursor.moveToFirst();
        // The newest image is the capture unless it was taken before the camera started, as when
        // the camera app added nothing to the store. An image with no date (such as the entry
        // inserted for cameraPicUri) is still taken.
        int dateTakenColumn = myCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
        if (!myCursor.isAfterLast() && (captureTime == null || dateTakenColumn < 0
                || myCursor.getLong(dateTakenColumn) == 0
                || myCursor.getLong(dateTakenColumn) > captureTime.getTime())) {

          DebugLog.logInfo("CameraIntentHelper", "starting upload");

          String path = myCursor.getString(myCursor
                  .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));

          DebugLog.logInfo("CameraIntentHelper", path);

          // The path and rotation are stored on the activity before the upload starts.
          activity.pendingPicturePath = path;
          activity.pictureRotation =  rotateDegrees;
          photoUri = Uri.fromFile(new File(path));
          DebugLog.logInfo("CameraIntentHelper", "uploading uri");

          DebugLog.logInfo("CameraIntentHelper", "uri null? " + (photoUri == null));
          activity.uploadPictureFromUri(photoUri, rotateDegrees);



        }
      } catch (Exception e) {
        // Invoke listeners
        if (listener != null) {
          listener.onCaptureError(e);
        }
      } finally {
        if (myCursor != null && !myCursor.isClosed()) {
          myCursor.close();
        }
      }

      // Fallback order for the photo URI: the newest image's file, then the intent's data, then
      // cameraPicUri. A null data is swallowed by the catch.
      if (photoUri == null) {
        try {
          photoUri = data.getData();
        } catch (Exception ignore) { }
      }
      if (photoUri == null) {
        photoUri = cameraPicUri;
      }

      // For automatically determining whether data or cameraPicUri
      // is the correct Uri, check for empty file
      try {
        if (photoUri != null) {
          File f = new File(photoUri.getPath());
          // File.length is 0 for an empty or missing file, and also for a content: path. In that
          // case the two URIs swap, so the unused one ends up in cameraPicUri and is later
          // reported as discarded.
          if (f.length() <= 0 && cameraPicUri != null) {
            Uri tmp = photoUri;
            photoUri = cameraPicUri;
            cameraPicUri = tmp;
          }
        }
      } catch (Exception ignore) { }

      // If the photo Uri is a content: Uri, resolve its correct file path.
      photoUri = resolveFilePath(photoUri);
      // Also resolve the alternative Uri
      cameraPicUri = resolveFilePath(cameraPicUri);

      try {
        // Is alternative Uri equal to photo Uri?
        if (altUri != null && (altUri.equals(photoUri) || altUri.equals(cameraPicUri))) {
          // No alternative
          altUri = null;
        } else if (altUri != null) {
          // If the alternative Uri is a content: Uri, resolve also its correct file path.
          altUri = resolveFilePath(altUri);
        }
      } catch (Exception ignore) { }

      if (photoUri != null) {
        // Invoke the listeners
        notifyPhotoTaken();
      } else {
        // Invoke listeners
        notifyNoPhoto();
      }

      // Discards are reported only after onPhotoCaptured or onNoPhotoReturned.
      cleanupUnusedUris();
    } else if (resultCode == Activity.RESULT_CANCELED) {
      if (cameraPicUri != null) {
        try {
          activity.getContentResolver().delete(cameraPicUri, null, null);
        } catch (Exception ignore) { }
        cameraPicUri = null;
      }
      // Invoke listeners
      if (listener != null) {
        // A cancel and any other non-OK result code both report onCaptureCancelled.
        listener.onCaptureCancelled();
      }
    } else {
      // Invoke listeners
      if (listener != null) {
        listener.onCaptureCancelled();
      }
    }
  }

  /* Notify callback taken photo is available. */
  private void notifyPhotoTaken() {
    if (listener != null) {
      listener.onPhotoCaptured(captureTime, photoUri, rotateDegrees);
    }
  }

  /* Notify callback no photo. */
  private void notifyNoPhoto() {
    if (listener != null) {
      listener.onNoPhotoReturned();
    }
  }

  private void notifyStorageUnavailable() {
    if (listener != null) {
      listener.onStorageUnavailable();
    }
  }

  /**
   * Resolve a Uri specifying a file (e.g. content: ) to a file name which is returned as Uri
   * with the file scheme. Other Uris are returned unchanged.
   */
  private Uri resolveFilePath(Uri photoUri) {
    Cursor cursor = null;
    try {
      // Only content-prefixed URIs are queried. Any failure during lookup returns the input
      // unchanged.
      if (photoUri != null && photoUri.toString().startsWith("content")) {
        // Query media content provider
        String[] proj = { MediaStore.Images.Media.DATA };
        cursor = activity.getContentResolver().query(photoUri, proj, null, null, null);
        cursor.moveToFirst();
        // Get result
        String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        photoUri = Uri.fromFile(new File(filePath));
      }
    } catch (Exception ignore) {
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }
    return photoUri;
  }

  /**
   * Reports the other Uris as discarded, if there is more than one Uri
   */
  private void cleanupUnusedUris() {
    // Report unused Uris
    if (cameraPicUri != null && !cameraPicUri.equals(photoUri)) {
      if (listener != null) {
        listener.onUriDiscarded(cameraPicUri);
      }
    }
    if (altUri != null && !altUri.equals(photoUri)) {
      if (listener != null) {
        listener.onUriDiscarded(altUri);
      }
    }
  }

  public void onSaveInstanceState(Bundle bundle) {
    DebugLog.logInfo("Camera", "onSaveInstanceState");
    if (captureTime != null) {
      // The date is stored through CameraDateUtils, so it round-trips in UTC.
      bundle.putString("de.ecotastic.android.camerautil.example.TakePhotoActivity.dateCameraIntentStarted", CameraDateUtils.formatDate(captureTime));
    }
    if (cameraPicUri != null) {
      bundle.putString("de.ecotastic.android.camerautil.example.TakePhotoActivity.CAMERA_PIC_URI_STATE", cameraPicUri.toString());
    }
    if (photoUri != null) {
      bundle.putString("de.ecotastic.android.camerautil.example.TakePhotoActivity.PHOTO_URI_STATE", photoUri.toString());
    }
    // The rotation is always saved. The URIs and date are saved only when they are non-null.
    bundle.putInt("de.ecotastic.android.camerautil.example.TakePhotoActivity.ROTATE_X_DEGREES_STATE", rotateDegrees);
  }

  /**
   * The keys must match those written in onSaveInstanceState. A missing key leaves its field
   * unchanged.
   */
  public void restoreInstanceState(Bundle bundle) {
    if (bundle != null) {
      if (bundle.containsKey("de.ecotastic.android.camerautil.example.TakePhotoActivity.dateCameraIntentStarted")) {
        captureTime = CameraDateUtils.parseDate(bundle.getString("de.ecotastic.android.camerautil.example.TakePhotoActivity.dateCameraIntentStarted"));
      }
      if (bundle.containsKey("de.ecotastic.android.camerautil.example.TakePhotoActivity.CAMERA_PIC_URI_STATE")) {
        cameraPicUri = Uri.parse(bundle.getString("de.ecotastic.android.camerautil.example.TakePhotoActivity.CAMERA_PIC_URI_STATE"));
      }
      if (bundle.containsKey("de.ecotastic.android.camerautil.example.TakePhotoActivity.PHOTO_URI_STATE")) {
        photoUri = Uri.parse(bundle.getString("de.ecotastic.android.camerautil.example.TakePhotoActivity.PHOTO_URI_STATE"));
      }
      if (bundle.containsKey("de.ecotastic.android.camerautil.example.TakePhotoActivity.ROTATE_X_DEGREES_STATE")) {
        rotateDegrees = bundle.getInt("de.ecotastic.android.camerautil.example.TakePhotoActivity.ROTATE_X_DEGREES_STATE");
      }
    }
  }
}
