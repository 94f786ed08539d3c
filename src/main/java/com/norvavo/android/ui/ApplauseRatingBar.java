/*
 * A RatingBar whose setRating clamps values to at least minValue, which is zero, using Math.max.
 * After each touch has been handled, the current rating is passed back through setRating, so
 * ratings changed by dragging are clamped too.
 */
package com.norvavo.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RatingBar;

/**
 * @hide
 */
public class ApplauseRatingBar extends RatingBar {

    private final float minValue = 0;

    public ApplauseRatingBar(Context context) {
        super(context, null, 0);
    }

    public ApplauseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ApplauseRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        boolean result = super.dispatchTouchEvent(motionEvent);
        // re-apply the rating so it is clamped to the minimum value
        setRating(getRating());
        return result;
    }

    @Override
    public void setRating(float rating) {
        super.setRating(Math.max(rating, minValue));
    }

}
