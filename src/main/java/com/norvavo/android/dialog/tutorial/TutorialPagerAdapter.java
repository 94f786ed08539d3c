/*
 * Supplies the tutorial's pages to the view pager, one inflated layout per TutorialPage from
 * getPagesFor. instantiateItem inflates a page's layout, finds its TutorialLayout and adjusts it
 * for that page. The welcome page loads the splash message's web content. The bug and feedback
 * pages register a tooltip, reveal or hide sample views and make the message field non-focusable.
 * The returned object is the page's root view itself; destroyItem removes it and isViewFromObject
 * compares by identity.
 */
package com.norvavo.android.dialog.tutorial;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.norvavo.android.ApplauseResources;
import com.norvavo.android.protocol.model.SplashMessage;

import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TutorialPagerAdapter extends PagerAdapter {

    /**
     * Replaced in the constructor, so the count and order of pages follow the model: six or seven.
     */
    List<TutorialPage> pages = new ArrayList<TutorialPage>();

    SplashMessage model;

    public TutorialPagerAdapter(SplashMessage model) {
        this.model = model;
        pages = TutorialPage.getPagesFor(model);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TutorialPage page = pages.get(position);
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // Inflated without a parent and added to the container only after it has been configured
        // below.
        View root = inflater.inflate(page.layoutRes, null);
        // Each page's layout must contain a TutorialLayout with this id; addTooltip and the
        // lookups below go through it.
        TutorialLayout layout = (TutorialLayout) root.findViewById(ApplauseResources.Ids.applause_tutorial_layout);

        TutorialWebPageClient webPageClient;
        View progressBarView;
        WebView webView;
        EditText EditText;
        ImageView smallScreenshotView;
        ScrollView scrollView;

        // SHAKE has no case and is shown exactly as inflated.
        switch (page) {

        case WELCOME:

            webView = (WebView) root.findViewById(ApplauseResources.Ids.applause_tutorial_step1_web_view);
            progressBarView = root.findViewById(ApplauseResources.Ids.applause_tutorial_step1_progressbar);

            // The client hides the progress view and shows the web view once loading reaches 100
            // percent.
            webPageClient = new TutorialWebPageClient(webView, progressBarView);
            webPageClient.loadContent(model);

            break;

        case REPORT:

            // dark background for the container
            View ApplauseContainer = root.findViewById(ApplauseResources.Ids.applause_container);
            ApplauseContainer
                    .setBackgroundResource(ApplauseResources.Colors.applause_button_dark_bg);

            break;
        case BUG:

            // The layout draws this tooltip over the view with the hook id, if that view is found
            // while drawing.
            layout.addTooltip(
                    ApplauseResources.Drawables.applause_tutorial_tooltip_bug_message,
                    ApplauseResources.Ids.applause_report_bug_edit_tooltip_hook);

            // show the sample list and make the message field non-focusable
            layout.findViewById(ApplauseResources.Ids.applause_problem_horizontal_list_sample).setVisibility(View.VISIBLE);
            EditText = (EditText) layout.findViewById(ApplauseResources.Ids.applause_report_message_edit);
            // Made non-focusable so the sample message field cannot take focus.
            EditText.setFocusable(false);

            break;
        case BUG2:

            layout.addTooltip(
                    ApplauseResources.Drawables.applause_tutorial_tooltip_horizontal_list,
                    ApplauseResources.Ids.applause_problem_horizontal_list_tooltip_hook);

            // show the sample list and make the message field non-focusable
            layout.findViewById(ApplauseResources.Ids.applause_problem_horizontal_list_sample).setVisibility(View.VISIBLE);

            final ScrollView scrollView2 = (ScrollView) layout
                    .findViewById(ApplauseResources.Ids.applause_problem_scroll_view);
            if (scrollView2 != null) {
                // Posted with a 100 ms delay, so the scroll to the bottom runs after this method
                // returns and the page has been added to the container.
                scrollView2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView2.fullScroll(View.FOCUS_DOWN);
                    }
                }, 100);
            }

            EditText = (EditText) layout.findViewById(ApplauseResources.Ids.applause_report_message_edit);
            EditText.setFocusable(false);

            break;
        case FEEDBACK:

            layout.addTooltip(
                    ApplauseResources.Drawables.applause_tutorial_tooltip_feedback_rating,
                    ApplauseResources.Ids.applause_feedback_rating_bar_tooltip_hook);

            // hide some views
            layout.findViewById(ApplauseResources.Ids.applause_screenshot_overlay).setVisibility(View.GONE);
            layout.findViewById(ApplauseResources.Ids.applause_screenshot_loader).setVisibility(View.GONE);
            layout.findViewById(ApplauseResources.Ids.applause_gallery_next).setVisibility(View.GONE);

            // show the tutorial sample screenshot
            smallScreenshotView = (ImageView) layout
                    .findViewById(ApplauseResources.Ids.applause_screenshot_small);
            smallScreenshotView
                    .setImageResource(ApplauseResources.Drawables.applause_tutorial_screenshot_small);

            EditText = (EditText) layout.findViewById(ApplauseResources.Ids.applause_report_message_edit);
            EditText.setHint(ApplauseResources.Strings.applause_feedback_hint);
            EditText.setFocusable(false);

            break;
        case FEEDBACK2:

            layout.addTooltip(
                    ApplauseResources.Drawables.applause_tutorial_tooltip_feedback_review,
                    ApplauseResources.Ids.applause_report_feedback_edit_tooltip_hook);

            // hide some views
            layout.findViewById(ApplauseResources.Ids.applause_screenshot_overlay).setVisibility(View.GONE);
            layout.findViewById(ApplauseResources.Ids.applause_screenshot_loader).setVisibility(View.GONE);
            layout.findViewById(ApplauseResources.Ids.applause_gallery_next).setVisibility(View.GONE);

            // show the tutorial sample screenshot
            smallScreenshotView = (ImageView) layout
                    .findViewById(ApplauseResources.Ids.applause_screenshot_small);
            smallScreenshotView.setImageResource(ApplauseResources.Drawables.applause_tutorial_screenshot_small);

            scrollView = (ScrollView) layout.findViewById(ApplauseResources.Ids.applause_problem_scroll_view);
            if (scrollView != null) {
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }, 100);
            }

            EditText editText = (EditText) layout.findViewById(ApplauseResources.Ids.applause_report_message_edit);
            editText.setHint(ApplauseResources.Strings.applause_feedback_hint);
            editText.setFocusable(false);

            break;
        }

        // Tags the root with its position, for example "TAG_3" for the fourth page.
        root.setTag("TAG_" + position);
        container.addView(root);
        return root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the root view returned by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
