package net.selvebex.selvebex;

/**
 * Attribute sets read by the app's custom views with obtainStyledAttributes. Each array must be
 * sorted by attribute id, and the views read the values by their index in it.
 */
public final class Styleables {

    private Styleables() {
    }

    /**
     * Attributes of ui.TagLayout (declare-styleable RowLayout): index 0 is the horizontal spacing
     * between tags, index 1 the vertical spacing between rows (both dimensions, written
     * android:horizontalSpacing and android:verticalSpacing in a layout).
     */
    public static final class RowLayoutStyles {

        private RowLayoutStyles() {
        }

        public static final int[] RowLayout = R.styleable.RowLayout;
    }
}
