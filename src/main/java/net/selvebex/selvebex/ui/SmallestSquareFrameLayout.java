package net.selvebex.selvebex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SmallestSquareFrameLayout extends FrameLayout {

//***********Initial methods****************

    public  SmallestSquareFrameLayout(Context context) {
        super(context);
    }
    public  SmallestSquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SmallestSquareFrameLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

//************************************

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // Compares raw MeasureSpec ints, whose top bits hold the mode, so the smaller size wins
        // only when both specs share a mode.
        if(widthMeasureSpec < heightMeasureSpec){
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
    }

}
