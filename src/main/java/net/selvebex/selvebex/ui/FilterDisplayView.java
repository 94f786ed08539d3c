package net.selvebex.selvebex.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.selvebex.selvebex.framework.SelvebexUser;

/**
 * One-line summary of the connect filters chosen in ConnectFilterView, e.g.
 * "Female · '19 · Any school · subject". A filter set to "any" (or not set) is left out of the
 * line; with every filter "any" it reads "All students".
 */
public class FilterDisplayView extends TextView {

    private String gender = "any";
    private String year = "any";
    private String school = "any";
    private boolean dept = false;
    private boolean group = false;

    public FilterDisplayView(Context context) {
        super(context);
        setTypeface(UiUtils.getLightTypeface(context.getApplicationContext()));
        updateText();
    }

    public FilterDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(UiUtils.getLightTypeface(context.getApplicationContext()));
        updateText();
    }

    public void setGenderFilter(String gender) {
        this.gender = gender;
        updateText();
    }

    public void setYearFilter(String year) {
        this.year = year;
        updateText();
    }

    public void setSchoolFilter(String school) {
        this.school = school;
        updateText();
    }

    /** Whether a subject (department) filter is chosen. */
    public void setDept(boolean dept) {
        this.dept = dept;
        updateText();
    }

    /** Whether a group filter is chosen. */
    public void setGroup(boolean group) {
        this.group = group;
        updateText();
    }

    /**
     * Sets every filter at once. The subject and group flags come from the list; with update
     * false the text is rebuilt only by the next setter.
     */
    public void setFilters(String school, String gender, String year,
            List<SelvebexUser.DepartmentOrGroup> deptGroups, boolean update) {
        this.school = school;
        this.gender = gender;
        this.year = year;
        this.dept = false;
        this.group = false;
        if (deptGroups != null) {
            for (SelvebexUser.DepartmentOrGroup each : deptGroups) {
                if (each.dept)
                    this.dept = true;
                else
                    this.group = true;
            }
        }
        if (update)
            updateText();
    }

    private void updateText() {
        List<String> parts = new ArrayList<String>();
        if (UiUtils.isMeaningfulString(gender))
            parts.add(gender);
        if (UiUtils.isMeaningfulString(year))
            // A class year is shown short, as in the filter panel: "2019" becomes "'19".
            parts.add(year.length() == 4 ? "'" + year.substring(2) : year);
        if (UiUtils.isMeaningfulString(school))
            parts.add(school);
        if (dept)
            parts.add("subject");
        if (group)
            parts.add("group");
        setText(parts.isEmpty() ? "All students" : TextUtils.join(" \u00b7 ", parts));
    }
}
