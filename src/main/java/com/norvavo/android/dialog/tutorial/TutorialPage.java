/*
 * Lists the tutorial pages in display order, each tied to the layout it inflates; BUG and BUG2
 * share one layout and differ only in how the adapter sets them up. getPagesFor returns all seven
 * pages for a complete splash message; an incomplete one drops WELCOME, giving six.
 */
package com.norvavo.android.dialog.tutorial;

import com.norvavo.android.ApplauseResources;
import com.norvavo.android.protocol.model.SplashMessage;

import java.util.ArrayList;
import java.util.List;

public enum TutorialPage {
    WELCOME(ApplauseResources.Layouts.applause_tutorial_step_1),
    SHAKE(ApplauseResources.Layouts.applause_tutorial_step_2),
    REPORT(ApplauseResources.Layouts.applause_tutorial_step_3),
    BUG(ApplauseResources.Layouts.applause_tutorial_step_4),
    BUG2(ApplauseResources.Layouts.applause_tutorial_step_4),
    FEEDBACK(ApplauseResources.Layouts.applause_tutorial_step_5),
    FEEDBACK2(ApplauseResources.Layouts.applause_tutorial_step_6);

    int layoutRes;

    TutorialPage(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public static List<TutorialPage> getPagesFor(SplashMessage model) {
        List<TutorialPage> pages = new ArrayList<>();
        if(!model.isIncomplete()) {
            pages.add(WELCOME);
        }
        pages.add(SHAKE);
        pages.add(REPORT);
        pages.add(BUG);
        pages.add(BUG2);
        pages.add(FEEDBACK);
        pages.add(FEEDBACK2);
        return pages;
    }
}
