/*
 * Offers bug report, feedback and help from one dialog. Each choice dismisses it and hands off to
 * ReportManager or the tutorial dialog.
 */
package com.norvavo.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.norvavo.android.ApplauseResources;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.dialog.tutorial.TutorialDialog;
import com.norvavo.android.report.ReportManager;

@SuppressLint("ViewConstructor")
public class ReportDialog extends ApplauseDialog
        implements View.OnClickListener {

    ReportManager reportManager;
    TutorialDialog tutorialDialog;

    public ReportDialog(Context context) {
        super(context, ApplauseResources.Layouts.applause_report);
        // Injection fills reportManager and tutorialDialog; onClick relies on both being set.
        AppComponentHolder.get().inject(this);
    }

    @Override
    public void show() {
        // Click handlers are bound after super.show(), once the layout's views can be found.
        super.show();

        View bugButton = findViewById(ApplauseResources.Ids.applause_report_dialog_bug);
        bugButton.setOnClickListener(this);

        View feedbackButton = findViewById(ApplauseResources.Ids.applause_report_dialog_feedback);
        feedbackButton.setOnClickListener(this);

        View helpButton = findViewById(ApplauseResources.Ids.applause_show_info);
        helpButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismisses before opening the next screen, so only one dialog stays visible; clicks from
        // other ids are ignored and leave the dialog open.
        int id = v.getId();

        if (id == ApplauseResources.Ids.applause_show_info) {
            dismiss();
            tutorialDialog.show();

        } else if (id == ApplauseResources.Ids.applause_report_dialog_bug) {
            dismiss();
            reportManager.startBugReport();

        } else if (id == ApplauseResources.Ids.applause_report_dialog_feedback) {
            dismiss();
            reportManager.startFeedback();
        }
    }
}
