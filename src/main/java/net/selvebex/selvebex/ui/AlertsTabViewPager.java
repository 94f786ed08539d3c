/*
 * ViewPager that neither intercepts nor handles any touch event, so swiping never changes the page
 * and pages change only through setCurrentItem calls from code.
 */
package net.selvebex.selvebex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AlertsTabViewPager extends ViewPager{
    public AlertsTabViewPager(Context context){
        super(context);
    }
    public AlertsTabViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never allow swiping to switch between pages
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Never allow swiping to switch between pages
        return false;
    }
}
