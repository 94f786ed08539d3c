/*
 * A ViewPager whose swiping is off until setPagingEnabled(true) is called. While disabled, it
 * neither intercepts nor handles touches, so children still receive them, and pages can only be
 * changed in code.
 */
package net.selvebex.selvebex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The lint check is suppressed because onTouchEvent is overridden without calling performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class SwipeControlViewPager extends ViewPager {

    private boolean pagingEnabled = false;

    public SwipeControlViewPager(Context context, AttributeSet parameters) {
        super(context, parameters);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false while disabled leaves touches to the child pages instead of starting a
        // swipe.
        return (pagingEnabled) ? super.onInterceptTouchEvent(event) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return (pagingEnabled) ? super.onTouchEvent(event) : false;
    }

    /**
     * Takes effect on the next touch event.
     */
    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }
}
