/*
 * A search-and-pick panel for departments, groups or schools, chosen by the mode that setMode sets
 * (0, 1 or 2). Each edit that leaves the search field non-empty sends a server search for the
 * current mode. The name list in the reply replaces the rows of the adapter behind the list view.
 * A tap on a row reports the chosen name, plus the matching short name for schools, to the
 * SearchSelectionCallback. The cancel button or a tap on the chooser layout reports a cancel
 * instead, and a shared request counter lets only the newest search update the list.
 */
package net.selvebex.selvebex.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.R;
import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.auxiliary.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseDeptGroupSchool extends FrameLayout {

    /**
     * Holds the names shown in the list. Every successful search clears and refills it, and the
     * item click reads the chosen name back from it by position. It is created in initViews, so it
     * stays null in edit mode.
     */
    public ArrayAdapter<String> adapter;
    // 0 = departments, 1 = groups, 2 = schools
    private int searchMode;
    /**
     * Receives selections and cancels. Every call site checks it for null, so without a callback,
     * taps and dismiss do nothing.
     */
    private SearchSelectionCallback callback;
    private EditText searchField;
    private ListView entriesList;
    private Context context;
    private SelvebexMainActivity activity;
    private String token;
    private String userId;
    private final String logTag = "ChooseDeptGroup";
    /**
     * Short names from the last school search, in the same order as the school names. The item
     * click reads them by row position. Only the school search fills this field; setMode clears it.
     */
    private JSONArray schoolNamesJSON;
    /**
     * Short name sent along with a selection. Only a row tap sets it, from schoolNamesJSON, so
     * outside school mode it stays at the null that setMode leaves.
     */
    private String selectedShortName;
    /**
     * Generation counter for searches. Each search takes the incremented value, and its reply is
     * dropped unless the counter still holds that value; setMode also increments it. Example:
     * typing "ab" and then "abc" sends requests 7 and 8, and if the reply to 7 arrives last it is
     * ignored because the counter is 8.
     */
    private int searchRequestId;


    /**
     * The layout is inflated even in edit mode, so the layout editor can show it. initViews is
     * skipped there because it casts the context to SelvebexMainActivity and calls into it.
     */
    public ChooseDeptGroupSchool(Context context, AttributeSet attrs)  {
        super(context, attrs);
        this.context = context;
        inflateLayout();
        if(!isInEditMode()) {
            initViews();
        }
    }

    /**
     * Reports a cancel to the callback with the search field as the host view, the same as the
     * cancel button; does nothing without a callback.
     */
    public void dismiss() {
        if(callback != null) {
            callback.onCancel(searchField);
        }
    }

    /**
     * Switches the panel to mode 0, 1 or 2 and resets it. Bumping the counter drops replies still
     * pending for the old mode. Clearing the short names keeps school data out of a later
     * department or group pick. A value outside 0 to 2 keeps the old title and shows the groups
     * icon, since only 2 hides the icon and only 0 picks the department icon.
     */
    public void setMode(int mode)
    {
        searchMode = mode;
        searchRequestId++;
        schoolNamesJSON = null;
        selectedShortName = null;

        UiUtils.showSoftInput(activity, searchField);

        ImageView icon = (ImageView) findViewById(R.id.icon);
        if (searchMode == 2) {
            icon.setVisibility(GONE);
        }
        else {
            icon.setVisibility(VISIBLE);
            icon.setImageResource(searchMode == 0 ? R.drawable.department_icon_web : R.drawable.groups_icon_web);
        }

        TextView textView = (TextView) findViewById(R.id.chooser_title);
        switch (searchMode)
        {
            case 0:
                textView.setText("Find a Department");
                break;
            case 1:
                textView.setText("Find a Group");
                break;
            case 2:
                textView.setText("Find a School");
                break;
        }

        // Emptying the field fires the text watcher, but at zero length it sends no search, so the
        // list is cleared here instead.
        searchField.setText("");
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    public void setCallback(SearchSelectionCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Setting text runs the text watcher, so non-empty text starts a search in the current mode
     * right away.
     */
    public void setText(String s) {
        searchField.setText(s);
    }
    ///////////////////////  Private Methods  ///////////////////////

    private void search(String searchString) {
        // Sends one server search for the current mode. With no network it only shows a toast and
        // the list keeps its old rows. Strings that UiUtils.isValidString rejects are dropped
        // without a request.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "No Internet Connection.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!UiUtils.isValidString(searchString))
            return;

        // The pre-increment makes this request the newest, so replies to every earlier request, in
        // any mode, fail the id check in their callbacks.
        final int requestId = ++searchRequestId;
        switch (searchMode) {
            case 0: {
                DebugLog.logInfo(logTag, "dept search");
                // The token and user id are read from the activity on each call, not from the
                // token and userId fields stored in initViews.
                SelvebexServerCalls.departments_search(activity.getAuthToken(), activity.getSessionUserId(), searchString, new JsonCallback() {
                    @Override
                    public void onResponse(JSONObject jsonObject, int statusCode, String... headers) {
                        // A reply for an older request returns here, so it cannot overwrite newer
                        // results.
                        if (requestId != searchRequestId) return;
                        // A 400 shows the server's message and empties the list; if the body has
                        // no message string, a generic toast is shown instead. Status codes other
                        // than 400 and 200 change nothing.
                        if(statusCode == 400) {
                            try {
                                DebugLog.logInfo(logTag, "400 code for departments");
                                UiUtils.showToast(jsonObject.getString("message"), activity);
                                adapter.clear();
                            } catch (Exception e) {
                                UiUtils.showToast("An error occurred retrieving your search.", activity);
                                DebugLog.logInfo(logTag, "no results for search");
                            }
                        }
                        else if(statusCode == 200) {
                            try {
                                // The department_names array replaces the rows in order. A missing
                                // array or a non-string entry ends in the generic error toast.
                                JSONArray results = jsonObject.getJSONArray("department_names");

                                adapter.clear();
                                for(int j = 0; j < results.length(); j++) {
                                    adapter.add(results.getString(j));
                                }
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                UiUtils.showToast("An error occurred retrieving your search.", activity);
                                DebugLog.logInfo(logTag, "error getting schools in groups search");
                            }
                        }
                    }
                });
                break;
            }
            case 1: {
                DebugLog.logInfo(logTag, "group search");
                // Same flow as the department search, but it reads group_names from a 200 reply.
                SelvebexServerCalls.searchGroups(activity.getAuthToken(), activity.getSessionUserId(), searchString, new JsonCallback() {
                    @Override
                    public void onResponse(JSONObject jsonObject, int statusCode, String... headers) {
                        if (requestId != searchRequestId) return;
                        if(statusCode == 400) {
                            try {
                                UiUtils.showToast(jsonObject.getString("message"), activity);
                                adapter.clear();
                            } catch (Exception e) {
                                UiUtils.showToast("An error occurred retrieving your search.", activity);
                                DebugLog.logInfo(logTag, "no results for search");
                            }
                        }
                        else if(statusCode == 200) {
                            try {
                                JSONArray results = jsonObject.getJSONArray("group_names");
                                adapter.clear();
                                for(int j = 0; j < results.length(); j++) {
                                    adapter.add(results.getString(j));
                                }
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                UiUtils.showToast("An error occurred retrieving your search.", activity);
                                DebugLog.logInfo(logTag, "error getting groups search");
                            }
                        }
                    }
                });
                break;
            }
            case 2: {
                DebugLog.logInfo(logTag, "school search");
                // Same flow again, but a 200 reply carries two arrays: school_names for the rows
                // and short_school_names for the item click.
                SelvebexServerCalls.searchSchools(activity.getAuthToken(), activity.getSessionUserId(), searchString, new JsonCallback() {
                    @Override
                    public void onResponse(JSONObject jsonObject, int statusCode, String... headers) {
                        if (requestId != searchRequestId) return;
                        if(statusCode == 400) {
                            try {
                                UiUtils.showToast(jsonObject.getString("message"), activity);
                                adapter.clear();
                            } catch (Exception e) {
                                UiUtils.showToast("An error occurred retrieving your search.", activity);
                                DebugLog.logInfo(logTag, "no results for search");
                            }
                        }
                        else if (statusCode == 200) {
                            try {
                                JSONArray results = jsonObject.getJSONArray("school_names");
                                // Stored before the rows are rebuilt. The item click pairs row n
                                // with entry n of this array, so both arrays must come in the same
                                // order and length.
                                schoolNamesJSON = jsonObject.getJSONArray("short_school_names");

                                adapter.clear();
                                for(int j = 0; j < results.length(); j++){
                                    DebugLog.logInfo("Print names", results.getString(j));
                                    adapter.add(results.getString(j));
                                }
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                UiUtils.showToast("An error occurred retrieving your search.", activity);
                                DebugLog.logInfo(logTag, "error getting groups search");
                            }
                        }
                    }
                });
                break;
            }
        }
    }

    private void inflateLayout() {
        // Inflates the chooser layout and attaches it as this view's child, so the findViewById
        // calls in initViews and setMode can find its views.
        inflate(context, R.layout.dept_group_school_chooser, this);
    }

    /**
     * Looks up the views and wires the listeners once, at construction. searchMode still holds its
     * default 0 here, so the title and icon start as the department ones until setMode is called.
     */
    private void initViews() {
        // The context must be a SelvebexMainActivity, or this cast throws ClassCastException.
        activity = (SelvebexMainActivity)context;
        token = activity.getAuthToken();
        userId = activity.getSessionUserId();

        TextView textView = (TextView) findViewById(R.id.chooser_title);
        switch (searchMode)
        {
            case 0:
                textView.setText("Find a Department");
                break;
            case 1:
                textView.setText("Find a Group");
                break;
            case 2:
                textView.setText("Find a School");
                break;

        }
        textView.setTypeface(UiUtils.getLightTypeface(context.getApplicationContext()));

        ImageView icon = (ImageView) findViewById(R.id.icon);
        if (searchMode == 2) {
            icon.setVisibility(GONE);
        }
        else {
            icon.setVisibility(VISIBLE);
            icon.setImageResource(searchMode == 0 ? R.drawable.department_icon_web : R.drawable.groups_icon_web);
        }

        searchField = (EditText) findViewById(R.id.search_field);
        // Only afterTextChanged acts. Every edit that leaves text in the field sends a new request
        // at once, with no delay between keystrokes, and the request counter keeps only the last
        // reply.
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field sends no search and leaves the current rows in place.
                if(s.length() > 0) {
                    search(s.toString());
                }
            }
        });
        searchField.setTypeface(UiUtils.getLightTypeface(context.getApplicationContext()));

        // A tap on the chooser layout counts as a cancel, the same as the cancel button.
        FrameLayout chooserLayout = (FrameLayout) findViewById(R.id.chooser_layout);
        chooserLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null) {
                    callback.onCancel(searchField);
                }
            }
        });

        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null) {
                    callback.onCancel(searchField);
                }
            }
        });
        cancelButton.setTypeface(UiUtils.getLightTypeface(context.getApplicationContext()));

        entriesList = (ListView) findViewById(R.id.entries_list);
        entriesList.setDividerHeight(0);
        // Built on the activity; search replies change only this adapter, and the list reads its
        // rows from it.
        adapter = new SearchResultAdapter(activity);
        entriesList.setAdapter(adapter);

        entriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name comes from the adapter at the tapped position, which follows the row
                // order of the last successful reply.
                String selection = adapter.getItem(position);

                try {

                        // Only a school search fills schoolNamesJSON, so in the other modes the
                        // short name stays null as setMode left it. If the position lies past the
                        // end of the array, the JSONException is printed and the earlier short
                        // name value is kept.
                        if(schoolNamesJSON != null)
                            selectedShortName = schoolNamesJSON.getString(position);

                }catch (JSONException e)
                {
                    e.printStackTrace();
                }

                if(callback != null) {

                    // Both callback methods run for each tap, the short-name one first and then
                    // onSelect, so an implementation that acts in both sees every selection twice.
                    callback.onSelectWithShortName(searchMode, selection, selectedShortName, searchField);

                    callback.onSelect(searchMode, selection, searchField);
                }
            }
        });
    }


    ///////////////////////  Inner Classes  ///////////////////////

    public interface SearchSelectionCallback {
        /**
         * Implemented by the host to receive results. searchMode is 0, 1 or 2 from this panel and
         * 3 from ChooseLocation, and this panel passes its search field as the view argument.
         */
        public void onSelect(int searchMode, String selection, View hostView);
        public void onCancel(View hostLayout);
        public void onSelectWithShortName(int searchMode, String selection, String shortSchoolName, View hostView);
    }

    /**
     * Renders each name in the search result row layout with the light typeface.
     */
    private class SearchResultAdapter extends ArrayAdapter<String> {

        private Context context;

        public SearchResultAdapter(Context context) {
            super(context, R.layout.dept_group_search_result, R.id.search_result_value);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row shows
            // the name at its own position.
            String entry = getItem(position);
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.dept_group_search_result, parent, false);

            TextView textView = (TextView) rowView.findViewById(R.id.search_result_value);
            textView.setText(entry);
            textView.setTypeface(UiUtils.getLightTypeface(context.getApplicationContext()));
            return rowView;
        }
    }
}
