/*
 * Feeds the Report's items to a list widget, one ScreenshotElementView per item, each given the
 * caller's listener for item clicks. The count and items are read from the report whenever the
 * widget asks, so they follow its current contents.
 */
package com.norvavo.android.ui;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvavo.android.ApplauseResources.Layouts;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.messages.Report;

@SuppressLint("ViewHolder")
public class ScreenshotElementAdapter extends BaseAdapter {

    final Report reportItems;
    final LayoutInflater inflater;

    private Report.ReportListener operations;

    public ScreenshotElementAdapter(final Report reportItems, final Report.ReportListener operations) {
        this.reportItems = reportItems;
        this.inflater = AppComponentHolder.get().getLayoutInflater();
        this.operations = operations;
    }

    @Override
    public int getCount() {
        return reportItems.itemCount();
    }

    @Override
    public Object getItem(final int position) {
        return reportItems.getItem(position);
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Inflates a fresh view every time and ignores convertView; this is why the ViewHolder
        // lint warning is suppressed on the class.
        final ScreenshotElementView v = (ScreenshotElementView) inflater.inflate(Layouts.applause_screenshot_element, parent, false);
        v.setReportItem(reportItems.getItem(position));
        v.setReportOperations(operations);
        // Shows the "next" indicator on all but the last element: with 3 items, positions 0 and 1
        // show it and position 2 hides it.
        v.setGalleryNextVisible(position != (getCount() - 1));
        return v;
    }
}
