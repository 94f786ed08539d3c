/*
 * Loads an image file or a video thumbnail into one ImageView through AsyncTasks, decoding in
 * doInBackground and then, in onPostExecute, setting the bitmap and notifying the listener. Scaled
 * loads fit the bitmap to the screenshot width for landscape images, or to the screenshot height
 * otherwise, keeping the aspect ratio, and put the result into the injected cache keyed by path.
 * Full loads skip both the scaling and the cache. All tasks of one loader share the listener
 * field, so a later call that passes a new listener also changes who hears from a task still
 * running.
 */
package com.norvavo.android.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.norvavo.android.ApplauseResources;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.logging.Logger;

@SuppressWarnings({"FieldCanBeLocal", "WeakerAccess"})
public class ImageViewLoader {
    // Starts as a listener that does nothing, so tasks can call it without a null check; the
    // two-argument load methods replace it.
    ImageReadyListener listener;
    // Never assigned in this class, so it relies on the injection in the constructor; it holds
    // only scaled bitmaps, keyed by file path.
    BitmapCache cache;
    ImageView imageView;
    // Shared by every task of this loader, so tasks running at the same time overwrite each
    // other's start time.
    Stopwatch timer;

    public ImageViewLoader(ImageView imageView) {
        timer = new Stopwatch();
        listener = new ImageReadyListener() {
            @Override
            public void onImageReady() {
                //Do nothing.
            }
        };
        AppComponentHolder.get().inject(this);
        this.imageView = imageView;
    }

    // A hit sets the bitmap and calls the listener on the calling thread before returning; a miss
    // starts a scaled FileImageTask, which caches its result.
    public void loadScaled(String path) {
        Bitmap cached = cache.get(path);
        if (cached == null) {
            new FileImageTask(true).execute(new String[]{path});
        } else {
            imageView.setImageBitmap(cached);
            listener.onImageReady();
        }
    }

    // Stores the listener on the loader itself, so it also applies to later loadScaled and
    // loadFull calls that pass none.
    public void loadScaled(String path, ImageReadyListener listener) {
        this.listener = listener;
        loadScaled(path);
    }

    // Always decodes from disk at full size, and the result is neither scaled nor cached.
    public void loadFull(String path) {
        new FileImageTask(false).execute(new String[]{path});
    }

    // Always makes a new thumbnail without checking the cache, yet caches the scaled result under
    // the path, so a later loadScaled of the same path gets this thumbnail from the cache.
    public void loadVideoThumbnail(String path, ImageReadyListener listener) {
        this.listener = listener;
        new VideoThumbnailTask(true).execute(new String[]{path});
    }

    // Raw AsyncTask: the String[] parameters arrive as Object[] and are cast back, and the result
    // reaches onPostExecute as an Object.
    class FileImageTask extends AsyncTask {
        private boolean scaled;

        public FileImageTask(boolean scaled) {
            this.scaled = scaled;
        }

        /**
         * Returns null when the path is null or BitmapFactory cannot decode the file; on
         * OutOfMemoryError it returns the warning icon instead, which is not cached.
         */
        protected Bitmap decodeFile(String... filenames) {
            Bitmap rvalue = null;
            try {
                if (filenames[0] != null) {
                    timer.start();
                    Bitmap raw = BitmapFactory.decodeFile(filenames[0]);
                    if (raw != null) {
                        if (!scaled) {
                            rvalue = raw;
                            timer.logElapsed("Big bitmap");
                        } else {
                            float scaledX;
                            float scaledY;
                            // Square images take the portrait branch. Example: a 2000x1000 image
                            // with a 300 px screenshot width gives scaledY = 300 / 2000 * 1000 =
                            // 150, so the result is 300x150.
                            if (raw.getWidth() > raw.getHeight()) {
                                scaledX = imageView.getContext().getResources().getDimension(ApplauseResources.Dimens.applause_screenshot_width);
                                scaledY = (scaledX / raw.getWidth()) * raw.getHeight();
                            } else {
                                scaledY = imageView.getContext().getResources().getDimension(ApplauseResources.Dimens.applause_screenshot_height);
                                scaledX = (scaledY / raw.getHeight()) * raw.getWidth();
                            }
                            // The int casts drop any fraction, so a height of 150.9 becomes 150.
                            rvalue = Bitmap.createScaledBitmap(raw, (int) scaledX, (int) scaledY, true);
                            raw.recycle();
                            timer.logElapsed("Small bitmap");
                            if (scaled) {
                                // Keyed by file path, so the next loadScaled of this path is
                                // served from the cache.
                                cache.put(filenames[0], rvalue);
                            }

                        }
                    }
                }
            } catch (OutOfMemoryError oom) {
                Logger.logInfo("LocalAsyncImageLoader", "Image to big to load " + filenames[0]);
                // The fallback icon is shown and reported to the listener like a real image.
                rvalue = BitmapFactory.decodeResource(imageView.getResources(), ApplauseResources.Drawables.applause_ic_warn);
            }
            return rvalue;
        }

        protected void showBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null result clears the ImageView and skips the listener, so a failed decode sends
            // no ready notice.
            imageView.setImageBitmap(bitmap);
            if (bitmap != null) {
                listener.onImageReady();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs on a worker thread, which keeps decoding off the UI thread.
            return decodeFile((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the UI thread, where touching the ImageView is allowed.
            showBitmap((Bitmap) o);
        }
    }

    // Same flow as FileImageTask, but the raw bitmap comes from a full-screen-kind video
    // thumbnail, and a null from ThumbnailUtils gives a null result.
    class VideoThumbnailTask extends AsyncTask {
        private boolean scaled;

        public VideoThumbnailTask(boolean scaled) {
            this.scaled = scaled;
        }

        protected Bitmap createThumbnail(String... filenames) {
            Bitmap rvalue = null;
            try {
                if (filenames[0] != null) {
                    timer.start();
                    Bitmap raw = ThumbnailUtils.createVideoThumbnail(filenames[0], MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                    if (raw != null) {
                        if (!scaled) {
                            rvalue = raw;
                            timer.logElapsed("Big bitmap");
                        } else {
                            float scaledX;
                            float scaledY;
                            // Same sizing rule as for image files: width-fit for landscape frames,
                            // height-fit otherwise.
                            if (raw.getWidth() > raw.getHeight()) {
                                scaledX = imageView.getContext().getResources().getDimension(ApplauseResources.Dimens.applause_screenshot_width);
                                scaledY = (scaledX / raw.getWidth()) * raw.getHeight();
                            } else {
                                scaledY = imageView.getContext().getResources().getDimension(ApplauseResources.Dimens.applause_screenshot_height);
                                scaledX = (scaledY / raw.getHeight()) * raw.getWidth();
                            }
                            rvalue = Bitmap.createScaledBitmap(raw, (int) scaledX, (int) scaledY, true);
                            raw.recycle();
                            timer.logElapsed("Small bitmap");
                            if (scaled) {
                                cache.put(filenames[0], rvalue);
                            }

                        }
                    }

                }
            } catch (OutOfMemoryError oom) {
                Logger.logInfo("LocalAsyncImageLoader", "OOM exception while loading video thumbnail " + filenames[0]);
                rvalue = BitmapFactory.decodeResource(imageView.getResources(), ApplauseResources.Drawables.applause_ic_warn);
            }
            return rvalue;
        }

        protected void showBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            imageView.setImageBitmap(bitmap);
            if (bitmap != null) {
                listener.onImageReady();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return createThumbnail((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showBitmap((Bitmap) o);
        }
    }

    // Called once a non-null bitmap has been set on the view, whether it came from the cache or
    // from a task.
    public interface ImageReadyListener {
        void onImageReady();
    }
}
