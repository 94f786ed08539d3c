/*
 * Shows and edits a user's search filters (gender, class year, distance radius and one optional
 * tag) and saves them to the server through SelvebexServerCalls. Every preference value lives in
 * fields of the hosting SelvebexMainActivity, so this fragment reads and writes that shared state
 * instead of keeping its own copy. onCreateView binds the fixed views. onActivityCreated then
 * starts loadPreferences, whose callback copies the server values into the activity, marks the
 * matching controls and only then builds the year buttons, tag views and remaining listeners. User
 * edits set hasUnsavedChanges, and savePreferences sends a request only when that flag is set;
 * otherwise it just closes the screen. Each toggle button's view tag holds its current border
 * drawable id, which acts as its selected or unselected flag.
 */
package net.selvebex.selvebex;

import android.app.Fragment;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.framework.SelvebexUser;
import net.selvebex.selvebex.ui.HeightSquareFrameLayout;
import net.selvebex.selvebex.ui.OverlayContainer;
import net.selvebex.selvebex.ui.TagLayout;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONObject;

public class SearchPreferencesFragment extends Fragment {

    private final int selvebexBlueRes;
    /**
     * Cast from getActivity() in onCreateView. It holds every preference value this screen reads
     * and writes, plus the auth token, user id and tag lists used to build the views.
     */
    private SelvebexMainActivity activity;
    /**
     * Assigned from inflate with attachToRoot true, which returns the OverlayContainer attach
     * point rather than the inflated layout itself; findViewById on it still reaches every
     * inflated child.
     */
    private View rootView;

    private FloatingActionButton saveFab;
    private Button saveButton;
    private SeekBar distanceSeekBar;

    /**
     * Assigned only in initTagViews, which runs inside the loadPreferences callback, so this stays
     * null until the first server response has been handled.
     */
    private Switch tagSwitch;

    private EditText distanceText;

    /**
     * Filled by buildYearButtons in display order, in step with yearTexts: entry i is the button
     * for classYears[yearOffset + i], and yearTexts[i] is its label.
     */
    private List<HeightSquareFrameLayout> yearButtons = new ArrayList<>();
    private List<TextView> yearTexts = new ArrayList<>();
    /**
     * Offset into activity.classYears of the first year shown; buildYearButtons sets it to 0
     * before filling the lists.
     */
    private int yearOffset;
    /**
     * The extra "any" cell that buildYearButtons appends after the year buttons; selecting it
     * stores "any" as the year preference.
     */
    private HeightSquareFrameLayout anyYearLayout;
    private TextView anyYearText;

    private TextView milesText;
    private HeightSquareFrameLayout maleButton;
    private HeightSquareFrameLayout femaleButton;
    private HeightSquareFrameLayout anyButton;
    private TextView maleIconText;
    private TextView femaleIconText;
    private TextView anySexText;

    private Typeface typeface;

    /**
     * Four parallel tag categories (majors, interests, greek life, organizations), each with a tab
     * button, a TagLayout of choices, an underline shown under the active tab and a wrapping
     * layout hidden when the category is disabled.
     */
    private Button majorButton, interestsButton, greekLifeButton, groupsButton;
    private TagLayout majorTags, greekLifeTags, groupsTags, interestsTags;
    private View majorBlueLine, greekLifeBlueLine, groupsBlueLine, interestsBlueLine;
    private RelativeLayout majorLayout, greekLifeLayout, groupsLayout, interestsLayout;

    private int defaultTagIndex = 0;
    /**
     * Passed to every setTagsLimit call; savePreferences only ever reads the first selected tag of
     * the active category.
     */
    private int tagsLimit = 1;
    /**
     * Wraps the whole tag section; shown or hidden together with the tag switch by
     * setTagSectionVisible.
     */
    private LinearLayout tagContainer;
    
    /**
     * Row for suggesting a new group to the server; selectOrganizations makes it visible and the
     * other tab selectors and the tag-switch-off path hide it.
     */
    private LinearLayout requestGroupLayout;
    private Button requestGroupButton;
    private EditText requestGroupEditText;

    /**
     * Set true by every user edit listener. Cleared once a save request has been sent, and at the
     * end of initTagViews to drop changes caused by restoring the saved state. savePreferences
     * sends a request only while it is true.
     */
    private Boolean hasUnsavedChanges = false;
    private final int darkTextColorRes;

    /**
     * Android re-creates fragments through this public no-argument constructor, so it only fills
     * the two final color resource ids.
     */
    public SearchPreferencesFragment() {
        selvebexBlueRes = R.color.friendsyblue;
        darkTextColorRes = R.color.black90percent;
    }

    /**
     * Wires the gender buttons and the "any" year cell, syncs the seek bar and distance label with
     * activity.searchRadius, then installs the seek bar listener. Runs from the loadPreferences
     * callback after buildYearButtons (anyYearLayout must exist) and again from
     * setTagSectionVisible(true); each run replaces the earlier listeners, since
     * setOnClickListener keeps only one.
     */
    private void setupClickListeners() {
        maleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any tap counts as an edit, even on the already selected button.
                hasUnsavedChanges = true;
                // The tag holds the drawable id last applied to the button. A gray border means
                // unselected, so tapping the selected button changes nothing; the Integer is
                // unboxed for the comparison.
                if (((Integer) maleButton.getTag()) == R.drawable.white_oval_gray_border_thin) {
                    selectMaleGender();
                }
            }
        });
        femaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasUnsavedChanges = true;
                if (((Integer) femaleButton.getTag()) == R.drawable.white_oval_gray_border_thin) {
                    selectFemaleGender();
                }
            }
        });
        anyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasUnsavedChanges = true;
                if (((Integer) anyButton.getTag()) == R.drawable.white_oval_gray_border_thin) {
                    selectAnyGender();
                }
            }
        });
        // Replaces the listener buildYearButtons set on the same cell, with the same behaviour.
        anyYearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasUnsavedChanges = true;
                if (((Integer) anyYearLayout.getTag()) == R.drawable.white_oval_gray_border_thin) {
                    selectAnyYear();
                }
            }
        });

        DebugLog.logInfo("SearchPreferencesFragment", "setup distance");
        try {
            // The literal string "null" is treated like MY_SCHOOL. If searchRadius is a Java null
            // (loadPreferences stores that for a JSON null), equals throws, the empty catch
            // swallows it, and the seek bar and label keep their previous state.
            if (activity.searchRadius.equals("MY_SCHOOL") || activity.searchRadius.equals("null")) {
                distanceSeekBar.setProgress(0);
                distanceText.setTextColor(activity.getResources().getColor(R.color.friendsyblue));
                // The school name replaces the number, so the miles suffix is hidden.
                distanceText.setText(activity.pendingSchoolName);
                milesText.setVisibility(View.GONE);
            } else if (activity.searchRadius.equals("any")) {
                // 101 is the same "any" value the listener below maps back to the string "any".
                distanceSeekBar.setProgress(101);
                distanceText.setTextColor(activity.getResources().getColor(R.color.friendsyblue));
                distanceText.setText(activity.searchRadius);
                milesText.setVisibility(View.VISIBLE);
                // A radius other than the own school turns the tag filter off. If the switch was
                // on, setChecked(false) fires its listener, which also marks the screen unsaved
                // and hides the tag section.
                activity.tagFilterEnabled = false;
                tagSwitch.setChecked(false);
            } else if (!activity.searchRadius.equals("any") && !activity.searchRadius.equals("MY_SCHOOL")) {
                // A numeric radius string such as "25" becomes progress 25. A non-numeric value
                // throws NumberFormatException and falls into the empty catch before any text is
                // changed.
                distanceSeekBar.setProgress(Integer.parseInt(activity.searchRadius));
                distanceText.setTextColor(activity.getResources().getColor(R.color.friendsyblue));
                distanceText.setText(activity.searchRadius);
                milesText.setVisibility(View.VISIBLE);
                activity.tagFilterEnabled = false;
                tagSwitch.setChecked(false);
            }
        } catch (Exception e) {
        }
        // Installed after the sync above, so the first run's setProgress calls do not reach it. On
        // later runs the previous listener is still attached, so a setProgress that changes the
        // value fires it.
        distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hasUnsavedChanges = true;
                // The radius is written first as the raw number and then replaced by "MY_SCHOOL"
                // or "any" for the two end values. Example: progress 37 leaves "37" with miles
                // shown, 0 becomes "MY_SCHOOL" with the school name, and 101 becomes "any".
                activity.searchRadius = Integer.toString(progress);
                // 0 stands for the user's own school, 101 for any distance
                if (Integer.parseInt(activity.searchRadius) == 0) {
                    distanceText.setText(activity.pendingSchoolName);
                    activity.searchRadius = "MY_SCHOOL";
                    milesText.setVisibility(View.GONE);
                } else if (Integer.parseInt(activity.searchRadius) == 101) {
                    distanceText.setText("any");
                    activity.searchRadius = "any";
                    milesText.setVisibility(View.VISIBLE);
                    // As in the sync above, any radius other than the own school turns the tag
                    // filter off; the switch listener then hides the tag section and marks the
                    // screen unsaved.
                    activity.tagFilterEnabled = false;
                    tagSwitch.setChecked(activity.tagFilterEnabled);
                } else {
                    distanceText.setTextColor(getResources().getColor(R.color.friendsyblue));
                    distanceText.setText(activity.searchRadius);
                    milesText.setVisibility(View.VISIBLE);
                    activity.tagFilterEnabled = false;
                    tagSwitch.setChecked(activity.tagFilterEnabled);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        DebugLog.logInfo("SearchPreferencesFragment", "end of onclicks");
    }

    /**
     * Both the floating save button and the plain save button route here.
     */
    public void onSaveClicked() {
        savePreferences();
    }

    /**
     * Loading waits until the view exists, because the response callback updates views bound in
     * onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        DebugLog.logInfo("SearchPreferencesFragment", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        loadPreferences();
        DebugLog.logInfo("SearchPreferencesFragment", "end of oncreateview");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Back saves first. savePreferences itself hides the screen when there are no changes or
        // after a 204 response, and this listener also hides it right away without waiting for the
        // server.
        View.OnClickListener backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePreferences();
                FragmentManagerHelper.hideSearchPreferences((SelvebexMainActivity) getActivity());
            }
        };
        // The layout is inflated into the overlay's attach point, and the overlay, not the
        // inflated layout, is returned as this fragment's view.
        OverlayContainer oContainer = new OverlayContainer(getActivity(), "Search Preferences", backClickListener);
        DebugLog.logInfo("SearchPreferencesFragment", "Search prefs fragment oncreateview");
        rootView = inflater.inflate(R.layout.search_preferences, oContainer.getAttachPoint(), true);
        activity = (SelvebexMainActivity) getActivity();

        typeface = UiUtils.getLightTypeface(activity.getApplicationContext());
        // Applied once to the freshly inflated tree. Views built later (year buttons, tags) get
        // the typeface set directly where needed.
        UiUtils.applyTypefaceRecursively(rootView, typeface);

        maleButton = (HeightSquareFrameLayout) rootView.findViewById(R.id.male_button);
        maleIconText = (TextView) rootView.findViewById(R.id.male_icon_text);
        femaleButton = (HeightSquareFrameLayout) rootView.findViewById(R.id.female_button);
        femaleIconText = (TextView) rootView.findViewById(R.id.female_icon_text);
        anyButton = (HeightSquareFrameLayout) rootView.findViewById(R.id.any_button);
        anySexText = (TextView) rootView.findViewById(R.id.any_sex_text);

        distanceSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar);
        distanceText = (EditText) rootView.findViewById(R.id.distance_text);
        distanceText.setTypeface(typeface);
        milesText = (TextView) rootView.findViewById(R.id.miles_text);
        milesText.setTypeface(typeface);

        saveFab = (FloatingActionButton) rootView.findViewById(R.id.save_and_go_fab);
        // Keeps the floating button drawn above its sibling views in the same parent.
        saveFab.bringToFront();
        saveFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });
        saveButton = (Button) rootView.findViewById(R.id.save_and_go);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveClicked();
            }
        });

        requestGroupLayout = (LinearLayout) rootView.findViewById(R.id.request_group_layout);
        requestGroupButton = (Button) rootView.findViewById(R.id.request_group_button);
        requestGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestNewGroup();
            }
        });
        // Hidden until the organizations tab is selected.
        requestGroupLayout.setVisibility(View.GONE);
        requestGroupEditText = (EditText) rootView.findViewById(R.id.request_group_edit_text);

        return oContainer;
    }

    /**
     * Sends a new group suggestion. It stops early with a toast when offline or when the trimmed
     * name is empty. The button is disabled while a request is pending and is re-enabled on every
     * response path.
     */
    private void requestNewGroup() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            UiUtils.showToast("No Internet Connection", activity);
            return;
        }
        // Disabled before validation, so the empty-name branch below must re-enable it before
        // returning.
        requestGroupButton.setEnabled(false);
        String newGroupName = requestGroupEditText.getText().toString().trim();
        if (newGroupName.equals("")) {
            UiUtils.showToast("Please enter a valid group", activity);
            requestGroupButton.setEnabled(true);
            return;
        }
        SelvebexServerCalls.requestOrganization(activity.authToken, activity.userId,
                newGroupName, new JsonCallback() {
                    @Override
                    public void onResponse(JSONObject jsonObject, int statusCode, String... args) {
                        // A 401 ends the session through activity.logout(); any other status
                        // counts as handled and clears the input.
                        if (statusCode == 401) {
                            Toast.makeText(activity, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                            activity.logout();
                        } else {
                            requestGroupEditText.setText("");
                            // Shows the server's "message" when there is one. If the key is
                            // missing, getString throws and a generic thank-you is shown instead.
                            try {
                                String message = jsonObject.getString("message");
                                UiUtils.showToast(message, activity);
                            } catch (Exception e) {
                                String thankyou = "Thank you for your suggestion!";
                                UiUtils.showToast(thankyou, activity);
                            }
                        }
                        requestGroupButton.setEnabled(true);
                    }
                });
    }

    /**
     * Fetches the stored preferences. On 200 it copies each field into the activity, turning JSON
     * nulls into Java nulls. Every status, 401 included, then falls through to mark the controls
     * from whatever the activity fields hold and to build the year buttons and tag views.
     */
    public void loadPreferences() {
        try {
            SelvebexServerCalls.getSearchPreferences(activity.authToken, activity.userId, new JsonCallback() {
                @Override
                public void onResponse(JSONObject jsonObject, int statusCode, String... args) {
                    if (statusCode == 401) {
                        Toast.makeText(activity, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                        activity.logout();
                    } else if (statusCode == 200) {
                        try {
                            DebugLog.logInfo("SearchPreferencesFragment", jsonObject.toString());
                            JSONObject search_preferences = jsonObject.getJSONObject("search_preferences");
                            if (search_preferences.isNull("sexual_preference")) {
                                activity.sexualPreference = null;
                            } else {
                                activity.sexualPreference = search_preferences.getString("sexual_preference");
                            }
                            if (search_preferences.isNull("year_preference")) {
                                activity.yearPreference = null;
                            } else {
                                activity.yearPreference = search_preferences.getString("year_preference");
                            }

                            if (search_preferences.isNull("radius")) {
                                activity.searchRadius = null;
                            } else {
                                activity.searchRadius = search_preferences.getString("radius");
                            }
                            if (search_preferences.isNull("tag_category")) {
                                activity.tagCategory = null;
                            } else {
                                activity.tagCategory = search_preferences.getString("tag_category");
                            }

                            if (search_preferences.isNull("tag_name")) {
                                activity.tagName = null;
                            } else {
                                activity.tagName = search_preferences.getString("tag_name");
                                // A saved tag means the tag filter will be restored as on, so the
                                // save button is shown now.
                                saveFab.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e) {
                            // A malformed body stops the copy part way; fields already copied keep
                            // their new values and the UI below is still built.
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            String message = jsonObject.getString("message");
                            UiUtils.showToast(message, activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Any meaningful value other than "Male" takes the female branch.
                    if (UiUtils.isMeaningfulString(activity.sexualPreference)) {
                        if (activity.sexualPreference.equals("Male")) {
                            selectMaleGender();
                        } else {
                            selectFemaleGender();
                        }
                    } else {
                        selectAnyGender();
                    }
                    // Must run before the year matching below, because selectYear and
                    // selectAnyYear read the lists and the "any" cell that it fills.
                    buildYearButtons();
                    boolean wasSelected = false;
                    if (UiUtils.isMeaningfulString(activity.yearPreference)) {
                        // i - yearOffset turns a classYears index into a button index. A
                        // preference with no match falls back to "any".
                        for (int i = yearOffset; i < yearOffset + yearButtons.size(); i++) {
                            if (activity.yearPreference.equals(activity.classYears.get(i))) {
                                wasSelected = true;
                                selectYear(i - yearOffset);
                                break;
                            }
                        }
                        if (!wasSelected) {
                            selectAnyYear();
                        }
                    } else {
                        selectAnyYear();
                    }

                    // initTagViews has to run before setupClickListeners, which calls
                    // tagSwitch.setChecked and so needs tagSwitch bound.
                    initTagViews();
                    setupClickListeners();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With unsaved changes, resolves the tag filter to a single tag name and sends all
     * preferences; without changes, just hides the screen. The server is sent tagName only, not
     * tagCategory.
     */
    public void savePreferences() {
        DebugLog.logInfo("SearchPreferencesFragment", "saveSearchPreferences saving? " + hasUnsavedChanges);
        if (hasUnsavedChanges) {

            // With the switch on, the first selected tag of the active category becomes tagName.
            // Example: category "interests" with selected tags ["Chess"] gives tagName "Chess". An
            // empty selection or an unknown category clears both values.
            if (tagSwitch.isChecked()) {
                if (activity.tagCategory.equals("majors")) {
                    if (majorTags.selectedTags.isEmpty()) {
                        activity.tagCategory = null;
                        activity.tagName = null;
                    } else {
                        activity.tagName = majorTags.selectedTags.get(0);
                    }
                } else if (activity.tagCategory.equals("interests")) {
                    if (interestsTags.selectedTags.isEmpty()) {
                        activity.tagCategory = null;
                        activity.tagName = null;
                    } else {
                        activity.tagName = interestsTags.selectedTags.get(0);
                    }
                } else if (activity.tagCategory.equals("organizations")) {
                    if (groupsTags.selectedTags.isEmpty()) {
                        activity.tagCategory = null;
                        activity.tagName = null;
                    } else {
                        activity.tagName = groupsTags.selectedTags.get(0);
                    }
                } else if (activity.tagCategory.equals("greek_life")) {
                    if (greekLifeTags.selectedTags.isEmpty()) {
                        activity.tagCategory = null;
                        activity.tagName = null;
                    } else {
                        activity.tagName = greekLifeTags.selectedTags.get(0);
                    }
                } else {
                    activity.tagCategory = null;
                    activity.tagName = null;
                }
            } else {
                activity.tagCategory = null;
                activity.tagName = null;
            }

            // Sends the current activity values. A 204 counts as success: the tabs are refreshed
            // and the screen is closed. Any other status shows the server's message, or a generic
            // failure text when the body has none.
            SelvebexServerCalls.setSearchPreferences(
                    activity.authToken, activity.userId, activity.sexualPreference,
                    activity.yearPreference, activity.searchRadius, activity.tagName,
                    new JsonCallback() {
                        @Override
                        public void onResponse(JSONObject jsonObject, int statusCode, String... args) {
                            if (statusCode == 401) {
                                Toast.makeText(activity, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                                activity.logout();
                            } else if (statusCode == 204) {
                                DebugLog.logInfo("SearchPreferencesFragment", "Changed Search Preferences");
                                UiUtils.showToast("Search Preferences saved.", activity);
                                activity.tabsViewPager.refresh();
                                FragmentManagerHelper.hideSearchPreferences(activity);
                            } else {
                                try {
                                    String message = jsonObject.getString("message");
                                    DebugLog.logInfo("SearchPreferencesFragment", message);
                                    UiUtils.showToast(message, activity);
                                } catch (Exception e) {
                                    UiUtils.showToast("Search Preferences could not be saved.", activity);
                                }
                            }
                        }
                    }
            );
            // Cleared as soon as the request is sent, before any response arrives.
            hasUnsavedChanges = false;
        } else {
            // Nothing changed, so the screen closes without a server call.
            FragmentManagerHelper.hideSearchPreferences(activity);
        }
    }

    /**
     * Highlights the male button in blue, grays the female and "any" buttons and stores "Male".
     * The three gender selectors each leave exactly one of the three buttons tagged with the blue
     * border.
     */
    private void selectMaleGender() {
        Drawable maleIcon = getResources().getDrawable(R.drawable.male_blue_icon);
        // SRC_ATOP tints the icon's visible pixels with the given color, so one icon drawable
        // serves both the selected and the unselected look.
        maleIcon.setColorFilter(getResources().getColor(R.color.friendsyblue), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) rootView.findViewById(R.id.male_icon)).setImageDrawable(maleIcon);
        maleIconText.setTextColor(getResources().getColor(R.color.friendsyblue));
        maleButton.setBackgroundResource(R.drawable.white_oval_blue_border_thin);
        maleButton.setTag(R.drawable.white_oval_blue_border_thin);
        activity.sexualPreference = "Male";

        Drawable femaleIcon = getResources().getDrawable(R.drawable.female_blue_icon);
        femaleIcon.setColorFilter(getResources().getColor(R.color.selvebex_darkGrey), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) rootView.findViewById(R.id.female_icon)).setImageDrawable(femaleIcon);
        femaleIconText.setTextColor(getResources().getColor(R.color.selvebex_darkGrey));
        femaleButton.setBackgroundResource(R.drawable.white_oval_gray_border_thin);
        femaleButton.setTag(R.drawable.white_oval_gray_border_thin);

        anyButton.setBackgroundResource(R.drawable.white_oval_gray_border_thin);
        anyButton.setTag(R.drawable.white_oval_gray_border_thin);
        anySexText.setTextColor(getResources().getColor(R.color.selvebex_darkGrey));
    }

    /**
     * Mirror of selectMaleGender: the female button turns blue, the other two turn gray, and
     * "Female" is stored.
     */
    private void selectFemaleGender() {
        Drawable femaleIcon = getResources().getDrawable(R.drawable.female_blue_icon);
        femaleIcon.setColorFilter(getResources().getColor(R.color.friendsyblue), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) rootView.findViewById(R.id.female_icon)).setImageDrawable(femaleIcon);
        femaleIconText.setTextColor(getResources().getColor(R.color.friendsyblue));
        femaleButton.setBackgroundResource(R.drawable.white_oval_blue_border_thin);
        femaleButton.setTag(R.drawable.white_oval_blue_border_thin);
        activity.sexualPreference = "Female";

        Drawable maleIcon = getResources().getDrawable(R.drawable.male_blue_icon);
        maleIcon.setColorFilter(getResources().getColor(R.color.selvebex_darkGrey), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) rootView.findViewById(R.id.male_icon)).setImageDrawable(maleIcon);
        maleIconText.setTextColor(getResources().getColor(R.color.selvebex_darkGrey));
        maleButton.setBackgroundResource(R.drawable.white_oval_gray_border_thin);
        maleButton.setTag(R.drawable.white_oval_gray_border_thin);

        anyButton.setBackgroundResource(R.drawable.white_oval_gray_border_thin);
        anyButton.setTag(R.drawable.white_oval_gray_border_thin);
        anySexText.setTextColor(getResources().getColor(R.color.selvebex_darkGrey));
    }

    /**
     * Highlights "any", grays both gender icons and buttons, and stores the string "any" rather
     * than null.
     */
    private void selectAnyGender() {
        anyButton.setBackgroundResource(R.drawable.white_oval_blue_border_thin);
        anyButton.setTag(R.drawable.white_oval_blue_border_thin);
        anySexText.setTextColor(getResources().getColor(R.color.friendsyblue));
        activity.sexualPreference = "any";

        Drawable maleIcon = getResources().getDrawable(R.drawable.male_blue_icon);
        maleIcon.setColorFilter(getResources().getColor(R.color.selvebex_darkGrey), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) rootView.findViewById(R.id.male_icon)).setImageDrawable(maleIcon);
        maleIconText.setTextColor(getResources().getColor(R.color.selvebex_darkGrey));
        maleButton.setBackgroundResource(R.drawable.white_oval_gray_border_thin);
        maleButton.setTag(R.drawable.white_oval_gray_border_thin);

        Drawable femaleIcon = getResources().getDrawable(R.drawable.female_blue_icon);
        femaleIcon.setColorFilter(getResources().getColor(R.color.selvebex_darkGrey), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) rootView.findViewById(R.id.female_icon)).setImageDrawable(femaleIcon);
        femaleIconText.setTextColor(getResources().getColor(R.color.selvebex_darkGrey));
        femaleButton.setBackgroundResource(R.drawable.white_oval_gray_border_thin);
        femaleButton.setTag(R.drawable.white_oval_gray_border_thin);
    }

    /**
     * Adds one square cell per shown class year plus a trailing "any" cell, sized from the screen
     * width. Example: a width of 1080 px with 4 years gives min 4 and cellSize 1080 / 7 = 154 px;
     * with 8 years min is 5 and cellSize is 1080 / 8 = 135 px. With no years only the "any" cell
     * is built, at width / 3.
     */
    private void buildYearButtons() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int min;
        yearOffset = 0;
        // At most five years are shown, taken from classYears starting at yearOffset, which is
        // always 0 here.
        if (activity.classYears.size() < 5) {
            min = activity.classYears.size();
        } else {
            min = 5;
        }
        // leaves room for the "any" button and some spacing
        int cellSize = width / (min + 3);
        DebugLog.logInfo("SearchPreferencesFragment", yearOffset + "\t" + min);
        ViewGroup yearIconContainer = (ViewGroup) rootView.findViewById(R.id.year_icon_container);
        for (int i = 0; i < min; i++) {
            LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View yearView = inflater.inflate(R.layout.filter_year_icon, null);
            HeightSquareFrameLayout yearButton = (HeightSquareFrameLayout) yearView.findViewById(R.id.year_icon);
            // Every new cell starts unselected; the caller then selects the stored year or "any".
            yearButton.setTag(R.drawable.white_oval_gray_border_thin);
            yearButton.getLayoutParams().width = cellSize;
            yearButton.getLayoutParams().height = cellSize;
            TextView yearText = (TextView) yearButton.findViewById(R.id.year_icon_text);
            // The label is an apostrophe followed by the entry from its third character on; an
            // entry shorter than two characters makes substring throw.
            yearText.setText("'" + activity.classYears.get(yearOffset + i).substring(2));
            // Copied into a final local so each click listener keeps its own button index.
            final int yearIndex = i;
            yearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hasUnsavedChanges = true;
                    DebugLog.logInfo("SearchPreferences:", "Year being clicked: " + yearIndex);
                    // Looks the button up by index in yearButtons; as with the gender buttons,
                    // only an unselected cell reacts.
                    if (((Integer) yearButtons.get(yearIndex).getTag()) == R.drawable.white_oval_gray_border_thin)
                        selectYear(yearIndex);
                }
            });
            yearButtons.add(yearButton);
            yearTexts.add(yearText);
            // Inserted at position i, so the years keep the classYears order and the "any" cell
            // goes at position min, after them.
            yearIconContainer.addView(yearView, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View yearView = inflater.inflate(R.layout.filter_year_icon, null);
        anyYearLayout = (HeightSquareFrameLayout) yearView.findViewById(R.id.year_icon);
        anyYearLayout.setTag(R.drawable.white_oval_gray_border_thin);
        anyYearText = (TextView) anyYearLayout.findViewById(R.id.year_icon_text);
        anyYearText.setText("any");
        anyYearText.setTypeface(typeface);
        anyYearLayout.getLayoutParams().height = cellSize;
        anyYearLayout.getLayoutParams().width = cellSize;
        anyYearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasUnsavedChanges = true;
                DebugLog.logInfo("SearchPreferences:", "any year being clicked");
                if (((Integer) anyYearLayout.getTag()) == R.drawable.white_oval_gray_border_thin)
                    selectAnyYear();
            }
        });
        yearIconContainer.addView(yearView, min, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * index is a button index, not a classYears index. The chosen cell turns blue, every other
     * year cell and the "any" cell turn gray, and the full classYears entry is stored.
     */
    private void selectYear(int index) {
        DebugLog.logInfo("SearchPreferences:", "Year being set: " + index);
        for (int i = 0; i < yearButtons.size(); i++) {
            if (i == index) {
                yearButtons.get(i).setBackgroundResource(R.drawable.white_oval_blue_border_thin);
                yearButtons.get(i).setTag(R.drawable.white_oval_blue_border_thin);
                yearTexts.get(i).setTextColor(getResources().getColor(R.color.friendsyblue));
            } else {
                yearButtons.get(i).setBackgroundResource(R.drawable.white_oval_gray_border_thin);
                yearButtons.get(i).setTag(R.drawable.white_oval_gray_border_thin);
                yearTexts.get(i).setTextColor(getResources().getColor(R.color.selvebex_darkGrey));
            }
        }
        resetYearSelection();
        // The stored preference is the full classYears entry, not the shortened label.
        activity.yearPreference = activity.classYears.get(yearOffset + index);
    }

    /**
     * Clears only the "any" cell's highlight; year cells are handled by the caller.
     */
    private void resetYearSelection() {
        anyYearLayout.setBackgroundResource(R.drawable.white_oval_gray_border_thin);
        anyYearLayout.setTag(R.drawable.white_oval_gray_border_thin);
        anyYearText.setTextColor(getResources().getColor(R.color.selvebex_darkGrey));
    }

    /**
     * Highlights the "any" cell, grays all year cells and stores the string "any" as the year
     * preference.
     */
    private void selectAnyYear() {
        anyYearLayout.setBackgroundResource(R.drawable.white_oval_blue_border_thin);
        anyYearLayout.setTag(R.drawable.white_oval_blue_border_thin);
        anyYearText.setTextColor(getResources().getColor(R.color.friendsyblue));
        activity.yearPreference = "any";
        for (int i = 0; i < yearButtons.size(); i++) {
            yearButtons.get(i).setBackgroundResource(R.drawable.white_oval_gray_border_thin);
            yearButtons.get(i).setTag(R.drawable.white_oval_gray_border_thin);
            yearTexts.get(i).setTextColor(getResources().getColor(R.color.selvebex_darkGrey));
        }
    }

    /**
     * Binds the tag section views, fills each TagLayout from the activity's tag lists and wires
     * the tabs and switch. It then restores the saved category and tag, or turns the section off.
     * Runs once per load, from the loadPreferences callback.
     */
    private void initTagViews() {
        tagContainer = (LinearLayout) rootView.findViewById(R.id.tag_layout);
        majorButton = (Button) rootView.findViewById(R.id.major_button);
        majorTags = (TagLayout) rootView.findViewById(R.id.major_tags);
        interestsButton = (Button) rootView.findViewById(R.id.interests_button);
        interestsTags = (TagLayout) rootView.findViewById(R.id.interests_tags);
        greekLifeButton = (Button) rootView.findViewById(R.id.greek_life_button);
        greekLifeTags = (TagLayout) rootView.findViewById(R.id.greek_life_tags);
        groupsButton = (Button) rootView.findViewById(R.id.groups_button);
        groupsTags = (TagLayout) rootView.findViewById(R.id.groups_tags);

        majorBlueLine = rootView.findViewById(R.id.major_blue_line);
        greekLifeBlueLine = rootView.findViewById(R.id.greek_life_blue_line);
        interestsBlueLine = rootView.findViewById(R.id.interests_blue_line);
        groupsBlueLine = rootView.findViewById(R.id.groups_blue_line);

        majorLayout = (RelativeLayout) rootView.findViewById(R.id.major_layout);
        greekLifeLayout = (RelativeLayout) rootView.findViewById(R.id.greek_layout);
        groupsLayout = (RelativeLayout) rootView.findViewById(R.id.groups_layout);
        interestsLayout = (RelativeLayout) rootView.findViewById(R.id.interests_layout);
        tagSwitch = (Switch) rootView.findViewById(R.id.tag_switch);
        // Registered before the setChecked call below, so restoring the switch state fires it when
        // the value changes. That marks the screen unsaved, which the reset at the end of this
        // method undoes.
        tagSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                hasUnsavedChanges = true;
                setTagSectionVisible(b);
                // Only the activity flag is updated here; tagCategory and tagName are resolved
                // from the selections in savePreferences.
                activity.tagFilterEnabled = b;
            }
        });
        tagSwitch.setChecked(activity.tagFilterEnabled);

        majorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMajors();

            }
        });
        interestsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectInterests();

            }
        });
        greekLifeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectGreekLife();

            }
        });
        groupsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOrganizations();

            }
        });

        // Each TagLayout accepts touches and is filled from its activity tag list, with an empty
        // list passed as the second argument.
        majorTags.setTouchEnabled(true);
        majorTags.addTags(activity.majorSearchTags, new ArrayList<SelvebexUser.SelvebexTag>());
        majorTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when selectionChanged is set, and clears it afterwards so the same
                // change is not handled twice. It records this category as active and lets
                // updateTagLimits clear selections in the other categories.
                if (majorTags.selectionChanged) {
                    activity.tagCategory = "majors";
                    updateTagLimits();
                    hasUnsavedChanges = true;
                    majorTags.selectionChanged = false;
                }
            }
        });
        greekLifeTags.setTouchEnabled(true);
        greekLifeTags.addTags(activity.greekLifeSearchTags, new ArrayList<SelvebexUser.SelvebexTag>());
        greekLifeTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (greekLifeTags.selectionChanged) {
                    activity.tagCategory = "greek_life";
                    updateTagLimits();
                    hasUnsavedChanges = true;
                    greekLifeTags.selectionChanged = false;
                }
            }
        });
        groupsTags.setTouchEnabled(true);
        groupsTags.addTags(activity.organizationSearchTags, new ArrayList<SelvebexUser.SelvebexTag>());
        groupsTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupsTags.selectionChanged) {
                    activity.tagCategory = "organizations";
                    updateTagLimits();
                    hasUnsavedChanges = true;
                    groupsTags.selectionChanged = false;
                }
            }
        });
        interestsTags = (TagLayout) rootView.findViewById(R.id.interests_tags);
        interestsTags.setTouchEnabled(true);
        interestsTags.addTags(activity.interestSearchTags, new ArrayList<SelvebexUser.SelvebexTag>());
        interestsTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interestsTags.selectionChanged) {
                    activity.tagCategory = "interests";
                    updateTagLimits();
                    hasUnsavedChanges = true;
                    interestsTags.selectionChanged = false;
                }
            }
        });

        DebugLog.logInfo("SearchPreferencesFragment", "entering");
        // Greek life stays visible only when greekLifeEnabled is true. expandedTagsEnabled
        // controls both majors and groups.
        if (!activity.greekLifeEnabled) {
            greekLifeButton.setEnabled(false);
            greekLifeButton.setVisibility(View.GONE);
            greekLifeTags.setEnabled(false);
            greekLifeTags.setVisibility(View.GONE);
            greekLifeLayout.setVisibility(View.GONE);
        }
        // One flag controls both majors and groups: when off, both tabs, their tag layouts and
        // their wrappers are disabled and hidden.
        if (!activity.expandedTagsEnabled) {
            majorButton.setEnabled(false);
            majorButton.setVisibility(View.GONE);
            majorTags.setEnabled(false);
            majorTags.setVisibility(View.GONE);
            majorLayout.setVisibility(View.GONE);
            groupsButton.setEnabled(false);
            groupsButton.setVisibility(View.GONE);
            groupsTags.setEnabled(false);
            groupsTags.setVisibility(View.GONE);
            groupsLayout.setVisibility(View.GONE);
        }
        DebugLog.logInfo("SearchPreferencesFragment", " all success");
        // Both a category and a name are needed to restore the filter: the switch is turned on,
        // the category's tab is opened, and the tag whose text equals tagName is toggled on. If no
        // tag text matches, the tab opens with nothing selected.
        if (activity.tagCategory != null && activity.tagName != null) {
            setTagSectionVisible(true);
            tagSwitch.setChecked(true);
            activity.tagFilterEnabled = true;
            DebugLog.logInfo("SearchPreferencesFragment", "category " + activity.tagCategory);
            if (activity.tagCategory.equals("majors")) {
                selectMajors();
                for (TagLayout.SelvebexTagView tagView : majorTags.getSelvebexTags()) {
                    if (tagView.tagText.equals(activity.tagName)) {
                        majorTags.toggleTag(tagView);
                        break;
                    }
                }
            } else if (activity.tagCategory.equals("organizations")) {
                selectOrganizations();
                for (TagLayout.SelvebexTagView tagView : groupsTags.getSelvebexTags()) {
                    if (tagView.tagText.equals(activity.tagName)) {
                        groupsTags.toggleTag(tagView);
                        break;
                    }
                }
            } else if (activity.tagCategory.equals("greek_life")) {
                selectGreekLife();
                for (TagLayout.SelvebexTagView tagView : greekLifeTags.getSelvebexTags()) {
                    if (tagView.tagText.equals(activity.tagName)) {
                        greekLifeTags.toggleTag(tagView);
                        break;
                    }
                }
            } else if (activity.tagCategory.equals("interests")) {
                selectInterests();
                for (TagLayout.SelvebexTagView tagView : interestsTags.getSelvebexTags()) {
                    if (tagView.tagText.equals(activity.tagName)) {
                        interestsTags.toggleTag(tagView);
                        break;
                    }
                }
            }
        } else {
            // Without a complete saved tag, the switch is turned off and both values are cleared,
            // so savePreferences later sends no tag.
            tagSwitch.setChecked(false);
            tagContainer.setVisibility(View.GONE);
            activity.tagCategory = null;
            activity.tagName = null;
        }
        // Applies limits and category exclusivity to whatever selection the restore left.
        updateTagLimits();
        // Drops the unsaved flag raised by the programmatic setChecked and toggle calls above, so
        // merely opening the screen causes no save.
        hasUnsavedChanges = false;
    }

    /**
     * Shows or hides the tag section. Turning it on also forces the radius to "MY_SCHOOL" and
     * reruns setupClickListeners, so the seek bar moves to its school position, because the tag
     * filter and a distance radius are not kept together.
     */
    private void setTagSectionVisible(boolean b) {
        if (b) {
            saveFab.setVisibility(View.VISIBLE);
        } else {
            saveFab.setVisibility(View.GONE);
            requestGroupLayout.setVisibility(View.GONE);
        }
        // tagContainer is assigned at the start of initTagViews.
        if (tagContainer != null) {
            if (b) {
                tagContainer.setVisibility(View.VISIBLE);
                activity.searchRadius = "MY_SCHOOL";
                setupClickListeners();
                DebugLog.logInfo("SearchPreferencesFragment", "search category is not null: " + (activity.tagCategory != null));
                DebugLog.logInfo("SearchPreferencesFragment", "search category is: " + activity.tagCategory);
                // A stored category reopens its tab; any value other than the three checked names
                // opens majors.
                if (activity.tagCategory != null) {
                    if (activity.tagCategory.equals("interests")) {
                        selectInterests();
                    } else if (activity.tagCategory.equals("organizations")) {
                        selectOrganizations();
                    } else if (activity.tagCategory.equals("greek_life")) {
                        selectGreekLife();
                    } else {
                        selectMajors();
                    }
                } else {
                    // With no category and no tab already open, majors opens when expanded tags
                    // are enabled and interests otherwise. The majors tab is hidden while that
                    // flag is off.
                    if (majorTags.getVisibility() != View.VISIBLE && greekLifeTags.getVisibility() != View.VISIBLE
                            && interestsTags.getVisibility() != View.VISIBLE && groupsTags.getVisibility() != View.VISIBLE) {
                        if (activity.expandedTagsEnabled) {
                            selectMajors();
                        } else {
                            selectInterests();
                        }
                    }
                }

            } else {
                // Turning the section off hides every tag layout, so the next time it is turned on
                // the visibility checks in the select methods treat all tabs as closed.
                majorTags.setVisibility(View.GONE);
                groupsTags.setVisibility(View.GONE);
                greekLifeTags.setVisibility(View.GONE);
                interestsTags.setVisibility(View.GONE);
                tagContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When no category has a selection, all four get the limit. Otherwise only the active category
     * keeps its limit and the other three are cleared. Example: with tagCategory "organizations"
     * and a group selected, the majors, interests and greek life selections are cleared, so at
     * most one category carries a selection when saving.
     */
    private void updateTagLimits() {
        if (majorTags.selectedTags.isEmpty() && interestsTags.selectedTags.isEmpty() &&
                greekLifeTags.selectedTags.isEmpty() && groupsTags.selectedTags.isEmpty()) {
            majorTags.setTagsLimit(tagsLimit);
            interestsTags.setTagsLimit(tagsLimit);
            greekLifeTags.setTagsLimit(tagsLimit);
            groupsTags.setTagsLimit(tagsLimit);
        } else if (activity.tagCategory.equals("majors")) {
            majorTags.setTagsLimit(tagsLimit);
            interestsTags.clearSelection();
            greekLifeTags.clearSelection();
            groupsTags.clearSelection();
        } else if (activity.tagCategory.equals("interests")) {
            majorTags.clearSelection();
            interestsTags.setTagsLimit(tagsLimit);
            greekLifeTags.clearSelection();
            groupsTags.clearSelection();
        } else if (activity.tagCategory.equals("organizations")) {
            majorTags.clearSelection();
            interestsTags.clearSelection();
            greekLifeTags.clearSelection();
            groupsTags.setTagsLimit(tagsLimit);
        } else if (activity.tagCategory.equals("greek_life")) {
            majorTags.clearSelection();
            interestsTags.clearSelection();
            greekLifeTags.setTagsLimit(tagsLimit);
            groupsTags.clearSelection();
        }
    }

    /**
     * Acts only when the majors layout is hidden, so tapping the open tab does nothing. It colors
     * the tab blue and the others dark, shows only the majors underline, animates the tags in,
     * hides the other three layouts and records "majors".
     */
    private void selectMajors() {
        requestGroupLayout.setVisibility(View.GONE);
        if (majorTags.getVisibility() == View.GONE) {
            majorButton.setTextColor(getResources().getColor(R.color.friendsyblue));
            interestsButton.setTextColor(getResources().getColor(R.color.black90percent));
            groupsButton.setTextColor(getResources().getColor(R.color.black90percent));
            greekLifeButton.setTextColor(getResources().getColor(R.color.black90percent));
            majorBlueLine.setVisibility(View.VISIBLE);
            greekLifeBlueLine.setVisibility(View.GONE);
            groupsBlueLine.setVisibility(View.GONE);
            interestsBlueLine.setVisibility(View.GONE);

            UiUtils.showAnimated(majorTags);

            // hideTagLayout indices: 0 majors, 1 greek life, 2 groups, 3 interests; here
            // interests, greek life and groups are hidden.
            hideTagLayout(3);
            hideTagLayout(1);
            hideTagLayout(2);
            activity.tagCategory = "majors";
        }
    }

    /**
     * Same pattern as selectMajors for interests: hides majors, greek life and groups and records
     * "interests".
     */
    private void selectInterests() {
        requestGroupLayout.setVisibility(View.GONE);
        if (interestsTags.getVisibility() == View.GONE) {
            majorButton.setTextColor(getResources().getColor(R.color.black90percent));
            interestsButton.setTextColor(getResources().getColor(R.color.friendsyblue));
            groupsButton.setTextColor(getResources().getColor(R.color.black90percent));
            greekLifeButton.setTextColor(getResources().getColor(R.color.black90percent));

            majorBlueLine.setVisibility(View.GONE);
            greekLifeBlueLine.setVisibility(View.GONE);
            groupsBlueLine.setVisibility(View.GONE);
            interestsBlueLine.setVisibility(View.VISIBLE);

            UiUtils.showAnimated(interestsTags);
            hideTagLayout(0);
            hideTagLayout(1);
            hideTagLayout(2);
            activity.tagCategory = "interests";
        }
    }

    /**
     * Same pattern for organizations, and the only selector that shows the new-group request row.
     * It hides interests, greek life and majors.
     */
    private void selectOrganizations() {
        if (groupsTags.getVisibility() == View.GONE) {
            majorButton.setTextColor(getResources().getColor(R.color.black90percent));
            interestsButton.setTextColor(getResources().getColor(R.color.black90percent));
            groupsButton.setTextColor(getResources().getColor(R.color.friendsyblue));
            greekLifeButton.setTextColor(getResources().getColor(R.color.black90percent));


            majorBlueLine.setVisibility(View.GONE);
            greekLifeBlueLine.setVisibility(View.GONE);
            groupsBlueLine.setVisibility(View.VISIBLE);
            interestsBlueLine.setVisibility(View.GONE);


            UiUtils.showAnimated(groupsTags);
            hideTagLayout(3);
            hideTagLayout(1);
            hideTagLayout(0);
            requestGroupLayout.setVisibility(View.VISIBLE);
            activity.tagCategory = "organizations";
        }

    }

    /**
     * Same pattern for greek life: hides interests, majors and groups, hides the request row, and
     * records "greek_life".
     */
    private void selectGreekLife() {
        requestGroupLayout.setVisibility(View.GONE);
        if (greekLifeTags.getVisibility() == View.GONE) {
            majorButton.setTextColor(getResources().getColor(R.color.black90percent));
            interestsButton.setTextColor(getResources().getColor(R.color.black90percent));
            groupsButton.setTextColor(getResources().getColor(R.color.black90percent));
            greekLifeButton.setTextColor(getResources().getColor(R.color.friendsyblue));

            majorBlueLine.setVisibility(View.GONE);
            greekLifeBlueLine.setVisibility(View.VISIBLE);
            groupsBlueLine.setVisibility(View.GONE);
            interestsBlueLine.setVisibility(View.GONE);


            UiUtils.showAnimated(greekLifeTags);
            hideTagLayout(3);
            hideTagLayout(0);
            hideTagLayout(2);
            activity.tagCategory = "greek_life";
        }
    }

    /**
     * Maps 0 to majors, 1 to greek life, 2 to groups and 3 to interests, and sets that layout to
     * GONE; any other index leaves tagLayout null and nothing changes.
     */
    private void hideTagLayout(int index) {

        TagLayout tagLayout = null;
        switch (index) {
            case 0:
                tagLayout = majorTags;
                break;
            case 1:
                tagLayout = greekLifeTags;
                break;
            case 2:
                tagLayout = groupsTags;
                break;
            case 3:
                tagLayout = interestsTags;
                break;
            default:
                break;
        }

        if (tagLayout != null) {
            tagLayout.setVisibility(View.GONE);
        }

    }
}
