/*
 * Base activity for report screens. onCreate injects dependencies, takes the shared Report and
 * BitmapCache from the component holder, registers itself as a Report listener and wires up the
 * message editor and send button; onDestroy unregisters it. Subclasses supply the layout and the
 * send action, and a click on the send button triggers that action. onResume and onPause register
 * and clear this activity with the injected state controller. The message editor's view state
 * survives recreation under the "message" key.
 */
package com.norvavo.android.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.norvavo.android.ApplauseResources.Ids;
import com.norvavo.android.ApplauseResources.Strings;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.state.AppStateController;
import com.norvavo.android.screenshot.ScreenshotListener;
import com.norvavo.android.logging.Logger;
import com.norvavo.android.messages.Report;
import com.norvavo.android.ui.util.BitmapCache;

/**
 * Base screen presenting a message editor and allowing the user to send a report.
 */
public abstract class ReportActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener, ScreenshotListener {

    public static final String TAG = ReportActivity.class.getSimpleName();

    /**
     * Filled in by the inject call in onCreate, not here; onPause and onResume use it, so
     * injection must happen before the activity resumes.
     */
    AppStateController lifecycleTracker;

    protected EditText messageEdit;

    protected Report reportItemList;
    protected BitmapCache reportHelper;

    /**
     * Invoked from onClick only when the view with id applause_send_report is clicked.
     */
    abstract void sendReport();

    /**
     * The layout given to setContentView in onCreate must contain the message edit and send button
     * ids looked up right after it, or those lookups find nothing.
     */
    abstract int getLayoutId();

    /**
     * Starts the activity in a new task without a transition animation, because the context may
     * not be an activity. If the class is not declared in the manifest, a formatted message is
     * logged and toasted and the shared report is reset.
     */
    protected static void launchActivity(final Context context, final Class<? extends Activity> activity) {
        final Intent intent = new Intent(context, activity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            final String errorMessage = context.getString(Strings.applause_wrong_manifest, activity.getSimpleName());
            Logger.logDebug("APPLAUSE", errorMessage);
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            AppComponentHolder.get().getReport().reset();
        }
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == Ids.applause_send_report) {
            sendReport();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, which Android enforces by throwing otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        AppComponentHolder.get().inject(this);
        reportItemList = AppComponentHolder.get().getReport();
        reportHelper = AppComponentHolder.get().getBitmapCache();
        // Paired with removeListener in onDestroy; keep the two together so the report does not
        // keep calling a destroyed activity.
        reportItemList.addListener(this);
        setContentView(getLayoutId());
        // Keeps the keyboard hidden when the screen opens, even though the message edit is part of
        // the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        messageEdit = (EditText) findViewById(Ids.applause_report_message_edit);
        messageEdit.setOnFocusChangeListener(this);

        findViewById(Ids.applause_send_report).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        reportItemList.removeListener(this);
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        // Hides the keyboard once the message edit loses focus; gaining focus is left to the
        // system.
        if (!hasFocus) {
            final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onPause() {
        lifecycleTracker.clearActivity(this);
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the edit state stored by onSaveInstanceState under the same "message" key; this
        // runs after onCreate, so messageEdit already exists.
        messageEdit.onRestoreInstanceState(savedInstanceState.getParcelable("message"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleTracker.setActivity(this);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("message", messageEdit.onSaveInstanceState());
    }

}
