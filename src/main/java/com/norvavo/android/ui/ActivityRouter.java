/*
 * Maps the report screens to the activity classes that launchers put into Intents; both methods
 * ignore the context argument.
 */
package com.norvavo.android.ui;

import android.content.Context;

public class ActivityRouter {

    public static Class<ProblemActivity> getProblemActivityClass(Context context) {
        return ProblemActivity.class;
    }

    public static Class<ScreenshotEditorActivity> getScreenshotEditorActivityClass(Context context) {
        return ScreenshotEditorActivity.class;
    }
}
