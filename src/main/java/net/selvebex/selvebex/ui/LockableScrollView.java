/*
 * A ScrollView whose scrolling can be switched off at runtime through setScrollingEnabled. When
 * locked, it stops intercepting touches from its children and rejects the initial touch-down
 * itself, so no scroll gesture can start.
 */
package net.selvebex.selvebex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView {

// true if we can scroll (not locked)
// false if we cannot scroll (locked)
    private boolean scrollingEnabled = true;

    public  LockableScrollView(Context context) {
        super(context);
    }

    public  LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public  LockableScrollView(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
// Don't do anything with intercepted touch events if
// we are not scrolling
        if(!scrollingEnabled){
            return false;
        }
        else{
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){
        // When locked, ACTION_DOWN returns false without reaching ScrollView, so Android stops
        // sending the rest of that gesture here; other actions are still passed to super so a
        // gesture begun while unlocked can finish.
        boolean touchResult = scrollingEnabled;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(scrollingEnabled){
                    touchResult = super.onTouchEvent(ev);
                }
                break;
            default:
                touchResult = super.onTouchEvent(ev);
                break;
        }
        return touchResult;
    }

    /**
     * Takes effect on the next touch event; a gesture already in progress is not cancelled.
     */
    public void setScrollingEnabled(boolean scrollingEnabled){
        this.scrollingEnabled = scrollingEnabled;
    }
}
