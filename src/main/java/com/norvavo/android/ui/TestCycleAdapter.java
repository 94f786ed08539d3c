/*
 * Adapts a list of TestCycle objects to a list widget, reusing row views and binding each cycle to
 * a TestCycleAdapterRow. Item ids are the cycles' own ids. The list is kept by reference, so
 * outside changes show on the next refresh.
 */
package com.norvavo.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvavo.android.ApplauseResources.Layouts;
import com.norvavo.android.attachment.TestCycle;

import java.util.List;

public class TestCycleAdapter extends BaseAdapter {

    private static final String TAG = TestCycleAdapter.class.getSimpleName();
    private final LayoutInflater inflater;
    private List<TestCycle> testCycles;

    public TestCycleAdapter(final Context context, final List<TestCycle> testCycles) {
        this.inflater = LayoutInflater.from(context);
        this.testCycles = testCycles;
    }

    @Override
    public int getCount() {
        return testCycles.size();
    }

    @Override
    public Object getItem(final int location) {
        return testCycles.get(location);
    }

    @Override
    public long getItemId(final int position) {
        return testCycles.get(position).getId();
    }

    @Override
    public View getView(int index, View cell, final ViewGroup parent) {
        // Inflates a row only when no recycled cell is given; recycled cells are rebound below.
        // The cast requires the layout root to be a TestCycleAdapterRow.
        if (cell == null) {
            cell = inflater.inflate(Layouts.applause_testcycle, parent, false);
        }

        ((TestCycleAdapterRow) cell).setTestCycle(testCycles.get(index));
        return cell;
    }
}
