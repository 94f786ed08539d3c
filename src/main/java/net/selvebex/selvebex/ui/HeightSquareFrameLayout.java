/*
 * A FrameLayout that measures itself and its children with the height spec in both directions, so
 * the frame's width follows the height it is given.
 */
package net.selvebex.selvebex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HeightSquareFrameLayout extends FrameLayout {

//***********Initial methods****************

    public  HeightSquareFrameLayout(Context context) {
        super(context);
    }
    public  HeightSquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public HeightSquareFrameLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

//************************************

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // The height spec is passed as the width spec too, so an exact height of 120 px gives a
        // 120 by 120 frame, whatever width the parent offered.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }

}
