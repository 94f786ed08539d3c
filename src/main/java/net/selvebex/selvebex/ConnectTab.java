/*
 * Manages the swipable card fragment and the profile detail opened through FragmentManagerHelper.
 * Each card change builds a new SwipableConnectTabFragment, replaces the container content with it
 * and stores it in swipableFragment, so that field always holds the latest instance. detail
 * remembers the profile fragment this tab opened. hasDetail counts it as shown only while
 * FragmentManagerHelper.profileFragment is still that same object. updateCards uses both checks to
 * skip rebuilding when the requested tag already matches what is shown.
 */
package net.selvebex.selvebex;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.framework.SelvebexUser;
import net.selvebex.selvebex.ui.ConnectFilterView;
import net.selvebex.selvebex.ui.FilterDisplayView;

/**
 * Hosts the swipable card list in R.id.swipable_cards under the filter summary that opens the
 * filter panel, and routes profile detail display through FragmentManagerHelper.
 */
public class ConnectTab extends Fragment {
    /**
     * Set from FragmentManagerHelper.profileFragment in showDetailView and never cleared by
     * hideDetail; hasDetail's identity check decides whether it is still current.
     */
    private ConnectUserFragment detail;
    private SwipableConnectTabFragment swipableFragment;

    /**
     * Called from onActivityCreated, so each time the activity is created a new, empty card
     * fragment is built.
     */
    private void showNewCards() {
        swipableFragment = new SwipableConnectTabFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.swipable_cards, swipableFragment);
        // commitAllowingStateLoss lets the replace run even after the activity saved its state, at
        // the risk of losing the transaction on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * With a user, opens that profile first; without one, hides any profile and refreshes the
     * current cards, then replaces them. Clearing is requested only when no user is given, so
     * shouldClear true with a non-null user passes false.
     */
    private void replaceCards(String tag, SelvebexUser user, boolean shouldClear) {
        if(user != null) {
            showDetailView(user, null);
        } else {
            hideDetail();
        }

        swipableFragment = new SwipableConnectTabFragment();
        swipableFragment.setPendingTag(tag, shouldClear && (user == null));
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.swipable_cards, swipableFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Hides the profile and updates the cards with false, whether or not this tab opened the
     * profile.
     */
    public void hideDetail() {
        FragmentManagerHelper.hideProfile((SelvebexMainActivity)getActivity());
        if(swipableFragment != null) {
            swipableFragment.updateCards(false);
        }
    }

    public boolean isCardsOpen() {
        return swipableFragment != null ? swipableFragment.isOpen() : false;
    }

    public void refreshCards() {
        if (swipableFragment != null) {
            swipableFragment.onCardsHidden();
        }
    }

    public void resetCards() {
        if(swipableFragment != null) {
            swipableFragment.updateCards(false);
        }
    }

    public void createCards() {
        swipableFragment = new SwipableConnectTabFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.swipable_cards, swipableFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void recreateCardsIfUserChanged() {
        if(swipableFragment == null || swipableFragment.getCurrentUserId() == ((SelvebexMainActivity)getActivity()).user.getId()) {
            createCards();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logInfo("ConnectTab", "onCreateView");

        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.connect_tab, container, false);
        // The filter summary opens the filter panel and is disabled until the panel's Done.
        final ConnectFilterView filterView = (ConnectFilterView) v.findViewById(R.id.connect_filter_view);
        filterView.filterDisplay = (FilterDisplayView) v.findViewById(R.id.filter_display);
        filterView.filterDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View display) {
                display.setEnabled(false);
                filterView.setVisibility(View.VISIBLE);
            }
        });
        return v;
    }

    public SwipableConnectTabFragment getSwipableFragment() {
        return swipableFragment;
    }

    public void updateFilters(String school, String gender, String order, List<SelvebexUser.DepartmentOrGroup> deptGroups) {
        DebugLog.logInfo("ConnectTab", "school:"+school+" Gender:"+gender+" Size of deptGroups:"+String.valueOf(deptGroups.size()));
        if(swipableFragment != null)
            swipableFragment.applyFilters(school, gender, order, deptGroups);
    }

    public void showCardsFor(String tag, SelvebexUser user, boolean lookForNewUsers) {
        replaceCards(tag, user, lookForNewUsers);
    }

    /**
     * Hides any profile first, then hands the id list and fixed flag to the new card fragment
     * before it is attached.
     */
    public void setCardsFromList(List<String> userIds, boolean isFixed) {
        hideDetail();
        swipableFragment = new SwipableConnectTabFragment();
        swipableFragment.setBatch(userIds, isFixed);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.swipable_cards, swipableFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void showDetailView(SelvebexUser user, Drawable picture) {
        FragmentManagerHelper.showProfile((SelvebexMainActivity)getActivity(), user, picture);
        detail = (ConnectUserFragment) FragmentManagerHelper.profileFragment;
        DebugLog.logInfo("ConnectTab","detailView: "+detail);
    }

    // Only update cards if detail view is not showing the user and cards are not already showing this batch of users
    public void updateCards(String tag, SelvebexUser user, boolean clearVotes) {
        // tag is compared with the id's string form, so id 42 matches "42". The profile check
        // applies only while a detail is shown and the card check only while none is, so just one
        // of the two can be true.
        boolean sameUser = (hasDetail()) && (detail != null) && (("" + detail.getUser().getId()).equals(tag));
        boolean currCardsShowing = (!hasDetail()) && (swipableFragment != null) && (("" + swipableFragment.getCurrentUserId()).equals(tag));
        if(!sameUser && !currCardsShowing) replaceCards(tag, user, clearVotes);
    }

    public boolean hasDetail() {
        // Compared by identity, so the check fails once FragmentManagerHelper opens another
        // profile or drops this one.
        return detail != null && detail == FragmentManagerHelper.profileFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        DebugLog.logInfo("ConnectTab", "onActivityCreated");
        // Cards are created before the super call, as soon as the activity exists.
        showNewCards();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.logInfo("ConnectTab", "onResume");
    }
}
