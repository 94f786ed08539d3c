/*
 * Shows the tutorial as a dialog of swipeable pages built from a SplashMessage. Every route into
 * display ends in setUpTutorial. It shows the dialog and records in private preferences that the
 * tutorial was seen. It then wires a fresh pager adapter, page indicator and skip and next
 * buttons. Page changes reported through the indicator relabel the buttons, and the pager position
 * is saved and restored under the key "viewPager".
 */
package com.norvavo.android.dialog.tutorial;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvavo.android.ApplauseResources;
import com.norvavo.android.dialog.ApplauseDialog;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.protocol.model.SplashMessage;

import android.support.v4.view.ViewPager;
import com.viewpagerindicator.CirclePageIndicator;

public class TutorialDialog extends ApplauseDialog implements View.OnClickListener, ViewPager.OnPageChangeListener {

    TutorialViewPager viewPager;
    CirclePageIndicator pageIndicator;
    TutorialPagerAdapter pagerAdapter;
    TextView skipButton;
    TextView nextButton;

    SharedPreferences preferences;

    public TutorialDialog(Context context) {
        super(context, ApplauseResources.Layouts.applause_tutorial);
        AppComponentHolder.get().inject(this);
        // Holds the flag HAS_SEEN_TUTORIAL, which decides whether showTutorial shows a model that
        // is complete and unchanged.
        preferences = context.getSharedPreferences("TUTORIAL_PREFERENCES", Context.MODE_PRIVATE);
    }

    @Override
    public void show() {
        // A plain show() skips the seen check and rebuilds the tutorial from the stored splash
        // message.
        setUpTutorial(SplashMessage.load());
    }


    @Override
    public void onPageSelected(int position) {
        setupButtons(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // Relies on viewPager being set already, which only setUpTutorial does.
        viewPager.onRestoreInstanceState(savedInstanceState.getParcelable("viewPager"));
    }


    /**
     * Shows the tutorial on first use whatever the model; after that, only for a complete model
     * whose hash differs from the stored splash message.
     */
    public void showTutorial(SplashMessage model) {
        if (!hasSeenTutorial()) {
            setUpTutorial(model);
        }else {
            if(model.isIncomplete() || model.hasSameHash(SplashMessage.load())) {
                // incomplete or unchanged splash message, nothing new to show
            }else {
                // new splash message available
                setUpTutorial(model);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setUpTutorial(SplashMessage model) {
        // The dialog is shown before its views are looked up and wired. The seen flag is written
        // at once, so a tutorial that is skipped straight away still counts as seen.
        super.show();
        setSeenTutorial(true);

        viewPager = (TutorialViewPager) findViewById(ApplauseResources.Ids.applause_tutorial_container);
        pagerAdapter = new TutorialPagerAdapter(model);
        viewPager.setAdapter(pagerAdapter);

        pageIndicator = (CirclePageIndicator) findViewById(ApplauseResources.Ids.applause_tutorial_page_indicator);
        pageIndicator.setViewPager(viewPager);
        // The indicator is bound to the pager just above and passes its page changes on to this
        // dialog's onPageSelected, which relabels the buttons.
        pageIndicator.setOnPageChangeListener(this);

        int gray = getResources().getColor(ApplauseResources.Colors.applause_tutorial_gray);
        int darkGray = getResources().getColor(ApplauseResources.Colors.applause_tutorial_darkGray);
        pageIndicator.setFillColor(darkGray);
        pageIndicator.setStrokeColor(gray);
        pageIndicator.setPageColor(gray);

        skipButton = (TextView) findViewById(ApplauseResources.Ids.applause_tutorial_skip_button);
        skipButton.setOnClickListener(this);

        nextButton = (TextView) findViewById(ApplauseResources.Ids.applause_tutorial_next_button);
        nextButton.setOnClickListener(this);

        // Labels the buttons for the starting page, since the pager reports page selection only on
        // a change.
        setupButtons(viewPager.getCurrentItem());
    }

    @Override
    protected Bundle saveState() {
        Bundle savedState = super.saveState();
        savedState.putParcelable("viewPager", viewPager.onSaveInstanceState());
        return savedState;
    }

    @Override
    protected int getHorizontalMargin() {
        return 0;
    }

    @Override
    protected int getVerticalMargin() {
        return 0;
    }

    boolean hasSeenTutorial() {
        return preferences.getBoolean("HAS_SEEN_TUTORIAL", false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ApplauseResources.Ids.applause_tutorial_skip_button) {
            dismiss();
        } else if (v.getId() == ApplauseResources.Ids.applause_tutorial_next_button) {
            // On the last page, next closes the dialog; with seven pages that happens at index 6.
            if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                dismiss();
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        }
    }

    void setSeenTutorial(boolean seenTutorial) {
        // commit writes synchronously, so the flag is stored before this call returns.
        preferences.edit().putBoolean("HAS_SEEN_TUTORIAL", seenTutorial).commit();
    }

    void setupButtons(int position) {
        if (position == pagerAdapter.getCount() - 1) {
            nextButton.setText(ApplauseResources.Strings.applause_tutorial_done);
            // The last page blanks the skip label, leaving next, now labelled done, as the way to
            // close.
            skipButton.setText("");
        } else {
            nextButton.setText(ApplauseResources.Strings.applause_tutorial_next);
            skipButton.setText(ApplauseResources.Strings.applause_tutorial_skip);
        }
    }
}
