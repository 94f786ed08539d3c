/*
 * Shows a screenshot under an editable overlay bitmap and turns touches into red pen strokes or a
 * grey spray drawn into that overlay. Touches are mapped into bitmap coordinates by the inverse of
 * the fit-and-centre transform that draw applies, so the two must change together. The pen builds
 * a smoothed Path over down, move and up events and commits it only at the end, while the spray
 * writes into the overlay on every move. setOverlayLayout must be called before touches arrive,
 * and setOverlayBitmap creates the canvas that all drawing goes to.
 */
package com.norvavo.android.ui.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

public class OverlayView extends View {
	private ScreenshotEditor layout;
	private Canvas canvas;
	/**
	 * Pen stroke in progress, in bitmap coordinates; draw shows it live and endStroke copies it
	 * into the overlay.
	 */
	private Path path;
	private Paint paint;
	private float lastX;
	private float lastY;
	private Bitmap screenshotBitmap;
	Bitmap overlayBitmap;

	private Paint sprayPaint = new Paint();
	private Bitmap brushBitmap;
	/**
	 * Bounding box of raw touch coordinates since the last reset, grown by min/max in
	 * onTouchEvent.
	 */
	Rect dirtyRect;

	public OverlayView(Context context) {
		super(context);
		initialize(context);
	}

	public OverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public OverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);

	}

	private void startStroke(float touchX, float touchY) {
		path.reset();
		path.moveTo(touchX, touchY);
		lastX = touchX;
		lastY = touchY;
	}

	private void initialize(Context context) {
		brushBitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
		path = new Path();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(0xFFFF0000);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(5);

		dirtyRect = new Rect();
		resetDirtyRect();

		setDrawingCacheEnabled(false);

	}

	/**
	 * Adds a segment only after a move of at least 4 px on either axis, filtering jitter; the
	 * curve uses the previous point as control and ends at the midpoint. E.g. last (10,10), touch
	 * (20,14) appends a curve ending at (15,12).
	 */
	private void continueStroke(float touchX, float touchY) {
		float dx = Math.abs(touchX - lastX);
		float dy = Math.abs(touchY - lastY);
		if (dx >= 4 || dy >= 4) {
			path.quadTo(lastX, lastY, (touchX + lastX) / 2, (touchY + lastY) / 2);
			lastX = touchX;
			lastY = touchY;
		}
	}

	/**
	 * Commits unless the path is empty and the finger lifted within 4 px of the last point; the
	 * path is closed to the last accepted point and then reset, so draw stops showing it
	 * separately.
	 */
	private void endStroke(float touchX, float touchY) {
		float rx = Math.abs(lastX - touchX);
		float ry = Math.abs(lastY - touchY);
		double hypot = Math.hypot(rx, ry);
		if (!(hypot < 4) || !path.isEmpty()) {
			path.lineTo(lastX, lastY);
			canvas.drawPath(path, paint);
			path.reset();
		}
	}

	public Bitmap createScreenBitmap() {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		return bitmap;
	}

	public boolean hasCanvas() {
		return canvas != null;
	}

	/**
	 * Inverted box (left and top at the largest int, right and bottom at the smallest) so the
	 * first touch's min/max replaces every side.
	 */
	public void resetDirtyRect() {
		int INVALIDATE_EXTRA_BORDER_COORD = 0;
		dirtyRect.left = Integer.MAX_VALUE - INVALIDATE_EXTRA_BORDER_COORD;
		dirtyRect.top = Integer.MAX_VALUE - INVALIDATE_EXTRA_BORDER_COORD;
		dirtyRect.right = Integer.MIN_VALUE + INVALIDATE_EXTRA_BORDER_COORD;
		dirtyRect.bottom = Integer.MIN_VALUE + INVALIDATE_EXTRA_BORDER_COORD;
	}

	public void clearOverlay() {
		resetDirtyRect();
		if (canvas != null) {
			// CLEAR mode wipes every pixel to transparent; the colour passed has no effect.
			canvas.drawColor(0xFF000000, PorterDuff.Mode.CLEAR);
		}
		path.reset();
		postInvalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.save();
		if (!isInEditMode()) {
			if (overlayBitmap != null) {
				// A bitmap wider than the view is scaled to the view width and centred vertically;
				// otherwise a taller one is scaled to the height and centred horizontally; one
				// that fits is drawn unscaled at the top-left.
				if (overlayBitmap.getWidth() > getWidth()) {
					float thumbBitmapHeight = (float) getWidth() / overlayBitmap.getWidth() * overlayBitmap.getHeight();
					float offsetY = (getHeight() - thumbBitmapHeight) / 2;
					canvas.translate(0, offsetY);
					canvas.scale((float) getWidth() / overlayBitmap.getWidth(), (float) getWidth() / overlayBitmap.getWidth());
				} else if (overlayBitmap.getHeight() > getHeight()) {
					float thumbBitmapWidth = (float) getHeight() / overlayBitmap.getHeight() * overlayBitmap.getWidth();
					float offsetX = (getWidth() - thumbBitmapWidth) / 2;
					canvas.translate(offsetX, 0);
					canvas.scale((float) getHeight() / overlayBitmap.getHeight(), (float) getHeight() / overlayBitmap.getHeight());
				}
				canvas.clipRect(new Rect(0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight()), Region.Op.INTERSECT);
				if (screenshotBitmap != null) {
					canvas.drawBitmap(screenshotBitmap, 0, 0, null);
				}
				// Screenshot goes beneath, committed overlay above it, then the uncommitted pen
				// stroke on top.
				canvas.drawBitmap(overlayBitmap, 0, 0, null);
				canvas.drawPath(path, paint);
				canvas.restore();
			}
		}
	}

	public boolean hasScreenshot() {
		return screenshotBitmap != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Fed before any other check, so single taps reach the editor even when no overlay is
		// loaded.
		layout.gestureDetector.onTouchEvent(event);
		float eventX = event.getX();
		float eventY = event.getY();

		dirtyRect.left = Math.min(dirtyRect.left, (int) eventX);
		dirtyRect.top = Math.min(dirtyRect.top, (int) eventY);
		dirtyRect.right = Math.max(dirtyRect.right, (int) eventX);
		dirtyRect.bottom = Math.max(dirtyRect.bottom, (int) eventY);

		if (overlayBitmap == null) {
			return false;
		} else {
			// Inverse of draw's transform: shift by the centring offset, then scale by
			// bitmap/view. E.g. bitmap 1080x1200 in a 540x800 view gives offsetY 100; touch
			// (270,400) becomes (270,300), then (540,600), the bitmap centre.
			Matrix matrix = new Matrix();

			if (overlayBitmap.getWidth() > getWidth()) {
				matrix.preScale((float) overlayBitmap.getWidth() / getWidth(), (float) overlayBitmap.getWidth() / getWidth());
				float thumbBitmapHeight = (float) getWidth() / overlayBitmap.getWidth() * overlayBitmap.getHeight();
				float offsetY = -(getHeight() - thumbBitmapHeight) / 2;
				matrix.preTranslate(0, offsetY);
			} else if (overlayBitmap.getHeight() > getHeight()) {
				matrix.preScale((float) overlayBitmap.getHeight() / getHeight(), (float) overlayBitmap.getHeight() / getHeight());
				float thumbBitmapWidth = (float) getHeight() / overlayBitmap.getHeight() * overlayBitmap.getWidth();
				float offsetX = -(getWidth() - thumbBitmapWidth) / 2;
				matrix.preTranslate(offsetX, 0);
			}

			float[] point = new float[] { eventX, eventY };
			matrix.mapPoints(point);

			if (layout.tool == ScreenshotEditor.DrawTool.PEN) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startStroke(point[0], point[1]);
					invalidate();
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					endStroke(point[0], point[1]);
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					continueStroke(point[0], point[1]);
					invalidate();
					break;
				default:
					break;
				}
			} else {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					Random random = new Random(System.currentTimeMillis());
					sprayPaint.setAntiAlias(false);
					// One stamp per 30 px of distance since the last point, at least one. E.g. a
					// 75 px move gives ceil(2.5) = 3 stamps at fractions 0, 1/3 and 2/3 from the
					// new point back toward the old one.
					float step = (float) Math.ceil(Math.max(1, (float) Math.hypot(lastX-point[0], lastY-point[1])/30));
					for (int i = 0; i < step; i++) {
						for (int x = 0; x < 5; x++) {
							for (int y = 0; y < 5; y++) {
								int color = 100 + random.nextInt(150);
								brushBitmap.setPixel(x, y, Color.rgb(color, color, color));
							}
						}
						int xx = (int)(point[0] + (i/step)*(lastX-point[0]));
						int yy = (int)(point[1] + (i/step)*(lastY-point[1]));
						
						// The 5x5 random-grey pattern, each grey 100 to 249, is stretched into a
						// 60x60 square centred on the stamp point.
						canvas.drawBitmap(brushBitmap,  new Rect(0, 0, brushBitmap.getWidth() - 1, brushBitmap.getHeight() - 1),
								new RectF(xx - 30, yy - 30, xx + 30, yy + 30), sprayPaint);
					}
					invalidate();					
				}
				// Updated on every action, so DOWN sets the spray origin and the first MOVE does
				// not reach back to an old position.
				lastX = point[0];
				lastY = point[1];

			}
			return true;
		}
	}

	/**
	 * Null gives a blank display-sized overlay; otherwise a mutable ARGB_8888 copy is taken,
	 * because a Canvas needs a mutable bitmap. The new canvas replaces the old one, so later
	 * drawing goes to this bitmap.
	 */
	public void setOverlayBitmap(Bitmap overlayBitmap) {
		if (overlayBitmap == null) {
			this.overlayBitmap = createScreenBitmap();
		} else {
			this.overlayBitmap = overlayBitmap.copy(android.graphics.Bitmap.Config.ARGB_8888, true);
		}
		canvas = new Canvas(this.overlayBitmap);
	}

	public void setOverlayLayout(ScreenshotEditor layout) {
		this.layout = layout;
	}

	public void setScreenshotBitmap(Bitmap screenshotBitmap) {
		this.screenshotBitmap = screenshotBitmap;
	}
}
