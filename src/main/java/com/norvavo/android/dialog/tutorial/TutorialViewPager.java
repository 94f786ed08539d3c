package com.norvavo.android.dialog.tutorial;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The tutorial's pager, the applause_tutorial_container view of layout applause_tutorial.
 */
public class TutorialViewPager extends ViewPager {

    public TutorialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
