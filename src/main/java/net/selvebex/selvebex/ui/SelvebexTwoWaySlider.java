/*
 * A two-position toggle drawn by hand: a background bitmap stretched over the whole view, a
 * highlight bitmap that rests against the left or right edge, and two labels centred at the
 * quarter and three-quarter points. Touches drag the highlight. On release a timed slide starts,
 * and onDraw advances it frame by frame through slideLeft or slideRight until an edge is reached;
 * then the state flips and the listener is told. setState instead jumps straight to the new side
 * on the next draw, without a callback.
 */
package net.selvebex.selvebex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.selvebex.selvebex.R;

public class SelvebexTwoWaySlider extends View {
	private final int edgeMargin = 5;
	/**
	 * The highlight keeps this gap from both edges, so its rightmost position is getWidth() -
	 * minSliderX - sliderWidth.
	 */
	private final int minSliderX = edgeMargin;

	private String leftText, rightText;
	private int leftLabelX, rightLabelX, labelY;

	private Rect viewRect, highlightRect, highlightDest, backgroundRect, textBounds;
	private Bitmap background, highlight;
	private int sliderWidth;
	private int sliderX;
	private final double sliderWidthRatio = 0.47956989247311826; // fraction of total view
												  // width
	private long animStartTime;
	private int animStartX;
	private boolean animatingRight = false, animatingLeft = false;
	private float touchDownX;
	private int touchDownSliderX;
	private boolean gestureTracked = false;
	private Paint paint;
	private String sampleText = "recent";

	private StateListener callback;

	/**
	 * Set by setState so that the next onDraw snaps sliderX to the edge of the new state, using
	 * the width known at draw time.
	 */
	private boolean positionDirty = false;

	private STATE state = STATE.LEFT;

	/**
	 * Fraction of the view width moved per nanosecond; e.g. width 1000 px, 100 ms into a slide:
	 * 3e-9 * 1000 * 1e8 = 300 px.
	 */
	private final double speedFactor = .000000003;

	public static enum STATE {
		LEFT, RIGHT
	}

	public static interface StateListener {
		public void onStateChanged(STATE newState);
	}

	public SelvebexTwoWaySlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadResources();
		setupPaint();
		setWillNotDraw(false);
	}

	public SelvebexTwoWaySlider(Context context) {
		super(context);
		loadResources();
		setupPaint();
		setWillNotDraw(false);
	}

	private void loadResources() {
		background = BitmapFactory.decodeResource(getResources(), R.drawable.recent_top_slider_bg);
		highlight = BitmapFactory.decodeResource(getResources(), R.drawable.recent_top_highlight);
		backgroundRect = new Rect(0, 0, background.getWidth(), background.getHeight());
		highlightRect = new Rect(0, 0, highlight.getWidth(), highlight.getHeight());
		viewRect = new Rect();
		highlightDest = new Rect();
		textBounds = new Rect();
		sliderX = minSliderX;
	}

	/**
	 * The position comes from the start point and the total elapsed time rather than a per-frame
	 * step, so frame rate does not change speed. The listener fires only when the state really
	 * changes.
	 */
	private void slideLeft(long timeElapsed) {
		sliderX = animStartX - (int) (speedFactor * getWidth() * timeElapsed);
		if (sliderX < minSliderX) {
			sliderX = minSliderX;
			animatingLeft = false;
			if (state == STATE.RIGHT) {
				state = STATE.LEFT;
				if (callback != null)
					callback.onStateChanged(state);
			}
		}
		// Keeps onDraw running every frame until the edge ends the slide.
		invalidate();
	}

	private void setupPaint() {
		paint = new Paint();
		Typeface typeface = UiUtils.getLightTypeface(getContext().getApplicationContext());
		paint.setTypeface(typeface);
		paint.setColor(getResources().getColor(R.color.friendsyblue));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getResources().getDimension(R.dimen.recent_top_text_size));
		// Bounds of a fixed sample word are used only to centre both labels vertically.
		paint.getTextBounds(sampleText, 0, sampleText.length(), textBounds);

	}

	private void slideRight(long timeElapsed) {
		sliderX = animStartX + (int) (speedFactor * getWidth() * timeElapsed);
		if (sliderX > getWidth() - minSliderX - sliderWidth) {
			sliderX = getWidth() - minSliderX - sliderWidth;
			animatingRight = false;
			if (state == STATE.LEFT) {
				state = STATE.RIGHT;
				if (callback != null)
					callback.onStateChanged(state);
			}
		}
		invalidate();
	}

	/**
	 * Records where and when the slide begins; onDraw then calls slideLeft on each frame.
	 */
	private void startAnimatingLeft() {
		animatingLeft = true;
		animatingRight = false;
		animStartTime = System.nanoTime();
		animStartX = sliderX;
		invalidate();
	}

	private void startAnimatingRight() {
		animatingLeft = false;
		animatingRight = true;
		animStartTime = System.nanoTime();
		animStartX = sliderX;
		invalidate();
	}

	public STATE getState() {
		return state;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// A running slide is advanced first; each step invalidates, so drawing repeats until an
		// edge is reached.
		if (animatingLeft) {
			slideLeft(System.nanoTime() - animStartTime);
		} else if (animatingRight) {
			slideRight(System.nanoTime() - animStartTime);
		}

		leftLabelX = getWidth() / 4;
		rightLabelX = getWidth() * 3 / 4;
		// Baseline sits half a text height below the middle; e.g. height 60 and bounds height 20
		// give labelY 40.
		labelY = getHeight() / 2 + (textBounds.bottom - textBounds.top) / 2;
		sliderWidth = (int) ((double) getWidth() * sliderWidthRatio);

		// Applies a pending setState with no animation, once, after sliderWidth is known.
		if (positionDirty) {
			if (state == STATE.LEFT)
				sliderX = minSliderX;
			else if (state == STATE.RIGHT)
				sliderX = getWidth() - minSliderX - sliderWidth;
			positionDirty = false;
		}

		viewRect.set(0, 0, getWidth(), getHeight());
		// The highlight is inset by the same margin at top and bottom.
		highlightDest.set(sliderX, minSliderX, sliderX + sliderWidth, getHeight() - minSliderX);

		canvas.drawBitmap(background, backgroundRect, viewRect, null);
		canvas.drawBitmap(highlight, highlightRect, highlightDest, null);
		canvas.drawText(leftText, leftLabelX, labelY, paint);
		canvas.drawText(rightText, rightLabelX, labelY, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent m) {
		int mAction = m.getAction();
		// Only a gesture whose down event came while no slide ran is tracked.
		if (mAction == MotionEvent.ACTION_DOWN)
			gestureTracked = !animatingLeft && !animatingRight;
		// Touches are ignored while a slide runs, and so are gestures that began during one, but
		// every event is still consumed.
		if (gestureTracked && !animatingLeft && !animatingRight) {
			switch (mAction) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = m.getX();
				touchDownSliderX = sliderX;
				break;
			case MotionEvent.ACTION_MOVE:
				// The highlight follows the finger's offset from the down point, clamped between
				// both edge positions.
				sliderX = touchDownSliderX + (int) (m.getX() - touchDownX);
				if (sliderX < minSliderX)
					sliderX = minSliderX;
				if (sliderX > getWidth() - minSliderX - sliderWidth)
					sliderX = getWidth() - minSliderX - sliderWidth;
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				// a short tap picks the side that was touched, a drag picks its direction
				if (Math.abs(touchDownX - m.getX()) < edgeMargin) {
					if (m.getX() < getWidth() / 2)
						startAnimatingLeft();
					else
						startAnimatingRight();
				} else if (((m.getX() - touchDownX) < 0)) {
					startAnimatingLeft();
				} else
					startAnimatingRight();

				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			}
		}
		return true;
	}

	public void setCallback(StateListener callback) {
		this.callback = callback;
	}

	/**
	 * No listener call here; the highlight moves on the next draw.
	 */
	public void setState(STATE newState) {
		state = newState;
		positionDirty = true;
		invalidate();
	}

	public void setStrings(String left, String right) {
		leftText = left;
		rightText = right;
		invalidate();
	}

	/**
	 * Set the text size for both left and right labels 
	 * 
	 * @param textSizeResId Dimension resource id to set for the paint
	 */
	public void setTypefaceSize(int textSizeResId) {
		// The bounds are measured again so labelY follows the new size.
		paint.setTextSize(getResources().getDimension(textSizeResId));
		paint.getTextBounds(sampleText, 0, sampleText.length(), this.textBounds);
		invalidate();
	}
}
