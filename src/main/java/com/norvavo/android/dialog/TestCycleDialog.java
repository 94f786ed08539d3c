/*
 * Shows either a list of test cycles or, when there are none, the other page of a view flipper,
 * along with the app version text. show looks up all views, writes the version line, binds the
 * select button and then chooses the flipper page. The cycle list, the item listener and the
 * select listener are read from fields at that point.
 */
package com.norvavo.android.dialog;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norvavo.android.ApplauseResources;
import com.norvavo.android.attachment.TestCycle;
import com.norvavo.android.details.TesterIdentity;
import com.norvavo.android.ui.TestCycleAdapter;

import java.util.List;

@SuppressLint("ViewConstructor")
public class TestCycleDialog extends ApplauseDialog {

    @SuppressWarnings("unused")
    private static final String TAG = TestCycleDialog.class.getSimpleName();


    TesterIdentity appInfo;
    private List<TestCycle> cycles;
    private AdapterView.OnItemClickListener itemClickListener;
    private View.OnClickListener selectCycleListener;

    private ViewFlipper flipper;
    private ListView usersList;
    private TextView appVersionText;
    private EditText manualEdit;
    private Button selectCycleButton;

    protected TestCycleDialog() {
        super(null, 0);
    }

    private void refreshViews() {
        showAppVersion();
    }

    /**
     * Displays the app's version name and version code.
     */
    private void showAppVersion() {
        // Fills the string resource's format arguments with the name and the code from
        // appInfo.getUser(); the code is boxed to match the varargs.
        String versionText = getContext().getString(
                ApplauseResources.Strings.applause_login_app_version,
                appInfo.getUser().getName(),
                Integer.valueOf(appInfo.getUser().getCode()));

        appVersionText.setText(versionText);
    }

    private void bindSelectButton() {
        selectCycleButton.setOnClickListener(selectCycleListener);
    }

    @Override
    public void show() {
        super.show();

        // A null list counts as empty, so both lead to flipper page 1.
        boolean hasCycles = cycles != null && cycles.size() != 0;

        flipper = (ViewFlipper) this.findViewById(ApplauseResources.Ids.applause_test_cycles_layouts_flipper);
        usersList = (ListView) this.findViewById(ApplauseResources.Ids.applause_testcycles_users_list);
        appVersionText = (TextView) this.findViewById(ApplauseResources.Ids.applause_login_app_version);
        manualEdit = (EditText) this.findViewById(ApplauseResources.Ids.applause_test_cycles_manual_edit);
        selectCycleButton = (Button) this.findViewById(ApplauseResources.Ids.applause_test_cycles_select_cycle_btn);

        // Needs appVersionText, so it runs only after the lookups above.
        refreshViews();
        bindSelectButton();
        if (hasCycles) {
            TestCycleAdapter adapter = new TestCycleAdapter(getContext(), cycles);
            usersList.setAdapter(adapter);
            usersList.setOnItemClickListener(itemClickListener);
            // Page 0 holds the cycle list; the adapter is attached only when there is something to
            // show.
            flipper.setDisplayedChild(0);
        } else {
            flipper.setDisplayedChild(1);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back-key branch is empty, so every key event, back included, goes unchanged to the
        // superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){ }
        return super.dispatchKeyEvent(event);
    }
}
