package com.norvavo.android.report;

import android.content.Context;

import com.norvavo.android.ui.FeedbackActivity;
import com.norvavo.android.ui.ProblemActivity;

/**
 * Starts the SDK's report screens: a bug report or a feedback.
 */
public class ReportManager {

    Context context;

    public ReportManager(Context context) {
        this.context = context;
    }

    public void startBugReport() {
        ProblemActivity.launch(context);
    }

    public void startFeedback() {
        FeedbackActivity.launch(context);
    }
}
