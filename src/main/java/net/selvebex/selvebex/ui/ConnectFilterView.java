/*
 * Builds an Android filter panel where the user picks gender, class year, school, subject and
 * group for a connect search, and hands the result to the main activity when Done is pressed.
 * Construction inflates the layout, then initViews looks up the child views, creates up to four
 * year bubbles from the activity's class years and binds the click handlers. Each icon's tag holds
 * the drawable id it currently shows, and handlers compare that tag with the white drawable to
 * tell whether an option is unselected before selecting it. The current choices live in static
 * fields, are mirrored into filterDisplay as they change, and are merged into selectedDepts and
 * sent to tabsViewPager.applyConnectFilter by the Done handler. School, subject and group picks
 * open the activity's deptGroupChooser and take effect in its callback.
 */
package net.selvebex.selvebex.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.R;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.framework.SelvebexUser;

/**
 * Hosts the inflated filter layout as its children; outside edit mode its context must be a
 * SelvebexMainActivity, because initViews and several handlers cast the context to that type.
 */
public class ConnectFilterView extends FrameLayout {
    private final String TAG = "ConnectFilterView";

    /**
     * Gender choices; each select method leaves exactly one of these three tagged with its blue
     * drawable.
     */
    private ImageButton maleIcon;
    private ImageButton femaleIcon;
    private ImageButton anyGenderIcon;

    /**
     * Year bubbles and their labels, filled in step by initViews so one index addresses both a
     * bubble and its text; each list holds between zero and four entries.
     */
    private List<HeightSquareFrameLayout> yearIcons = new ArrayList<HeightSquareFrameLayout>();
    private List<TextView> yearTexts = new ArrayList<TextView>();
    private ImageButton anyYearIcon;

    /**
     * The school row has three states: another school (allSchoolIcon blue, its name in
     * schoolText), the user's own school (mySchoolIcon blue) and any school (anySchoolIcon blue).
     */
    private ImageButton allSchoolIcon;
    private TextView schoolText;
    private View allSchoolButton;
    private ImageButton mySchoolIcon;
    private TextView mySchoolText;
    private View mySchoolButton;
    private ImageButton anySchoolIcon;
    private View schoolAnyButton;

    /**
     * Subject row: studyIcon opens the department chooser, and studyText shows the chosen name or
     * the placeholder.
     */
    private ImageButton studyIcon;
    private TextView studyText;
    private View studyButton2;
    private View studyButton3;
    private View studyButton4;
    private View studyButton5;
    private TextView studyText2;
    private TextView studyText3;
    private TextView studyText4;
    private TextView studyText5;
    private ImageButton anyStudyIcon;
    private View studyAnyButton;

    /**
     * Group row, built like the subject row but driven by the group chooser mode.
     */
    private ImageButton groupsIcon;
    private TextView groupsText;
    private View groupsButton2;
    private View groupsButton3;
    private View groupsButton4;
    private View groupsButton5;
    private TextView groupsText2;
    private TextView groupsText3;
    private TextView groupsText4;
    private TextView groupsText5;
    private View groupAnyButton;
    private ImageButton anyGroupIcon;

    private Button clearButton;
    private Button doneButton;

    private LinearLayout deptIconLayout;
    private LinearLayout groupsIconLayout;

    /**
     * Index into activity.classYears of the first year bubble; the bubble at position i shows and
     * selects classYears[yearOffset + i].
     */
    private int yearOffset;

    /**
     * Department and group entries passed to applyConnectFilter; the Done handler rebuilds it from
     * deptFilter and groupFilter, and the any-subject and any-group handlers prune it.
     */
    private List<SelvebexUser.DepartmentOrGroup> selectedDepts = new ArrayList<SelvebexUser.DepartmentOrGroup>();
    /**
     * These filter values are static, so every instance reads and writes the same ones; initViews
     * resets them each time an instance is built outside edit mode, and "any" means no
     * restriction.
     */
    private static String genderFilter;
    private static String yearFilter;

    private static String schoolFilter;
    /**
     * Short name of the last school picked through the chooser; initViews clears it to an empty
     * string.
     */
    private static String schoolDisplay = "";

    /**
     * Start as empty strings rather than "any"; only the select-any methods and Clear set them to
     * "any".
     */
    private static String deptFilter ="";
    private static String groupFilter ="";

    /**
     * When false, the Done handler discards selectedDepts before rebuilding it from the current
     * department and group filters.
     */
    private boolean keepSelections = false;

    private SelvebexMainActivity activity;
    private Context context;
    /**
     * Receives each filter change for display; handlers call it without a null check, so it must
     * be assigned before the first click.
     */
    public FilterDisplayView filterDisplay;
    private ScrollView filterScroll;

    /**
     * Set by user actions and by Clear; the Done handler applies filters only while it is true and
     * then resets it, so closing the panel without changes sends nothing.
     */
    private Boolean userTouched = false;

    /**
     * Inflates before initViews because initViews finds its controls among the inflated children.
     */
    public ConnectFilterView(Context context) {
        super(context);
        this.context = context;
        inflateLayout();
        initViews();

    }

    /**
     * Same order as the one-argument constructor, for use when the view is declared in a layout
     * file.
     */
    public ConnectFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout();
        initViews();
    }

    /**
     * Returns true for an empty or one-entry list and false for more than two entries; for exactly
     * two it returns true only if one is a department and the other a group. Example: [dept A,
     * group B] counts depts 1 and groups 1 and gives true, while [dept A, dept C] counts depts 2
     * and gives false. A null list throws NullPointerException.
     */
    public static boolean isDeptGroupPair(List<SelvebexUser.DepartmentOrGroup> list) {
        if (list.size() > 2) {
            return false;
        } else if (list.size() < 2) {
            return true;
        } else {
            int groups = 0;
            int depts = 0;
            for (SelvebexUser.DepartmentOrGroup destination: list) {
                if (destination.dept)
                    depts++;
                else
                    groups++;
            }
            if (depts == 1 && groups == 1)
                return true;
            return false;

        }

    }

    /**
     * Inflates filter_edit_view with this view as the root, so its children are attached here and
     * findViewById can reach them.
     */
    private void inflateLayout() {
        inflate(context, R.layout.filter_edit_view, this);
    }

    /**
     * Each gender select method paints its own icon blue and the other two white, updating both
     * image and tag so later click checks see the new state; genderFilter becomes "Male", "Female"
     * or "any".
     */
    private void selectMale() {
        maleIcon.setImageResource(R.drawable.filter_male_blue);
        maleIcon.setTag(R.drawable.filter_male_blue);
        genderFilter = "Male";

        femaleIcon.setImageResource(R.drawable.filter_female_white);
        femaleIcon.setTag(R.drawable.filter_female_white);
        anyGenderIcon.setImageResource(R.drawable.filter_any_white);
        anyGenderIcon.setTag(R.drawable.filter_any_white);
    }
    private void selectFemale() {

        femaleIcon.setImageResource(R.drawable.filter_female_blue);
        femaleIcon.setTag(R.drawable.filter_female_blue);
        genderFilter = "Female";
        maleIcon.setImageResource(R.drawable.filter_male_white);
        maleIcon.setTag(R.drawable.filter_male_white);
        anyGenderIcon.setImageResource(R.drawable.filter_any_white);
        anyGenderIcon.setTag(R.drawable.filter_any_white);
    }
    private void selectAnyGender() {

        anyGenderIcon.setImageResource(R.drawable.filter_any_blue);
        anyGenderIcon.setTag(R.drawable.filter_any_blue);
        genderFilter = "any";
        maleIcon.setImageResource(R.drawable.filter_male_white);
        maleIcon.setTag(R.drawable.filter_male_white);
        femaleIcon.setImageResource(R.drawable.filter_female_white);
        femaleIcon.setTag(R.drawable.filter_female_white);
    }

    /**
     * Marks any-year as selected and returns every year bubble to the white oval with blue text,
     * so no single year stays highlighted.
     */
    private void selectAnyYear() {

        anyYearIcon.setImageResource(R.drawable.filter_any_blue);
        anyYearIcon.setTag(R.drawable.filter_any_blue);
        yearFilter = "any";
        for (int i = 0; i < yearIcons.size(); i++) {
            yearIcons.get(i).setBackgroundResource(R.drawable.white_oval_blue_border_thin);
            yearIcons.get(i).setTag(R.drawable.white_oval_blue_border_thin);
            yearTexts.get(i).setTextColor(getResources().getColor(R.color.friendsyblue));
        }
    }

    /**
     * Uses the activity's schoolName as the filter value, while mySchoolText displays
     * pendingSchoolName, so the label and the filter come from different fields.
     */
    private void selectMySchool() {
        mySchoolIcon.setImageResource(R.drawable.filter_myschool_blue);
        mySchoolIcon.setTag(R.drawable.filter_myschool_blue);
        // The context must be a SelvebexMainActivity; any other context throws ClassCastException
        // here.
        schoolFilter = ((SelvebexMainActivity)getContext()).schoolName;

        allSchoolIcon.setImageResource(R.drawable.filter_schools_white);
        allSchoolIcon.setTag(R.drawable.filter_schools_white);
        anySchoolIcon.setImageResource(R.drawable.filter_any_white);
        anySchoolIcon.setTag(R.drawable.filter_any_white);
    }

    /**
     * Selects any school and whitens the other two school icons; it leaves schoolText alone, so
     * callers reset it themselves.
     */
    private void selectAnySchool() {
        anySchoolIcon.setImageResource(R.drawable.filter_any_blue);
        anySchoolIcon.setTag(R.drawable.filter_any_blue);
        schoolFilter = "any";

        allSchoolIcon.setImageResource(R.drawable.filter_schools_white);
        allSchoolIcon.setTag(R.drawable.filter_schools_white);
        mySchoolIcon.setImageResource(R.drawable.filter_myschool_white);
        mySchoolIcon.setTag(R.drawable.filter_myschool_white);

    }

    /**
     * Returns the subject row to its unselected state: studyIcon white, the extra subject buttons
     * hidden, any-subject shown and blue. It also re-enables groupsIcon, just as selectAnyGroup
     * re-enables studyIcon.
     */
    private void selectAnyStudy() {
        studyIcon.setImageResource(R.drawable.filter_study_white);
        studyIcon.setEnabled(true);
        studyIcon.setTag(R.drawable.filter_study_white);

        studyButton2.setVisibility(GONE);
        studyButton3.setVisibility(GONE);
        studyButton4.setVisibility(GONE);
        studyButton5.setVisibility(GONE);

        groupsIcon.setEnabled(true);

        studyAnyButton.setVisibility(VISIBLE);
        deptFilter = "any";

        anyStudyIcon.setImageResource(R.drawable.filter_any_blue);
        anyStudyIcon.setTag(R.drawable.filter_any_blue);

        resetStudyText();
    }

    /**
     * Mirror of selectAnyStudy for the group row.
     */
    private void selectAnyGroup() {
        groupsIcon.setImageResource(R.drawable.filter_groups_white);
        groupsIcon.setEnabled(true);
        groupsIcon.setTag(R.drawable.filter_groups_white);

        groupsButton2.setVisibility(GONE);
        groupsButton3.setVisibility(GONE);
        groupsButton4.setVisibility(GONE);
        groupsButton5.setVisibility(GONE);

        studyIcon.setEnabled(true);

        groupFilter = "any";
        groupAnyButton.setVisibility(VISIBLE);

        anyGroupIcon.setImageResource(R.drawable.filter_any_blue);
        anyGroupIcon.setTag(R.drawable.filter_any_blue);

        resetGroupText();
    }

    /**
     * Restores the two-line placeholder without ellipsis, undoing the end ellipsis that
     * setOtherSchool applies to a chosen name.
     */
    private void resetSchoolText() {
        schoolText.setSingleLine(false);
        schoolText.setLines(2);
        schoolText.setEllipsize(null);
        schoolText.setText("search by school");
    }

    /**
     * Restores the subject placeholder text with no ellipsis.
     */
    private void resetStudyText() {
        studyText.setSingleLine(false);
        studyText.setLines(2);
        studyText.setEllipsize(null);
        studyText.setText("search by subject");
    }

    private void resetGroupText() {
        groupsText.setSingleLine(false);
        groupsText.setLines(2);
        groupsText.setEllipsize(null);
        groupsText.setText("search by group");
    }
    /**
     * Attaches one handler per control. The school, subject and group handlers share
     * activity.deptGroupChooser and each installs its own mode and callback when opening it, so
     * the row opened last decides where a pick is stored.
     */
    private void bindClickListeners() {
        //maleIcon click listener
        maleIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                userTouched = true;
                // The tag holds the drawable currently shown, so only a white (unselected) icon
                // acts and tapping the selected option again does nothing. The cast unboxes the
                // Integer tag set in initViews; an icon without a tag would throw.
                if ((int) maleIcon.getTag() == R.drawable.filter_male_white) {
                    selectMale();
                    filterDisplay.setGenderFilter(genderFilter);
                }
            }
        });
        //femaleIcon click listener
        femaleIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                userTouched = true;
                if ((int) femaleIcon.getTag() == R.drawable.filter_female_white) {
                    selectFemale();
                    filterDisplay.setGenderFilter(genderFilter);
                }
            }
        });
        //anyGenderIcon click listener
        anyGenderIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                userTouched = true;
                if ((int) anyGenderIcon.getTag() == R.drawable.filter_any_white) {
                    selectAnyGender();
                    filterDisplay.setGenderFilter(genderFilter);
                }
            }
        });
        //anyYearIcon click listener
        anyYearIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                userTouched = true;
                if ((int) anyYearIcon.getTag() == R.drawable.filter_any_white) {
                    selectAnyYear();
                    filterDisplay.setYearFilter(yearFilter);
                }
            }
        });
        //allSchoolIcon click listener
        allSchoolIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                userTouched = true;
                // Opens the chooser when all-school is unselected, and also when it is already
                // selected (the other two icons white), so a different school can replace one
                // picked earlier.
                if ((int) allSchoolIcon.getTag() == R.drawable.filter_schools_white || ((int) mySchoolIcon.getTag() == R.drawable.filter_myschool_white &&
                        (int) anySchoolIcon.getTag() == R.drawable.filter_any_white)) {
                    activity.deptGroupChooser.setVisibility(VISIBLE);
                    // 2: choose a school
                    activity.deptGroupChooser.setMode(2);
                    activity.deptGroupChooser.setCallback(new ChooseDeptGroupSchool.SearchSelectionCallback() {
                        @Override
                        public void onSelect(int type, String name, View backButton) {

                        }

                        @Override
                        public void onSelectWithShortName(int type, String name, String shortName, View backButton) {
                            schoolFilter = name;
                            schoolDisplay = shortName;
                            // A pick equal to the activity's own school name is shown as the
                            // my-school state with the placeholder text restored, so one school
                            // never appears in both states.
                            if (UiUtils.isMeaningfulString(schoolFilter)) {
                                if (schoolFilter.equals(((SelvebexMainActivity) getContext()).schoolName)) {
                                    selectMySchool();
                                    resetSchoolText();
                                } else {
                                    setOtherSchool(schoolFilter);
                                }
                            }
                            // Called even when the name fails isMeaningfulString; in that case
                            // schoolFilter still holds the name while the icons keep their
                            // previous state.
                            filterDisplay.setSchoolFilter(schoolFilter);
                            activity.deptGroupChooser.setVisibility(GONE);
                            UiUtils.hideSoftInput(activity, backButton);
                        }

                        @Override
                        public void onCancel(View backButton) {
                            activity.deptGroupChooser.setVisibility(GONE);
                            UiUtils.hideSoftInput(activity,backButton);
                        }
                    });
                }
            }
        });

        //mySchoolIcon click listener
        mySchoolIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                userTouched = true;
                DebugLog.logInfo("ConnectFilter:", "My School Button pressed");
                if ((int) mySchoolIcon.getTag() == R.drawable.filter_myschool_white) {
                    selectMySchool();
                    resetSchoolText();
                    filterDisplay.setSchoolFilter(schoolFilter);
                }

            }
        });
        //anySchoolIcon click listener
        anySchoolIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                userTouched = true;
                if ((int) anySchoolIcon.getTag() == R.drawable.filter_any_white) {
                    selectAnySchool();
                    resetSchoolText();
                    filterDisplay.setSchoolFilter(schoolFilter);
                }
            }
        });
        //studyIcon click listener
        studyIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                userTouched = true;
                // Opens the department chooser whether or not a subject is selected: after
                // setDeptIcon, studyIcon is blue but anyStudyIcon is white, so a second tap lets
                // the user pick another subject.
                if (((int) studyIcon.getTag() == R.drawable.filter_study_white) ||
                        (int) anyStudyIcon.getTag() == R.drawable.filter_any_white) {
                    activity.deptGroupChooser.setVisibility(VISIBLE);
                    // 0: choose a department
                    activity.deptGroupChooser.setMode(0);
                    activity.deptGroupChooser.setCallback(new ChooseDeptGroupSchool.SearchSelectionCallback() {
                        @Override
                        public void onSelect(int type, String name, View backButton) {
                            // setDeptIcon stores name in deptFilter as well; selectedDepts is not
                            // changed until Done.
                            deptFilter = name;
                            setDeptIcon(deptFilter);
                            filterDisplay.setDept(true);
                            activity.deptGroupChooser.setVisibility(GONE);
                            UiUtils.hideSoftInput(activity,backButton);
                        }

                        @Override
                        public void onSelectWithShortName(int type, String name, String shortName, View backButton) {

                        }

                        @Override
                        public void onCancel(View backButton) {
                            activity.deptGroupChooser.setVisibility(GONE);
                            UiUtils.hideSoftInput(activity,backButton);
                        }
                    });
                }
            }
        });

        //anyStudyIcon click listener
        anyStudyIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                userTouched = true;
                if ((int) anyStudyIcon.getTag() == R.drawable.filter_any_white) {
                    selectAnyStudy();
                    // A list that is empty, has one entry, or is one department plus one group is
                    // kept whole; otherwise every department entry is removed through the
                    // iterator, which avoids ConcurrentModificationException. Example: [dept A,
                    // dept B, group C] has three entries, so both departments go and [group C]
                    // remains.
                    if (!isDeptGroupPair(selectedDepts)) {
                        for (Iterator<SelvebexUser.DepartmentOrGroup> it = selectedDepts.iterator(); it.hasNext();) {
                            SelvebexUser.DepartmentOrGroup d = it.next();
                            if (d.dept) {
                                it.remove();
                            }
                        }
                    }
                    resetStudyText();
                    filterDisplay.setDept(false);
                }

            }
        });

        //deptIconLayout click listener
        deptIconLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(), "Hit clear to reset filter settings!", Toast.LENGTH_SHORT).show();
            }
        });

        //groupsIcon click listener
        groupsIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                userTouched = true;
                // Same opening rule as the subject row: opens in both the unselected and the
                // selected state, so the chosen group can be replaced.
                if ((int) groupsIcon.getTag() == R.drawable.filter_groups_white || (int) anyGroupIcon.getTag() == R.drawable.filter_any_white) {
                    activity.deptGroupChooser.setVisibility(VISIBLE);
                    // 1: choose a group
                    activity.deptGroupChooser.setMode(1);
                    activity.deptGroupChooser.setCallback(new ChooseDeptGroupSchool.SearchSelectionCallback() {
                        @Override
                        public void onSelect(int type, String name, View backButton) {
                            // setGroupIcon stores name in groupFilter as well; selectedDepts is
                            // not changed until Done.
                            groupFilter = name;
                            setGroupIcon(groupFilter);
                            filterDisplay.setGroup(true);
                            activity.deptGroupChooser.setVisibility(GONE);
                            UiUtils.hideSoftInput(activity, backButton);
                        }

                        @Override
                        public void onSelectWithShortName(int type, String name, String shortName, View backButton) {

                        }

                        @Override
                        public void onCancel(View backButton) {
                            activity.deptGroupChooser.setVisibility(GONE);
                            UiUtils.hideSoftInput(activity, backButton);
                        }
                    });
                }
            }
        });
        //anyGroupIcon click listener
        anyGroupIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                userTouched = true;
                if ((int) anyGroupIcon.getTag() == R.drawable.filter_any_white) {
                    selectAnyGroup();
                    // Same pruning as the any-subject handler, but it removes group entries; [dept
                    // A, group B] is a pair and is kept whole.
                    if (!isDeptGroupPair(selectedDepts)) {
                        for (Iterator<SelvebexUser.DepartmentOrGroup> it = selectedDepts.iterator(); it.hasNext();) {
                            SelvebexUser.DepartmentOrGroup d = it.next();
                            if (!d.dept) {
                                it.remove();
                            }
                        }
                    }
                    resetGroupText();
                    filterDisplay.setGroup(false);
                }
            }
        });

        //groupsIconLayout click listener
        groupsIconLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(), "Hit clear to reset filter settings!", Toast.LENGTH_SHORT).show();
            }
        });

        //clearButton click listener
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each filter is set before the matching select method, which sets it to "any"
                // again; selectedDepts is emptied so the display receives no department or group
                // entries.
                schoolFilter = "any";
                selectAnySchool();
                genderFilter = "any";
                selectAnyGender();
                yearFilter = "any";
                selectAnyYear();
                selectedDepts.clear();
                deptFilter = "any";
                selectAnyStudy();
                groupFilter = "any";
                selectAnyGroup();
                deptIconLayout.setVisibility(GONE);
                groupsIconLayout.setVisibility(GONE);
                resetSchoolText();
                resetStudyText();
                resetGroupText();
                // userTouched is set so the next Done sends the cleared filters even if nothing
                // else changes.
                filterDisplay.setFilters(schoolFilter, genderFilter, yearFilter, selectedDepts, true);
                userTouched = true;
                keepSelections = false;
            }
        });


        //doneButton click listener
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel hides first; apart from the guarded block, the rest runs whether or
                // not anything changed.
                setVisibility(GONE);
                if (userTouched) {
                    if (!keepSelections) {
                        selectedDepts.clear();
                    }
                    // A visible department or group icon layout sets that filter to "any" before
                    // the merge below.
                    if (deptIconLayout.getVisibility() == VISIBLE) {
                        deptFilter = "any";
                    }
                    if (groupsIconLayout.getVisibility() == VISIBLE) {
                        groupFilter = "any";
                    }

                    // A filter whose value already appears in selectedDepts is set to "any" so the
                    // same value is not added twice. Example: with [dept A] kept and deptFilter A,
                    // deptFilter becomes "any" before the add step.
                    for (SelvebexUser.DepartmentOrGroup destination : selectedDepts) {
                        if (deptFilter.equals(destination.value)) {
                            deptFilter = "any";
                        }
                        if (groupFilter.equals(destination.value)) {
                            groupFilter = "any";
                        }
                    }

                    DebugLog.logInfo("NewFilterView", "department:" + deptFilter + " group:" + groupFilter);
                    // Adds an entry only for a filter that UiUtils.isMeaningfulString accepts;
                    // department entries carry true and group entries false, matching the dept
                    // flag that isDeptGroupPair counts.
                    if (UiUtils.isMeaningfulString(deptFilter)) {
                        selectedDepts.add(new SelvebexUser.DepartmentOrGroup(true, deptFilter));
                    }
                    if (UiUtils.isMeaningfulString(groupFilter)) {
                        selectedDepts.add(new SelvebexUser.DepartmentOrGroup(false, groupFilter));
                    }

                    // Sends the merged filters to the pager, then clears userTouched so a later
                    // Done without changes sends nothing.
                    activity.tabsViewPager.applyConnectFilter(schoolFilter, genderFilter, yearFilter, selectedDepts);
                    userTouched = false;
                }
                // Re-enables the filter summary and scrolls the panel back to its top so it opens
                // there next time.
                filterDisplay.setEnabled(true);
                filterScroll.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Shows name in studyText, stores it in deptFilter, and marks the subject as selected with
     * any-subject white. String.matches compares the whole string with the pattern, and this
     * literal has no regex metacharacters, so it is an exact comparison; any other text gets an
     * end ellipsis on the second line.
     */
    private void setDeptIcon(String name) {
        studyText.setText(name);
        if (!name.matches("search by school")) {
            studyText.setSingleLine(false);
            studyText.setLines(2);
            studyText.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            studyText.setSingleLine(false);
            studyText.setLines(2);
            studyText.setEllipsize(null);
        }
        deptFilter = name;
        studyIcon.setImageResource(R.drawable.filter_study_blue);
        studyIcon.setTag(R.drawable.filter_study_blue);

        anyStudyIcon.setImageResource(R.drawable.filter_any_white);
        anyStudyIcon.setTag(R.drawable.filter_any_white);
    }

    /**
     * index is a position in yearIcons, from 0 up to at most 3. The year value itself comes from
     * classYears at yearOffset + index.
     */
    private void setFilterYear(int index) {
        DebugLog.logInfo("ConnectFilter:", "Year being set: " + index);

        // Only the bubble at index turns blue with white text; the rest go back to white ovals
        // with blue text, so at most one year is highlighted.
        for (int i = 0; i < yearIcons.size(); i++) {
            if (i == index) {
                yearIcons.get(i).setBackgroundResource(R.drawable.blue_oval);
                yearIcons.get(i).setTag(R.drawable.blue_oval);
                yearTexts.get(i).setTextColor(getResources().getColor(R.color.white));
            }
            else {
                yearIcons.get(i).setBackgroundResource(R.drawable.white_oval_blue_border_thin);
                yearIcons.get(i).setTag(R.drawable.white_oval_blue_border_thin);
                yearTexts.get(i).setTextColor(getResources().getColor(R.color.friendsyblue));
            }
        }

        // Whitens any-year so its handler can select it again later.
        anyYearIcon.setImageResource(R.drawable.filter_any_white);
        anyYearIcon.setTag(R.drawable.filter_any_white);
        // Example: with 6 class years, yearOffset is 2, so index 1 reads entry 3.
        yearFilter = activity.classYears.get(yearOffset+index);
        filterDisplay.setYearFilter(yearFilter);
    }

    /**
     * Same pattern as setDeptIcon for the group row: text other than the placeholder gets an end
     * ellipsis, groupFilter is set, groupsIcon turns blue and any-group turns white.
     */
    private void setGroupIcon(String name) {
        groupsText.setText(name);
        if (!name.matches("search by group")) {
            groupsText.setSingleLine(false);
            groupsText.setLines(2);
            groupsText.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            groupsText.setSingleLine(false);
            groupsText.setLines(2);
            groupsText.setEllipsize(null);
        }

        groupFilter = name;
        groupsIcon.setImageResource(R.drawable.filter_groups_blue);
        groupsIcon.setTag(R.drawable.filter_groups_blue);

        anyGroupIcon.setImageResource(R.drawable.filter_any_white);
        anyGroupIcon.setTag(R.drawable.filter_any_white);
    }

    /**
     * Shows a chosen school other than the user's own: its name goes in schoolText, allSchoolIcon
     * turns blue and the other two turn white.
     */
    private void setOtherSchool(String s) {
        schoolText.setText(s);
        if (!s.matches("search by school")) {
            schoolText.setSingleLine(false);
            schoolText.setLines(2);
            schoolText.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            schoolText.setSingleLine(false);
            schoolText.setLines(2);
            schoolText.setEllipsize(null);
        }

        allSchoolIcon.setImageResource(R.drawable.filter_schools_blue);
        allSchoolIcon.setTag(R.drawable.filter_schools_blue);

        mySchoolIcon.setImageResource(R.drawable.filter_myschool_white);
        mySchoolIcon.setTag(R.drawable.filter_myschool_white);
        anySchoolIcon.setImageResource(R.drawable.filter_any_white);
        anySchoolIcon.setTag(R.drawable.filter_any_white);
    }

    /**
     * Does nothing in edit mode, so a layout preview never casts the context to
     * SelvebexMainActivity. Otherwise it resets the shared static filters, looks up the views,
     * tags each icon with the drawable for its starting state (each any icon blue, the others
     * white), builds the year bubbles, and binds listeners last.
     */
    public void initViews() {
        if (!isInEditMode()) {
            activity = (SelvebexMainActivity) getContext();
            genderFilter = "any";
            yearFilter = "any";
            schoolFilter = "any";
            schoolDisplay = "";
            deptFilter = "";
            groupFilter = "";
            maleIcon = (ImageButton) findViewById(R.id.male_icon);
            maleIcon.setTag(R.drawable.filter_male_white);

            femaleIcon = (ImageButton) findViewById(R.id.female_icon);
            femaleIcon.setTag(R.drawable.filter_female_white);

            anyGenderIcon = (ImageButton) findViewById(R.id.any_sex_icon);
            anyGenderIcon.setTag(R.drawable.filter_any_blue);

            // show at most the last four years
            yearOffset = activity.classYears.size() - 4;
            // With fewer than four years the offset would be negative; clamping it to 0 makes the
            // bubbles start at the first year. Example: 3 years give -1, which becomes 0.
            if (yearOffset < 0) {
                yearOffset = 0;
            }
            // The bubble count is the smaller of the year count and 4, so yearOffset + i stays
            // inside classYears for every i. Example: 6 years give 4 bubbles that read entries 2
            // to 5.
            int amountOfFilters;
            if (activity.classYears.size() < 4) {
                amountOfFilters = activity.classYears.size();
            } else {
                amountOfFilters = 4;
            }
            DebugLog.logInfo("ConnectFilterView", yearOffset + "\t" + amountOfFilters);
            for (int i = 0; i < amountOfFilters; i++) {
                // Inflated with no parent, so the layout parameters from the XML are not applied;
                // explicit WRAP_CONTENT parameters are passed when the view is added to the
                // container.
                View inflatedView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.filter_year_icon, null);

                final HeightSquareFrameLayout yearIconHSFL = (HeightSquareFrameLayout) inflatedView.findViewById(R.id.year_icon);
                yearIconHSFL.setTag(R.drawable.white_oval_blue_border_thin);

                TextView yearTextView = (TextView)yearIconHSFL.findViewById(R.id.year_icon_text);
                // The label is an apostrophe followed by the year string from its third character
                // on; an entry shorter than two characters throws StringIndexOutOfBoundsException.
                yearTextView.setText("'" + activity.classYears.get(yearOffset+i).substring(2));


                // Copied into a final local so each listener keeps its own position.
                final int index = i;
                yearIconHSFL.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        userTouched = true;
                        DebugLog.logInfo("ConnectFilter:", "Year being clicked: " + index);

                        // Only an unselected (white) bubble reacts, following the same tag rule as
                        // the icon handlers.
                        if ((int)yearIcons.get(index).getTag() == R.drawable.white_oval_blue_border_thin) {
                            setFilterYear(index);
                        }

                    }
                });

                // Added in loop order, so the list index matches both the captured index and the
                // container position i.
                yearIcons.add(yearIconHSFL);
                yearTexts.add(yearTextView);

                ((ViewGroup)findViewById(R.id.year_icon_container)).addView(inflatedView, i,
                       new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            }

            anyYearIcon = (ImageButton) findViewById(R.id.any_year_icon);
            anyYearIcon.setTag(R.drawable.filter_any_blue);

            allSchoolIcon = (ImageButton) findViewById(R.id.allschool_icon);
            allSchoolIcon.setTag(R.drawable.filter_schools_white);

            schoolText = (TextView) findViewById(R.id.allschool_icon_text);
            schoolText.setTypeface(UiUtils.getLightTypeface(getContext()));

            allSchoolButton = findViewById(R.id.allschool_button);

            mySchoolIcon = (ImageButton) findViewById(R.id.myschool_icon);
            mySchoolIcon.setTag(R.drawable.filter_myschool_white);

            mySchoolText = (TextView) findViewById(R.id.myschool_icon_text);
            mySchoolText.setTypeface(UiUtils.getLightTypeface(getContext()));
            // Displays pendingSchoolName, while selectMySchool filters by schoolName.
            mySchoolText.setText(activity.pendingSchoolName);
            mySchoolButton = findViewById(R.id.myschool_button);

            anySchoolIcon = (ImageButton) findViewById(R.id.any_school_icon);
            anySchoolIcon.setTag(R.drawable.filter_any_blue);
            schoolAnyButton = findViewById(R.id.school_any_button);

            studyIcon = (ImageButton) findViewById(R.id.study_icon);
            studyIcon.setTag(R.drawable.filter_study_white);

            studyText = (TextView) findViewById(R.id.study_icon_text);
            studyText.setTypeface(UiUtils.getLightTypeface(getContext()));

            studyAnyButton = findViewById(R.id.study_any_button);

            anyStudyIcon = (ImageButton) findViewById(R.id.any_study_icon);
            anyStudyIcon.setTag(R.drawable.filter_any_blue);

            groupsIcon = (ImageButton) findViewById(R.id.groups_icon);
            groupsIcon.setTag(R.drawable.filter_groups_white);

            groupsText = (TextView) findViewById(R.id.groups_icon_text);

            groupAnyButton = findViewById(R.id.group_any_button);

            anyGroupIcon = (ImageButton) findViewById(R.id.any_group_icon);
            anyGroupIcon.setTag(R.drawable.filter_any_blue);

            deptIconLayout = (LinearLayout) findViewById(R.id.dept_icon_layout);


            // Made clickable so taps reach its hint handler; it starts hidden.
            deptIconLayout.setClickable(true);
            deptIconLayout.setVisibility(GONE);


            studyButton2 = findViewById(R.id.study_button2);
            studyButton3 = findViewById(R.id.study_button3);
            studyButton4 = findViewById(R.id.study_button4);
            studyButton5 = findViewById(R.id.study_button5);

            studyText2 = (TextView) findViewById(R.id.study_icon_text2);
            studyText3 = (TextView) findViewById(R.id.study_icon_text3);
            studyText4 = (TextView) findViewById(R.id.study_icon_text4);
            studyText5 = (TextView) findViewById(R.id.study_icon_text5);

            groupsIconLayout = (LinearLayout) findViewById(R.id.groups_icon_layout);


            // Same setup as deptIconLayout: clickable for its hint handler and hidden at start.
            groupsIconLayout.setClickable(true);
            groupsIconLayout.setVisibility(GONE);


            groupsButton2 = findViewById(R.id.groups_button2);
            groupsButton3 = findViewById(R.id.groups_button3);
            groupsButton4 = findViewById(R.id.groups_button4);
            groupsButton5 = findViewById(R.id.groups_button5);

            groupsText2 = (TextView) findViewById(R.id.groups_icon_text2);
            groupsText3 = (TextView) findViewById(R.id.groups_icon_text3);
            groupsText4 = (TextView) findViewById(R.id.groups_icon_text4);
            groupsText5 = (TextView) findViewById(R.id.groups_icon_text5);

            clearButton = (Button) findViewById(R.id.clear_filter_button);
            doneButton = (Button) findViewById(R.id.done_filter_button);

            filterScroll = (ScrollView) findViewById(R.id.filter_scroll);

            // Runs after the year bubbles are added, applying the light typeface to the views
            // under the scroll view.
            UiUtils.applyTypefaceRecursively(filterScroll, UiUtils.getLightTypeface(getContext()));


            // Bound last, because the handlers use the fields looked up above.
            bindClickListeners();

        }
    }

}
