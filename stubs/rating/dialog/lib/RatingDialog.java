// Stand-in for the rating-dialog library's RatingDialog (rating.dialog.lib isn't served): a
// dialog with a five-star rating. A rating at or above the threshold opens the store
// URL; a lower one goes to the listener's onFeedback. showAfter(n) shows it once n earlier calls
// have passed, counting the calls in SharedPreferences.
package rating.dialog.lib;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;

public class RatingDialog {

    private static final String PREFERENCES = "RatingDialog";
    private static final String CALLS_KEY = "show_after_calls";

    private final Context context;
    private final String storeUrl;
    private String title;
    private boolean cancelable = true;
    private RatingDialogListener listener;
    private int threshold = 4;

    public RatingDialog(Context context, String storeUrl) {
        this.context = context;
        this.storeUrl = storeUrl;
    }

    public RatingDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public RatingDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public RatingDialog setListener(RatingDialogListener listener) {
        this.listener = listener;
        return this;
    }

    /** Ratings from this many stars up go to the store; lower ones go to the listener. */
    public RatingDialog setThreshold(int threshold) {
        this.threshold = threshold;
        return this;
    }

    /** Counts this call, and shows the dialog when n earlier calls have already been counted. */
    public void showAfter(int n) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        int earlierCalls = preferences.getInt(CALLS_KEY, 0);
        preferences.edit().putInt(CALLS_KEY, earlierCalls + 1).apply();
        if (earlierCalls >= n) {
            show();
        }
    }

    private void show() {
        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        FrameLayout frame = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER);
        frame.addView(ratingBar, params);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(frame)
                .setCancelable(cancelable)
                .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                dialog.dismiss();
                onRated((int) rating);
            }
        });
        dialog.show();
    }

    private void onRated(int rating) {
        if (rating >= threshold) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
            } catch (ActivityNotFoundException e) {
                // no app can open the store page
            }
        } else if (listener != null) {
            listener.onFeedback(rating);
        }
    }
}
