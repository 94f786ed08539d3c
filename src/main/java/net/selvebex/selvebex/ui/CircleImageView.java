/*
 * An ImageView that draws any bitmap given to setImageBitmap as a filled circle. setImageBitmap
 * wraps the bitmap in a CircleDrawable, which sets a clamped BitmapShader on the view's single
 * Paint. It then draws a circle centred in its bounds, with a radius of half the shorter side. All
 * of a view's drawables share that Paint, so a new bitmap replaces the shader, and alpha or color
 * filter calls change it for the whole view. CircleImageTarget is a Glide BitmapImageViewTarget,
 * which hands loaded bitmaps to setImageBitmap, so they come out round when the wrapped view is a
 * CircleImageView.
 */
package net.selvebex.selvebex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

    /**
     * Anti-aliased paint shared by every CircleDrawable this view creates; anti-aliasing smooths
     * the edge of the circle.
     */
    private Paint paint = null;

    public CircleImageView(Context context) {
        super(context);

        this.initPaint();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.initPaint();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.initPaint();
    }

    private void initPaint() {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap clears the image instead of building a drawable.
        this.setImageDrawable(bm == null ? null : new CircleDrawable(bm));
    }

    public static class CircleImageTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {

        public CircleImageTarget(ImageView view ) {
            super(view);
        }
    }

    private class CircleDrawable extends Drawable {

        private final BitmapShader shader;
        private int radius = 0;

        public CircleDrawable(Bitmap bitmap) {
            this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            CircleImageView.this.paint.setShader(this.shader);
        }

        @Override
        public void draw(Canvas canvas) {
            // The radius stays 0 until bounds with positive width and height arrive, and until
            // then draw paints nothing.
            if(this.radius > 0) {
                canvas.drawCircle(this.getBounds().exactCenterX(), this.getBounds().exactCenterY(), this.radius, CircleImageView.this.paint);
            }
        }

        @Override
        public int getOpacity() {
            // Translucent because the pixels outside the circle stay transparent.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            int width = bounds.width();
            int height = bounds.height();

            if(width > 0 && height > 0) {
                // the circle fits the shorter side of the bounds
                if(width < height) {
                    this.radius = width / 2;
                }
                else {
                    this.radius = height / 2;
                }
            }
        }

        @Override
        public void setAlpha(int alpha) {
            CircleImageView.this.paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            CircleImageView.this.paint.setColorFilter(cf);
        }

    }
}
