/*
 * Static Android UI helpers share a small amount of static state: two typefaces loaded lazily from
 * assets and reused, and the last toast, so that a new toast replaces the old one.
 * showStyledDialog uses the cached light typeface for a dialog's message and buttons. The profile
 * photo path runs from prepareCroppedPhoto, through CropHelper loading, into prepareProfilePhoto,
 * which rotates, crops to a centred square, clamps the size and hands the result to
 * DataPopulator.uploadPhoto. Each Glide loader does nothing when the activity is null, and it
 * binds the request to the application context. loadIcon picks between the URL loader and the
 * drawable loader.
 */
package net.selvebex.selvebex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.R;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.DataPopulator;
import net.selvebex.selvebex.camera.crop.CropHelper;

public class UiUtils {
    /**
     * This is √2/2 ≈ 0.7071, the cosine of 45°, so x * (1 - halfSqrt2) is how far a 45° point on a
     * circle of radius x sits inside the corner of its bounding square.
     */
    private static final double halfSqrt2 = Math.sqrt(2) / 2;
    /**
     * Filled on the first call to getRegularTypeface and reused for the life of the process.
     */
    private static Typeface regularTypeface;
    private static Typeface lightTypeface;
    /**
     * Holds the most recent toast from showToast, so cancelToast and the next showToast can
     * dismiss it.
     */
    private static Toast toast;

    /**
     * Styling comes after show() because the message view and the buttons are looked up in the
     * shown dialog; before that, the lookups can return null. A dialog with no message, or with a
     * missing button, gets a null lookup, which is skipped.
     */
    public static AlertDialog showStyledDialog(AlertDialog.Builder builder) {
        final AlertDialog dialog = builder.create();

        // Asks for the keyboard to open when the dialog window gains focus, for dialogs that
        // contain text input.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.show();

        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setTypeface(UiUtils.getLightTypeface(builder.getContext().getApplicationContext()));
        }

        ArrayList<Button> buttons = new ArrayList<Button>();
        buttons.add(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        buttons.add(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        buttons.add(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));


        for (Button button : buttons) {
            if (button != null) {
                button.setTypeface(UiUtils.getLightTypeface(builder.getContext().getApplicationContext()));
            }
        }

        return dialog;
    }

    /**
     * Turns a landscape bitmap upright, then scales it so that its longer side is 960 pixels and
     * the aspect ratio is kept.
     */
    public static Bitmap downscaleBitmap(Bitmap bitmap) {

        final int PHOTO_ROTATION_ORIGIN_SIZE = 960;

        if (bitmap.getWidth() > bitmap.getHeight()) {
            bitmap = UiUtils.rotateBitmap(bitmap, 90);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = PHOTO_ROTATION_ORIGIN_SIZE;
        int newHeight = PHOTO_ROTATION_ORIGIN_SIZE;
        if (width > height) {
            newHeight = PHOTO_ROTATION_ORIGIN_SIZE * height / width;
        } else {
            // For example, 3000x4000 gives newWidth = 960 * 3000 / 4000 = 720, so the result is
            // 720x960; the integer math truncates any remainder.
            newWidth = PHOTO_ROTATION_ORIGIN_SIZE * width / height;
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);

    }

    /**
     * First makes a filtered copy at the same size, then draws it through a rotation matrix, so a
     * 90° turn swaps width and height, for example 1600x1200 becoming 1200x1600.
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, source.getWidth(), source.getHeight(), true);
        return Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
    }

    public static Typeface getRegularTypeface(Context context) {
        if (regularTypeface == null) {
            regularTypeface = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
        }
        return regularTypeface;
    }

    /**
     * The font is loaded from assets on the first call only; later calls ignore the context and
     * return the cached instance.
     */
    public static Typeface getLightTypeface(Context context) {
        if (lightTypeface == null) {
            lightTypeface = Typeface.createFromAsset(context.getAssets(), "Lato-Light.ttf");
        }
        return lightTypeface;
    }

    /**
     * Takes a Unix time in seconds. The value 0 reads as just now, and so does any time in the
     * future, because its difference is negative and under 60. Under 2 minutes gives the
     * one-minute text, and under 15 minutes gives rounded minutes: diff 150 gives round(2.5) = 3,
     * and 870 gives 15. After that, a time from today shows only the clock time, and older times
     * show an abbreviated date and time without the year.
     */
    public static String formatRelativeTime(Context context, long secs) {
        if (secs == 0) {
            return context.getString(R.string.just_now);
        }

        // Seconds are turned into milliseconds for Date; the difference below stays in seconds.
        Date creationDate = new Date(secs * 1000);
        long nowSeconds = System.currentTimeMillis() / 1000;
        long diff = nowSeconds - secs;

        String formattedTime;

        if (diff < 60) {
            formattedTime = context.getString(R.string.just_now);
        } else if (diff < 120) {
            formattedTime = context.getString(R.string.minute_ago);
        } else if (diff < 60 * 15) {
            formattedTime = context.getString(R.string.minutes_ago, Math.round(diff / 60.0));
        } else if (isToday(creationDate)) {
            formattedTime = DateFormat.getTimeFormat(context).format(creationDate);
        } else {
            formattedTime = DateUtils.formatDateTime(context, creationDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
        }

        return formattedTime;
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * When nothing has focus, the null view throws inside hideSoftInput's try and is ignored, so
     * no keyboard is hidden.
     */
    public static void hideKeyboard(Activity activity) {
        View currentFocusedView = activity.getCurrentFocus();
        hideSoftInput(activity, currentFocusedView);
    }


    public static void hideSoftInput(Activity activity, View currentFocusedView) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    public static void showSoftInput(Activity activity, EditText input) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT marks the request as implicit rather than a forced show.
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception ignored) {
        }
    }

    /**
     * Plays a raw sound resource once, and releases the player when it completes.
     */
    public static void playSound(Context context, int resId) {
        // The application context keeps the player from holding a reference to the calling
        // activity.
        MediaPlayer player = MediaPlayer.create(context.getApplicationContext(), resId);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Releasing on completion frees the native player after its single play, so
                // callers never keep or release it.
                mp.release();
            }
        });
        player.start();
    }

    public static void loadImageResource(Activity activity, ImageView image, int imageResourceId) {
        image.setImageResource(imageResourceId);
    }

    public static void loadImage(Activity activity, ImageView imageView, String url) {
        if (activity != null) {
            // Clearing first cancels any request still pending for this view, so a reused view
            // does not later show an older image.
            Glide.clear(imageView);
            Glide.with(activity.getApplicationContext()).load(url).centerCrop().animate(android.R.anim.fade_in).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        }
    }

    public static void loadImageResourceInto(Activity activity, com.bumptech.glide.request.target.BitmapImageViewTarget target, int resId) {
        if (activity != null) {
            Glide.clear(target);
            // Integer.valueOf makes Glide treat the value as a resource id rather than as a string
            // model; unlike its siblings, this loader sets no disk cache strategy.
            Glide.with(activity.getApplicationContext()).load(Integer.valueOf(resId)).asBitmap().centerCrop().animate(android.R.anim.fade_in).into(target);
        }
    }

    /**
     * Makes the companion view visible before loading. An exception thrown while starting the
     * request is printed and logged, then swallowed.
     */
    public static void loadImageResourceIntoWithView(Activity activity, com.bumptech.glide.request.target.BitmapImageViewTarget target, int resId, View view) {
        if (activity != null) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            Glide.clear(target);
            try {
                Glide.with(activity.getApplicationContext()).load(Integer.valueOf(resId)).asBitmap().centerCrop().animate(android.R.anim.fade_in).diskCacheStrategy(DiskCacheStrategy.ALL).into(target);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.logInfo("UIUtils", "failed to get image from resource id " + resId);
            }
        }
    }

    public static void loadImageUrlIntoWithView(Activity activity, com.bumptech.glide.request.target.BitmapImageViewTarget target, String url, View view) {
        if (activity != null) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            Glide.clear(target);
            Glide.with(activity.getApplicationContext()).load(url).asBitmap().centerCrop().animate(android.R.anim.fade_in).diskCacheStrategy(DiskCacheStrategy.ALL).into(target);
        }
    }

    /**
     * Loads an icon given by the server as a URL or as the name of a drawable of the app. An
     * unknown name loads nothing.
     */
    public static void loadIcon(Activity activity, com.bumptech.glide.request.target.BitmapImageViewTarget target, String iconName, View view) {
        if (activity == null || iconName == null)
            return;
        // The "http" prefix also matches https URLs; every other name is looked up as a drawable,
        // and getIdentifier returns 0 when none exists, so nothing loads.
        if (iconName.startsWith("http")) {
            loadImageUrlIntoWithView(activity, target, iconName, view);
        } else {
            int resId = activity.getResources().getIdentifier(iconName, "drawable", activity.getPackageName());
            if (resId != 0) {
                loadImageResourceIntoWithView(activity, target, resId, view);
            }
        }
    }

    /**
     * Runs only on the main thread with a non-null activity; otherwise it does nothing. The bitmap
     * is decoded at 500x500, centre-cropped, and put into the map under its URL once it is ready,
     * so the entry appears later and asynchronously.
     */
    public static void cacheBitmap(Activity activity, final String url, final HashMap hashMap) {
        if (activity != null && Looper.myLooper() == Looper.getMainLooper()) {
            Glide.with(activity.getApplicationContext()).load(url).asBitmap().centerCrop().animate(android.R.anim.fade_in).diskCacheStrategy(DiskCacheStrategy.ALL).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(500, 500) {

                @Override
                public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                    hashMap.put(url, bitmap);
                }
            });
        }
    }

    public static void loadImageWithoutCrop(Activity activity, ImageView imageView, String url) {
        if (activity != null) {
            Glide.clear(imageView);
            // fitCenter shows the whole image inside the view instead of cropping it to fill.
            Glide.with(activity.getApplicationContext()).load(url).fitCenter().animate(android.R.anim.fade_in).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        }
    }


    /**
     * A null bitmap only shows a toast and uploads nothing.
     */
    public static void prepareProfilePhoto(Bitmap bitmap, SelvebexMainActivity activity, int rotation) {
        if (bitmap == null) {
            UiUtils.showToast("An error occurred, please try again.", activity);
            return;
        }

        final int PHOTO_MIN_SIZE = 300;
        final int PHOTO_MAX_SIZE = 1080;


        if (bitmap.getWidth() > bitmap.getHeight()) {
            bitmap = rotateBitmap(bitmap, 90);
        }

        // Integer division rounds the angle toward zero to a multiple of 90: 135 becomes 90, and
        // -45 becomes 0.
        bitmap = rotateBitmap(bitmap, (rotation / 90) * 90);

        // Cuts the largest centred square. For example, a 1200x1600 portrait uses the else branch
        // with y = 600 - 600... more precisely 1600/2 - 1200/2 = 200, giving a 1200x1200 square.
        if (bitmap.getWidth() >= bitmap.getHeight()){
            bitmap = Bitmap.createBitmap(
                    bitmap,
                    bitmap.getWidth()/2 - bitmap.getHeight()/2,
                    0,
                    bitmap.getHeight(),
                    bitmap.getHeight()
            );
        }else{
            bitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    bitmap.getHeight()/2 - bitmap.getWidth()/2,
                    bitmap.getWidth(),
                    bitmap.getWidth()
            );
        }

        //check for too small and large images
        if (bitmap.getWidth() < PHOTO_MIN_SIZE || bitmap.getHeight() < PHOTO_MIN_SIZE) {
            bitmap = Bitmap.createScaledBitmap(bitmap, PHOTO_MIN_SIZE, PHOTO_MIN_SIZE, false);
        } else if (bitmap.getWidth() > PHOTO_MAX_SIZE || bitmap.getHeight() > PHOTO_MAX_SIZE) {
            bitmap = Bitmap.createScaledBitmap(bitmap, PHOTO_MAX_SIZE, PHOTO_MAX_SIZE, false);
        }

        DataPopulator.uploadPhoto(activity, false, bitmap);
    }

    /**
     * If CropHelper returns null, prepareProfilePhoto shows the error toast.
     */
    public static void prepareCroppedPhoto(Uri photoUri, SelvebexMainActivity activity, int rotation){

        Bitmap bitmap = CropHelper.loadBitmap(activity, photoUri);
        prepareProfilePhoto(bitmap, activity, rotation);

    }

    public static void showAnimated(View view) {
        animateIn(view, null);
    }

    /**
     * The margin m = x(1 - √2/2) - y is applied only when it is not negative. For x = 100 and y =
     * 10, m = 100 - 70.71 - 10 = 19.29, and the cast truncates it to 19 for both the top margin
     * and the end margin. The params are FrameLayout ones, copied from the view's current width
     * and height, so the gravity takes effect under a FrameLayout parent.
     */
    public static void positionRightBottom(View view, int x, int y) {
        if (!(x - x * halfSqrt2 - y < 0)) {
            FrameLayout.LayoutParams fallbackBottomButtonLayoutParams = new FrameLayout.LayoutParams(view.getLayoutParams());
            fallbackBottomButtonLayoutParams.gravity = Gravity.END;
            fallbackBottomButtonLayoutParams.setMargins(0, (int) (x - x * halfSqrt2 - y), (int) (x - x * halfSqrt2 - y), 0);
            view.setLayoutParams(fallbackBottomButtonLayoutParams);
        }
    }

    /**
     * Walks the tree depth first. The TextView check also covers subclasses such as Button and
     * EditText.
     */
    public static void applyTypefaceRecursively(View v, Typeface typeface) {
        if (v instanceof TextView) {
            ((TextView) v).setTypeface(typeface);
        }

        if (v instanceof ViewGroup) {
            for (int child = 0; child < ((ViewGroup) v).getChildCount(); child++) {
                applyTypefaceRecursively(((ViewGroup) v).getChildAt(child), typeface);
            }
        }
    }

    /**
     * Posted so that it runs after layout, when the child's hit rectangle is known. A 48x48 child
     * with padding 10 gets a 68x68 touch area. A parent holds one TouchDelegate, so a later call
     * on the same parent replaces the earlier one.
     */
    public static void expandTouchArea(final View parent, final View child, final int padding) {
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                child.getHitRect(bounds);
                bounds.top -= padding;
                bounds.left -= padding;
                bounds.right += padding;
                bounds.bottom += padding;

                parent.setTouchDelegate(new TouchDelegate(bounds, child));
            }
        });
    }

    /**
     * Scales only the Y axis from 0 to 1 about the default top-left pivot, so the view unrolls
     * downward over 200 ms. The view is made visible first so that the animation can be seen.
     */
    public static void animateIn(final View container, final ScrollView scrollToView) {
        container.setVisibility(View.VISIBLE);
        final Animation animationScaleIn = new ScaleAnimation(1f, 1f, 0f, 1f);
        animationScaleIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        animationScaleIn.setDuration(200);
        animationScaleIn.setInterpolator(new DecelerateInterpolator());
        container.startAnimation(animationScaleIn);
    }

    public static void smoothScrollToPosition(final ScrollView scrollView, final int position) {
        // Posting defers the scroll until pending layout has run, so the target position is
        // measured against the final content height.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, position);
            }
        });
    }

    public static void hideAnimated(final View container) {
        animateOut(container, null);
    }

    /**
     * The view collapses upward over 200 ms, and it is set to GONE only when the animation ends;
     * hiding it earlier would cut the animation off.
     */
    public static void animateOut(final View container, final ScrollView scrollToView) {
        final Animation animationScaleOut = new ScaleAnimation(1f, 1f, 1f, 0f);
        animationScaleOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                container.setVisibility(View.GONE);
            }
        });
        animationScaleOut.setDuration(200);
        animationScaleOut.setInterpolator(new DecelerateInterpolator());
        container.startAnimation(animationScaleOut);
    }

    /**
     * Cancelling first stops toasts from queueing one after another; only the newest one is kept.
     */
    public static void showToast(String message, Context context) {
        cancelToast();
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Null throws inside the try and returns false. The empty string and the literal text "null"
     * are rejected.
     */
    public static boolean isValidString(String str) {
        try {
            return (str.length() > 0 && !str.equals("null"));
        } catch (Exception ignored) {
        }
        return false;
    }

    public static AlertDialog.Builder createDialogBuilder(Context context) {
        // From Lollipop on, the builder uses the app's dialog theme; older versions use the
        // default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new AlertDialog.Builder(context, R.style.SelvebexDialog);
        } else {
            return new AlertDialog.Builder(context);
        }
    }

    /**
     * Compares the calendar year and the day of year in the default time zone.
     */
    private static boolean isToday(Date date) {
        final Calendar cal1 = Calendar.getInstance();
        final Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date);
        cal2.setTimeInMillis(System.currentTimeMillis());
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Same checks as isValidString, and it also rejects the literal text "any".
     */
    public static boolean isMeaningfulString(String str) {
        try {
            return (str.length() > 0 && !str.equals("null") && !str.equals("any"));
        } catch (Exception ignored) {
        }
        return false;
    }
}
