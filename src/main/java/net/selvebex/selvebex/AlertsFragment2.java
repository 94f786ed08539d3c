/*
 * Shows the signed-in user's pending requests inside an overlay that has a title and a back
 * button. When the activity is created, it first renders the list the host activity already holds
 * in pendingRequests, then asks the server for a fresh one. A 200 reply replaces that shared list
 * and renders it again. Tapping a row opens that user's tab. A 401 logs the user out; going
 * offline or getting a 400 hides the overlay, but only when nothing is cached to show.
 */
package net.selvebex.selvebex;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;

import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.framework.FriendsiesUserSummary;
import net.selvebex.selvebex.ui.CircleImageView;
import net.selvebex.selvebex.ui.OverlayContainer;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the user's pending requests.
 */

public class AlertsFragment2 extends Fragment {
    /**
     * Set in onCreateView. Every other method uses it, so none of them may run before
     * onCreateView.
     */
    private SelvebexMainActivity activity;
    private final String logTag = "AlertsFragment";
    private Typeface typeface;
    /**
     * Holds what inflate returned in onCreateView. Because inflation attaches to the overlay, this
     * is the overlay's attach point rather than the my_friendsies root. findViewById still reaches
     * the list inside it.
     */
    private View friendsiesView;
    /**
     * The token and user id are read once in onCreateView and sent with every getFriendsies
     * request.
     */
    private String accessToken;
    private String userId;

    /**
     * The list is built from activity.pendingRequests, which outlives this fragment. When that list
     * is null or empty, this returns without touching the list view, so an adapter set earlier
     * stays in place.
     */
    private void showFriendsies() {
        if (activity.pendingRequests == null || activity.pendingRequests.size() == 0)
            return;
        // Get the list view
        ListView list = (ListView) friendsiesView
                .findViewById(R.id.friendsies_list);

        // Get the adapter
        FriendsiesAdapter listAdapter = new FriendsiesAdapter(activity);

        // Load the data
        listAdapter.addAll(activity.pendingRequests);

        // Attach the adapter to the list view
        list.setAdapter(listAdapter);

        // Disable dividers
        list.setDividerHeight(0);

        // Add the listener to the list view
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The clicked item is cast to FriendsiesUserSummary, and only its user id is handed to
            // the activity, with false as the second argument.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Open the selected user
                activity.openTabWithKey(((FriendsiesUserSummary) parent.getItemAtPosition(position)).getUserId(), false);
            }
        });
    }

    /**
     * Connectivity is checked before any request is made. When offline, the overlay is closed only
     * if there is nothing cached to show, so a list loaded earlier stays on screen.
     */
    private void fetchFriendsies() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "No Internet Connection.",
                    Toast.LENGTH_SHORT).show();
            if (activity.pendingRequests == null || activity.pendingRequests.size() == 0)
                FragmentManagerHelper.hidePendingRequests(activity);
        } else {
            SelvebexServerCalls.getFriendsies(accessToken, userId, new JsonCallback() {
                @Override
                public void onResponse(JSONObject json, int status, String... args) {
                    // 401 logs out and 400 applies the same hide-if-empty rule as the offline
                    // path. 200 parses the reply. Any other status is only logged, and the current
                    // list stays as it is.
                    if (status == 401) {
                        Toast.makeText(activity, "Session expired. Please login again.",
                                    Toast.LENGTH_SHORT).show();
                        activity.logout();
                    }
                    else if (status == 400) {
                        UiUtils.showToast("An error occurred, please try again.", activity);
                        if (activity.pendingRequests == null || activity.pendingRequests.size() == 0)
                            FragmentManagerHelper.hidePendingRequests(activity);
                    } else if (status == 200) {
                        // Load the data.
                        try {
                            // If json is null, this line throws and control goes to the catch
                            // below, which only logs a warning. Both the cached list and the
                            // screen are left unchanged.
                            DebugLog.logInfo(logTag, json.toString());
                            JSONArray jsonArray = json.getJSONArray("user_previews");
                            // Entries are parsed into a local list and assigned only after the
                            // whole loop succeeds. A bad entry therefore leaves the cached
                            // pendingRequests untouched.
                            List<FriendsiesUserSummary> users = new LinkedList<FriendsiesUserSummary>();
                            // For example, a user_previews array with three objects produces a
                            // three-element list in the server's order. Each FriendsiesUserSummary
                            // is built from its own JSON object.
                            for (int ii = 0; ii < jsonArray.length(); ii++) {
                                FriendsiesUserSummary profile = new FriendsiesUserSummary(jsonArray.getJSONObject(ii));
                                users.add(profile);
                            }
                            // Replacing the activity-wide list lets the next instance of this
                            // screen show these rows straight away through the first
                            // showFriendsies call in onActivityCreated.
                            activity.pendingRequests = users;
                            showFriendsies();
                        } catch (Exception ex) {
                            DebugLog.logWarning(logTag, "Friendsies json problem");
                        }
                    } else {
                        // FAILED
                        DebugLog.logInfo(logTag, "Friendsies get failed");
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cached list is drawn before the request goes out, so the screen is not blank while
        // the server replies. onActivityCreated runs after onCreateView, so friendsiesView and
        // activity are already set.
        showFriendsies();
        fetchFriendsies();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast requires the host to be a SelvebexMainActivity. The token and session user id
        // are copied from it here.
        activity = (SelvebexMainActivity) getActivity();
        accessToken = activity.getAuthToken();
        userId = activity.getSessionUserId();
        typeface = UiUtils.getLightTypeface(activity.getApplicationContext());

        View.OnClickListener backlistener = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The back button closes this screen through the same helper that the offline and
                // 400 paths use.
                FragmentManagerHelper.hidePendingRequests(activity);
            }
        };

        // The overlay is the view this fragment returns; the request layout is placed inside its
        // attach point.
        OverlayContainer overlay = new OverlayContainer(getActivity(), "My Pending Requests", backlistener);

        // With attachToRoot true, inflate adds the layout to the attach point and returns the
        // attach point itself.
        friendsiesView = inflater.inflate(R.layout.my_friendsies, overlay.getAttachPoint(), true);
        return overlay;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // Runs on every onStart, so each time the screen becomes visible a "Pendings Screen" view
        // is recorded. This requires the application object to be a SelvebexApplication.
        super.onStart();
        ((SelvebexApplication) getActivity().getApplication())
                .trackScreen("Pendings Screen");
    }
    /**
     * Custom list adapter used by this fragment.
     */
    private static class FriendsiesAdapter extends ArrayAdapter<FriendsiesUserSummary> {

        /**
         * The class is static, so it holds no reference to the fragment. It keeps its own inflater
         * and activity, both taken from the constructor's context.
         */
        private LayoutInflater inflater;
        private SelvebexMainActivity activity;

        public FriendsiesAdapter(Context context) {
            // The layout and text view id are passed to ArrayAdapter, but getView is overridden,
            // so the adapter's default text binding is not used.
            super(context, R.layout.messaging_partner, R.id.small_user_image);
            // Store context info
            inflater = LayoutInflater.from(context);
            // The context must be a SelvebexMainActivity, otherwise this cast throws.
            activity = (SelvebexMainActivity) context;
        }

        /**
         * Each of the three counters chooses a drawable: 0 is grey, 1 is black and 2 is blue. Any
         * other value loads nothing, so a recycled row keeps the image from its previous item.
         */
        private void applyOverlays(FriendsiesUserSummary profileItem, ViewHolder holder) {
            // Apply the proper overlay image
            switch (profileItem.getFriends()) {
            case 0:
                UiUtils.loadImageResource(activity, holder.friendsOverlay, R.drawable.friends_grey);
                break;
            case 1:
                UiUtils.loadImageResource(activity, holder.friendsOverlay, R.drawable.friends_black);
                break;
            case 2:
                UiUtils.loadImageResource(activity, holder.friendsOverlay, R.drawable.friends_blue);
                break;
            }

            switch (profileItem.getHookups()) {
            case 0:
                UiUtils.loadImageResource(activity, holder.hookupOverlay, R.drawable.hookup_grey);
                break;
            case 1:
                UiUtils.loadImageResource(activity, holder.hookupOverlay, R.drawable.hookup_black);
                break;
            case 2:
                UiUtils.loadImageResource(activity, holder.hookupOverlay, R.drawable.hookup_blue);
                break;
            }

            switch (profileItem.getDates()) {
            case 0:
                UiUtils.loadImageResource(activity, holder.dateOverlay, R.drawable.date_grey);
                break;
            case 1:
                UiUtils.loadImageResource(activity, holder.dateOverlay, R.drawable.date_black);
                break;
            case 2:
                UiUtils.loadImageResource(activity, holder.dateOverlay, R.drawable.date_blue);
                break;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The child views are looked up only when a row is first inflated. The holder is
            // stored in the row's tag so a recycled row can skip the lookups.
            ViewHolder holder;

            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {

                // Inflate it's layout
                holder = new ViewHolder();
                // Passing false leaves the row unattached, because the ListView adds it to itself.
                convertView = inflater.inflate(R.layout.messaging_partner, parent, false);

                holder.avatarImage = (ImageView) convertView.findViewById(R.id.small_user_image);
                holder.friendsOverlay = (ImageView) convertView.findViewById(R.id.friends_overlay);
                holder.hookupOverlay = (ImageView) convertView.findViewById(R.id.hookup_overlay);
                holder.dateOverlay = (ImageView) convertView.findViewById(R.id.date_overlay);
                holder.unreadMarker = convertView.findViewById(R.id.messaging_unread_marker);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.nameText.setTypeface(UiUtils.getLightTypeface(activity.getApplicationContext()), Typeface.BOLD);
                holder.previewText = (TextView) convertView.findViewById(R.id.preview);
                holder.previewText.setTypeface(UiUtils.getLightTypeface(activity.getApplicationContext()));

                // Store the holder for later use
                convertView.setTag(holder);
            } else {

                // View is being recycled, retrieve the viewHolder
                // object from tag
                holder = (ViewHolder) convertView.getTag();
            }

            // Get the user summary for this position
            FriendsiesUserSummary profileItem = getItem(position);

            // Load the data
            holder.nameText.setText(profileItem.getFirstName() + " " + profileItem.getLastName());
            // The name is reset to normal weight on every bind. This replaces the bold style set
            // when the row was inflated.
            holder.nameText.setTypeface(UiUtils.getLightTypeface(activity.getApplicationContext()), Typeface.NORMAL);
            // The unread marker in the shared row layout is hidden for every request row.
            holder.unreadMarker.setVisibility(View.INVISIBLE);
            // The second text line shows the user's school.
            holder.previewText.setText(profileItem.getSchool());

            // The avatar URL is loaded through a CircleImageTarget that wraps the row's avatar
            // view.
            UiUtils.loadImageUrlIntoWithView(activity, new CircleImageView.CircleImageTarget(holder.avatarImage), profileItem.getImageUrl(), null);

            // Overlays are applied on every bind, so each recycled row gets the icons for its new
            // item.
            applyOverlays(profileItem, holder);

            return convertView;
        }

        private class ViewHolder {
            private ImageView avatarImage;
            private ImageView friendsOverlay;
            private ImageView hookupOverlay;
            private ImageView dateOverlay;
            private View unreadMarker;
            private TextView nameText;
            private TextView previewText;
        }

    }

}
