/*
 * A do-nothing base for GestureDetector listeners, so subclasses override only the callbacks they
 * need. Every boolean callback returns false, reporting the event as not consumed, and the void
 * ones do nothing.
 */
package com.norvavo.android.ui.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureAdapter implements GestureDetector.OnGestureListener{
    public boolean onDown(MotionEvent e) {
        return false;
    }

    public void onShowPress(MotionEvent e) {

    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {

    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
