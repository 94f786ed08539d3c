package com.norvavo.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavo.android.ApplauseResources.Ids;
import com.norvavo.android.attachment.TestCycle;

/**
 * Row of TestCycleAdapter, the root of layout applause_testcycle: shows the cycle's name.
 */
public class TestCycleAdapterRow extends LinearLayout {

    TextView nameView;

    public TestCycleAdapterRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView) findViewById(Ids.applause_test_cycle_name);
    }

    public void setTestCycle(TestCycle testCycle) {
        nameView.setText(testCycle.getName());
    }
}
