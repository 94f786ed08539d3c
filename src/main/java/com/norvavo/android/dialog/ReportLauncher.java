package com.norvavo.android.dialog;

import android.content.Context;

import com.norvavo.android.config.ApplauseConfig;
import com.norvavo.android.report.ReportManager;

public class ReportLauncher {
    ApplauseConfig appConfig;

    ReportManager reportManager;

    Context context;

    /**
     * Starts a bug report directly in anonymous mode, otherwise shows the
     * {@link com.norvavo.android.dialog.ReportDialog}.
     */
    public void launch() {
        // Anonymous mode skips the chooser and goes straight to a bug report, so feedback and the
        // tutorial are not offered. Otherwise a new dialog is made on each launch.
        if (appConfig.anonymousMode) {
            reportManager.startBugReport();
        } else {
            new ReportDialog(context).show();
        }
    }
}
