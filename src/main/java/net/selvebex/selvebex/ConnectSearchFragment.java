/*
 * Live user search in an overlay. Each edit of the search box cancels any request still in flight
 * and starts a new one with the full current text. Results from the server's
 * "users_search_results" array fill the SearchResultAdapter. A 400 or 404 shows the no-results
 * layout and a 401 logs out. Tapping a result opens that user's tab and closes the search, and the
 * SMS button opens contact selection. searchInFlight and searchTask are shared by the text watcher
 * and the response callback.
 */
package net.selvebex.selvebex;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import net.selvebex.selvebex.api.ApiRequest;
import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.framework.SearchResultUser;
import net.selvebex.selvebex.ui.CircleImageView;
import net.selvebex.selvebex.ui.OverlayContainer;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
* A user search screen Fragment subclass.
*/

public class ConnectSearchFragment extends Fragment {
    private SelvebexMainActivity activity;
    private Typeface typeface;
    /**
     * Created in onCreateView and cleared at the start of every response, whatever its status.
     */
    private SearchResultAdapter resultsAdapter;
    private final String logTag = "ConnectSearchFragment";
    private View progressView;
    private View noResultsView;
    private String accessToken;
    private String userId;

    // One search at a time
    private ApiRequest searchTask;
    private EditText searchBox;

    /**
     * Set to true just before a request is dispatched and back to false at the end of its
     * callback. afterTextChanged reads it to decide whether there is a request to cancel.
     */
    private boolean searchInFlight = false;

    /**
     * A null or empty prefix sends no request and hides both the spinner and the no-results
     * layout, but it does not clear the adapter, so earlier rows stay. Typing "jo" starts two
     * searches, and the second cancels the first if the first has not answered yet.
     */
    private void performSearch(String prefix) {
        if (prefix == null || prefix.length() == 0) {
            progressView.setVisibility(View.INVISIBLE);
            noResultsView.setVisibility(View.GONE);
        }
        else if (!NetworkUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "No Internet Connection.",
                    Toast.LENGTH_SHORT).show();
        } else {
            searchInFlight = true;
            progressView.setVisibility(View.VISIBLE);

            // Call the web service to get the search results
            DebugLog.logInfo(logTag,  "Search: getSearchResults called with prefix: "+prefix);
            searchTask = SelvebexServerCalls.user_search(accessToken, userId, prefix, new JsonCallback() {
                @Override
                public void onResponse(JSONObject json, int status, String... args) {
                    // Clearing before the status check means every response empties the list,
                    // including 401 and error responses.
                    resultsAdapter.clear();
                    if (status == 401) {
                        Toast.makeText(activity, "Session expired. Please login again.",
                                Toast.LENGTH_SHORT).show();
                        activity.logout();
                    } else if (status == 400 || status == 404) {
                        try {
                            noResultsView.setVisibility(View.VISIBLE);
                            String msg = json.getString("message");
                        } catch (Exception ex) {
                            DebugLog.logWarning(logTag, "Error showing no results message");
                        }
                    } else if (status == 200) {
                        // A 200 with a null body leaves the list empty and the no-results
                        // visibility unchanged.
                        if (json != null) {
                            DebugLog.logInfo(logTag, json.toString());
                            try {
                                JSONArray array = json.getJSONArray("users_search_results");
                                for (int ii = 0; ii < array.length(); ii++) {
                                    resultsAdapter.add(new SearchResultUser(array.getJSONObject(ii)));
                                }
                                // The no-results layout is hidden only after every entry has
                                // parsed. If one entry fails, the rows added before it stay and
                                // the visibility is left as it was.
                                noResultsView.setVisibility(View.GONE);
                            } catch (Exception ex) {
                                DebugLog.logWarning(logTag, "Error with json");
                            }
                        }
                    }
                    // Reset for every status, so the next edit does not try to cancel a request
                    // that has already finished.
                    searchInFlight = false;
                    progressView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so searchBox is already set when focus is
        // requested and the keyboard is shown.
        searchBox.requestFocus();
        UiUtils.showSoftInput(activity, searchBox);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = (SelvebexMainActivity) getActivity();
        accessToken = activity.getAuthToken();
        userId = activity.getSessionUserId();
        View.OnClickListener backlistener = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                FragmentManagerHelper.closeSearch(activity);
            }
        };

        OverlayContainer overlay = new OverlayContainer(getActivity(), "Users Search", backlistener);

        // With attachToRoot true, inflate returns the attach point. The views below are found
        // inside it.
        View view = inflater.inflate(R.layout.connect_search, overlay.getAttachPoint(), true);
        // Set the typeface for controls
        typeface = UiUtils.getLightTypeface(activity.getApplicationContext());
        UiUtils.applyTypefaceRecursively(view, typeface);

        noResultsView = view.findViewById(R.id.no_results_layout);
        Typeface tf = UiUtils.getLightTypeface(getActivity().getApplicationContext());
        UiUtils.applyTypefaceRecursively(noResultsView, tf);

        // The SMS invite button leaves the search and opens contact selection through
        // FragmentManagerHelper.
        Button smsButton = (Button) view.findViewById(R.id.invite_sms);
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelvebexMainActivity activity = (SelvebexMainActivity) getActivity();
                FragmentManagerHelper.showSelectContactsDefault(activity);
            }
        });

        searchBox = (EditText) view.findViewById(R.id.connect_search_box);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                // If a search is in progress cancel it.
                if (searchInFlight){
                    // searchInFlight becomes true only in performSearch, right before searchTask
                    // is assigned. So when it is true here, searchTask holds the latest request.
                    searchTask.cancel(true);
                }
                // Issue a new search with the current text.
                performSearch(arg0.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });

        // Any editor action, such as Enter, only hides the keyboard and is consumed by returning
        // true. Searching already happens on each edit.
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                UiUtils.hideSoftInput(activity, searchBox);
                return true;
            }
        });

        progressView = view.findViewById(R.id.search_progress);
        // The spinner stays hidden until the first search is dispatched.
        progressView.setVisibility(View.INVISIBLE);

        // Get the list view
        ListView list = (ListView) view.findViewById(R.id.search_list_view);
        list.setDividerHeight(0);

        // Get the adapter
        resultsAdapter = new SearchResultAdapter(activity);

        // Attach the adapter to the list view
        list.setAdapter(resultsAdapter);

        // Add the listener to the list view
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Connectivity is checked before opening a profile. When offline, a toast is shown
                // and the search stays open.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    UiUtils.showToast("No Internet Connection.", activity);
                    return;
                }

                // Match to a user
                SearchResultUser matchedUser = resultsAdapter.getItem(position);
                // Load the user
                activity.openTabWithUser(matchedUser.getId(), null, false);
                // Close the search screen
                FragmentManagerHelper.closeSearch(activity);
            }
        });

        return overlay;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // activity is null if onCreateView never ran, so the keyboard is hidden only when it is
        // set.
        if (activity != null)
            UiUtils.hideKeyboard(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the list to redraw from the adapter's current contents when the screen returns.
        resultsAdapter.notifyDataSetChanged();
    }

    /**
     * Custom list adapter used by this fragment.
     */
    private class SearchResultAdapter extends ArrayAdapter<SearchResultUser> {
        private Context context;

        public SearchResultAdapter(Context ctx) {
            super(ctx, R.layout.search_result, R.id.search_result_name);
            context = ctx;
        }

        /**
         * A new row is inflated on every call and convertView is not used, so rows are not
         * recycled.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchResultUser user = getItem(position);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.search_result, parent, false);

            ImageView imageView = (ImageView) row.findViewById(R.id.search_result_avatar);
            // The avatar URL is drawn through a CircleImageTarget that wraps the row's image view.
            UiUtils.loadImageUrlIntoWithView(activity, new CircleImageView.CircleImageTarget(imageView), user.getAvatar(), null);

            TextView textView = (TextView) row.findViewById(R.id.search_result_name);
            textView.setText(user.getName());
            textView.setTypeface(typeface);

            textView = (TextView) row.findViewById(R.id.search_result_school);
            textView.setText(user.getSchool());
            textView.setTypeface(typeface);

            return row;
        }
    }
}
