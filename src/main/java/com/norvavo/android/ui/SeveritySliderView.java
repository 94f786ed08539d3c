/*
 * Draws a horizontal line with one dot per child label, spread evenly across the view width, and
 * places the labels under their dots. onSizeChanged computes the dot and label x positions from
 * the width. onDraw paints the line and dots, then applies the label margins and selection state.
 * onFinishInflate tags each child with its index, and clicking a child selects the Severity whose
 * level equals that index. The selected index is kept across instance state save and restore.
 */
package com.norvavo.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavo.android.ApplauseResources.Colors;
import com.norvavo.android.ApplauseResources.Dimens;
import com.norvavo.android.ApplauseResources.Drawables;
import com.norvavo.android.protocol.model.Severity;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom view for presenting severity selection - dots and text labels are laid out on a line.
 * Clicking a label selects its severity.
 */
public class SeveritySliderView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = SeveritySliderView.class.getSimpleName();
    /**
     * Pixel sizes come from resources; lineTop is the y of the line and also the vertical centre
     * of the dots.
     */
    private int lineColor, lineHeight, dotRadius;
    private Paint linePaint;
    /**
     * width is set in onSizeChanged; the position lists stay empty until the first size change.
     */
    private int width, lineTop;

    private Drawable normalDot, selectedDot;

    /**
     * Left x of each dot and left margin of each label, one entry per child in child order.
     */
    List<Integer> dotPositions = new ArrayList<Integer>();
    List<Integer> labelPositions = new ArrayList<Integer>();

    /**
     * Index of the selected child, which is also the Severity level; 0 until set.
     */
    private int selectedIndex = 0;

    public SeveritySliderView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        loadResources();
    }

    private void drawDots(final Canvas canvas) {
        for (int i = 0; i < dotPositions.size(); i++) {
            final Drawable dot;
            if (selectedIndex == i) {
                dot = selectedDot;
            } else {
                dot = normalDot;
            }
            final int position = dotPositions.get(i);
            // Each dot is a dotRadius-wide box centred on the line: lineTop 20 and dotRadius 10
            // give top 15 and bottom 25.
            dot.setBounds(position, lineTop - dotRadius / 2, position + dotRadius, lineTop + dotRadius / 2);
            dot.draw(canvas);
        }
    }

    private void loadResources() {
        final Resources resources = getContext().getResources();
        lineHeight = resources.getDimensionPixelSize(Dimens.applause_severity_line_height);
        dotRadius = resources.getDimensionPixelSize(Dimens.applause_severity_dot_radius);
        lineTop = resources.getDimensionPixelSize(Dimens.applause_severity_line_top_margin);
        lineColor = resources.getColor(Colors.applause_severity_line_color);

        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(lineHeight);
        linePaint.setAntiAlias(true);

        normalDot = resources.getDrawable(Drawables.applause_severity_slider_normal_dot);
        selectedDot = resources.getDrawable(Drawables.applause_severity_slider_selected_dot);

    }

    private void drawLine(final Canvas canvas) {
        // Spans the full width at y lineTop, with stroke width lineHeight.
        canvas.drawLine(0.0f, lineTop, width, lineTop, linePaint);
    }

    private void updateLabelSelection() {
        // Marks as selected the TextView whose child index equals selectedIndex; other views are
        // skipped but still count toward the index.
        for (int i = 0; i < getChildCount(); i++) {
            final View selectable = getChildAt(i);
            if (selectable instanceof TextView) {
                ((TextView) selectable).setSelected(selectedIndex == i);
            }
        }
    }

    /**
     * The first dot sits at 0, the last flush right at width - dotRadius, and each inner dot at
     * i*dotStep shifted left by half a dot. With width 300, 4 children and dotRadius 10, dotStep
     * is 100 and the positions are 0, 95, 195, 290.
     */
    private void computeDotPositions() {
        dotPositions.clear();
        final int count = getChildCount();
        if (count == 0) {
            return;
        }
        // Integer division, so any remainder leaves the inner dots slightly left of exact spacing.
        final int dotStep = width / (count - 1);
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                dotPositions.add(0);
            } else if (i == (count - 1)) {
                dotPositions.add(width - dotRadius);
            } else {
                final int position = (int) (i * dotStep - dotRadius / 2f);
                dotPositions.add(position);
            }
        }
    }

    /**
     * Uses each label's measured width: the first label at 0, the last right-aligned, and inner
     * labels centred on i*dotStep. With width 300, 4 labels and label width 60, the positions are
     * 0, 70, 170, 240.
     */
    private void computeLabelPositions() {
        labelPositions.clear();
        final int count = getChildCount();
        if (count == 0) {
            return;
        }
        final int dotStep = width / (count - 1);

        for (int i = 0; i < count; i++) {
            final View textLabel = getChildAt(i);
            final Rect dot = new Rect();
            if (i == 0) {
                dot.left = 0;
            } else if (i == (count - 1)) {
                dot.left = width - textLabel.getMeasuredWidth();
            } else {
                dot.left = i * dotStep;
                dot.left = (int) (dot.left - (textLabel.getMeasuredWidth() / 2f));
            }
            labelPositions.add(dot.left);
        }

    }

    /**
     * Applies the computed positions as left margins; setLayoutParams requests a new layout.
     * Called from onDraw, so the margins follow the latest size.
     */
    void layoutLabels() {
        for (int i = 0; i < labelPositions.size(); i++) {
            // set leftMargin for each text view
            final int leftMargin = labelPositions.get(i);
            final View textView = getChildAt(i);
            if (textView == null) {
                continue;
            }
            // The cast relies on every child carrying RelativeLayout parameters from this parent.
            final RelativeLayout.LayoutParams params = (LayoutParams) textView.getLayoutParams();
            params.leftMargin = leftMargin;
            textView.setLayoutParams(params);
        }
    }

    public Severity getSeverity() {
        return Severity.fromLevel(selectedIndex);
    }

    @Override
    public void onClick(final View view) {
        // The tag is the child index set in onFinishInflate, so the label order in the layout must
        // match the severity levels.
        setSeverity(Severity.fromLevel((Integer) view.getTag()));
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // The line is drawn before the dots so the dots paint over it.
        drawLine(canvas);
        drawDots(canvas);
        layoutLabels();
        updateLabelSelection();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            child.setTag(i);
            child.setOnClickListener(this);
        }
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // States this view did not create go to the superclass unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        selectedIndex = ss.selectedIndex;
        // Only label selection is refreshed here; the dots pick up the index on the next draw.
        updateLabelSelection();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();

        final SavedState ss = new SavedState(superState);
        ss.selectedIndex = selectedIndex;
        return ss;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;

        // Label positions need measured widths, which exist once a size has been assigned.
        computeLabelPositions();
        computeDotPositions();
    }

    public void setSeverity(final Severity severity) {
        // The index becomes the severity's level; invalidate leads to onDraw, which repaints the
        // dots and refreshes label selection.
        selectedIndex = severity.getLevel();
        invalidate();
    }

    /**
     * Adds only selectedIndex after the superclass state; the parcel constructor and writeToParcel
     * must keep that same order.
     */
    static class SavedState extends BaseSavedState {
        /**
         * Raw Creator whose interface methods return Object and delegate to the typed helpers.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Creator() {
            public SavedState createSavedState(final Parcel source) {
                return new SavedState(source);
            }

            public SavedState[] createArray(final int size) {
                return new SavedState[size];
            }

            @Override
            public Object createFromParcel(final Parcel source) {
                return this.createSavedState(source);
            }

            @Override
            public Object[] newArray(final int size) {
                return this.createArray(size);
            }
        };
        int selectedIndex;

        private SavedState(final Parcel parcel) {
            super(parcel);
            this.selectedIndex = parcel.readInt();
        }

        SavedState(final Parcelable state) {
            super(state);
        }

        @Override
        public void writeToParcel(final Parcel parcel, final int flags) {
            super.writeToParcel(parcel, flags);
            parcel.writeInt(this.selectedIndex);
        }

    }
}
