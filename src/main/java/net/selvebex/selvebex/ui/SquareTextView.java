/*
 * A TextView that measures with its height spec in both directions, so its width, and therefore
 * where the text wraps, follows the height it is given.
 */
package net.selvebex.selvebex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SquareTextView extends TextView {

//***********Initial methods****************

    public  SquareTextView(Context context) {
        super(context);
    }
    public  SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SquareTextView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

//************************************

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // An exact height of 48 px gives a 48 by 48 view, so longer text wraps or is clipped
        // within that width.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }

}
