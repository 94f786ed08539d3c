/*
 * Swipe-to-refresh container that starts a refresh only when the child view for the toolbar's
 * current mode is visible and already at its top. setSwipeableChildren turns view ids into an
 * array indexed by mode. setAlertsTabsToolbar supplies the toolbar whose mode field picks an entry
 * from that array. canChildScrollUp, which SwipeRefreshLayout asks during the pull gesture,
 * combines the two with the version-dependent canScrollUp check.
 */
package net.selvebex.selvebex.auxiliary;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import net.selvebex.selvebex.ui.AlertsTabToolbar;

public class AlertsSwipeRefreshLayout extends SwipeRefreshLayout {

    private View[] swipeableChildren;
    private AlertsTabToolbar alertsTabsToolbar;

    public AlertsSwipeRefreshLayout(Context context) {
        super(context);
    }

    public AlertsSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns true when the view still has content above it. Below ICE_CREAM_SANDWICH a list needs
     * a manual check: it counts as scrolled if a row past the first is on top, or if the first
     * row's top sits above the top padding (for example, top -5 with padding 0).
     */
    private static boolean canScrollUp(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return ViewCompat.canScrollVertically(view, -1);
        } else if (view instanceof AbsListView) {
            final AbsListView absListView = (AbsListView) view;
            return absListView.getChildCount() > 0
                    && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                    .getTop() < absListView.getPaddingTop());
        } else {
            return view.getScrollY() > 0;
        }
    }

    @Override
    public boolean canChildScrollUp() {
        // With no toolbar, or when the child is missing, hidden or scrolled down, true is
        // returned, so the gesture goes to the child instead of refreshing.
        if (alertsTabsToolbar != null) {
            final int currentPosition = alertsTabsToolbar.mode;
            // setSwipeableChildren must run before this, and mode must be a valid index into
            // the array.
            final View currentChild = swipeableChildren[currentPosition];
            // refreshing is only allowed when the visible child is scrolled to its top
            if (currentChild != null && currentChild.isShown() && !canScrollUp(currentChild)) {
                return false;
            }
        }
        return true;
    }

    public void setAlertsTabsToolbar(AlertsTabToolbar alertsTabsToolbar) {
        this.alertsTabsToolbar = alertsTabsToolbar;
    }

    public void setSwipeableChildren(int... swipeableChildrenIds) {
        assert swipeableChildrenIds != null;
        // An id that findViewById can't resolve leaves a null entry, so that mode never refreshes.
        swipeableChildren = new View[swipeableChildrenIds.length];
        for (int i = 0; i < swipeableChildrenIds.length; i++) {
            swipeableChildren[i] = findViewById(swipeableChildrenIds[i]);
        }
    }
}
