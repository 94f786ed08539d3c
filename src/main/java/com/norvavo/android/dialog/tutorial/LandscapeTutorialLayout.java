/*
 * Draws a tutorial page in landscape as a scaled, framed miniature with tooltips on top. onMeasure
 * records the size the parent offers, then reports a portrait-shaped size of height by height ×
 * 1.25, and onLayout gives every child exactly that size. draw fills the background and scales the
 * children, with bars around them, into the parent-sized area. It leaves offsetX, offsetY and
 * scale set so drawTooltips can repeat the same transform.
 */
package com.norvavo.android.dialog.tutorial;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.norvavo.android.ApplauseResources;

public class LandscapeTutorialLayout extends TutorialLayout {



	/**
	 * Size the parent offered in onMeasure, before it is replaced by the child size; draw centres
	 * the content within this area.
	 */
	private int originalWidth;

	private int originalHeight;

	private float sideBarSize;

	private float topBarSize;

	private float aspectRatio = 1.25f;

	/**
	 * Portrait-shaped size given to each child: the offered height as width, and that height ×
	 * aspectRatio as height.
	 */
	private int childWidth;

	private int childHeight;

	public LandscapeTutorialLayout(Context context) {
		super(context);
		initialize();
	}

	public LandscapeTutorialLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public LandscapeTutorialLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	@Override
	void initialize() {
		super.initialize();

		Resources res = getResources();
		sideBarSize = res.getDimension(ApplauseResources.Dimens.applause_tutorial_side_bar_size);
		topBarSize = res
				.getDimension(ApplauseResources.Dimens.applause_tutorial_top_bar_size);
		// The landscape layout keeps the base scale fixed; the portrait layout derives its scale
		// from the bar widths instead.
		scale = baseScale;
	}

	@Override
	public void draw(Canvas canvas) {

		int height = getMeasuredHeight();
		int width = getMeasuredWidth();

		canvas.drawRect(0, 0, width, height, backgroundPaint);

		canvas.save();

		// Example: the parent offers 800×400, so the measured size is 400×500; at scale 0.6 the
		// content is 240×300, giving offsetX (800−240)/2 = 280 and offsetY
		// 400−300−bottomBarHeight.
		float contentWidth = width * scale;
		float contentHeight = height * scale;

		// center horizontally
		offsetX = (int) ((originalWidth - contentWidth) / 2);
		// offset from bottom
		offsetY = (int) (originalHeight - contentHeight - bottomBarHeight);

		canvas.translate(offsetX, offsetY);
		canvas.scale(scale, scale);

		// The bars are placed in scaled coordinates around the content rectangle 0,0–width,height,
		// so they shrink and move together with it.
		topBar.setBounds((int) (-1 * sideBarSize),
				(int) (-1 * topBarSize),
				(int) (width + sideBarSize),
				0);
		topBar.draw(canvas);

		leftBar.setBounds((int) (-1 * sideBarSize),
				0,
				30,
				height);
		leftBar.draw(canvas);

		rightBar.setBounds(width,
				0,
				(int) (width + sideBarSize),
				height);
		rightBar.draw(canvas);

		// Children are drawn under the same translate and scale; tooltips come after restore
		// because drawTooltips applies the transform itself.
		super.draw(canvas);
		canvas.restore();

		drawTooltips(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(
					MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
			child.layout(0, 0, childWidth, childHeight);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		originalWidth = getMeasuredWidth();
		originalHeight = getMeasuredHeight();

		childWidth = originalHeight;
		childHeight = (int) (originalHeight * aspectRatio);
		
		setMeasuredDimension(childWidth, childHeight);
	}
}
