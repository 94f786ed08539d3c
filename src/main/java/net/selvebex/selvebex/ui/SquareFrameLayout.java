/*
 * A FrameLayout that measures itself and its children with the width spec in both directions, so
 * the height follows the width.
 */
package net.selvebex.selvebex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {

//***********Initial methods****************

    public  SquareFrameLayout(Context context) {
        super(context);
    }
    public  SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

//************************************

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // An exact width of 200 px gives a 200 by 200 frame, and the height spec from the parent
        // is ignored.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
