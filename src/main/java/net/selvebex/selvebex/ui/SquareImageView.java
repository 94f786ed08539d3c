/*
 * An ImageView that measures normally and then replaces its measured height with its measured
 * width, so it is always drawn as a square sized by its width.
 */
package net.selvebex.selvebex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Sets the image view to a square according to its width.
 */
public class SquareImageView extends ImageView {

  public SquareImageView(Context context) {
    super(context);
  }

  public SquareImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Runs after the normal measure pass, so a view measured 200 wide and 80 tall ends up 200 by
    // 200; the parent's height limit is not applied again.
    setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
  }
}
