/*
 * A FrameLayout that becomes a square whose side is the smaller of the sizes its parent offers,
 * passing the chosen spec in both directions.
 */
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
        // Compares the sizes held in the MeasureSpecs, so the smaller size wins whatever the modes.
        if(MeasureSpec.getSize(widthMeasureSpec) < MeasureSpec.getSize(heightMeasureSpec)){
            // Width 300 and height 500 give a 300 by 300 frame; when the sizes are equal, the
            // height spec is used.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
    }

}
