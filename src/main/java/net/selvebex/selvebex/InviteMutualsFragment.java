package net.selvebex.selvebex;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment to display a screen to allow user to select mutuals to invite to
 * an open chat.
 */
public class InviteMutualsFragment extends Fragment {
    private View rootView;
    private SelvebexMainActivity activity;
    /**
     * Full lists exactly as received from the server. Filtering reads them but never changes them.
     */
    private List<Mutual> allMutuals;
    private List<Mutual> suggestedMutuals;
    /**
     * Display lists handed to MutualsAdapter. The filter clears and refills these same objects in
     * place, so the adapter's references and its visibleList == allList check stay valid.
     */
    private List<Mutual> allMutualsShown;
    private List<Mutual> suggestedMutualsShown;

    private RecyclerView mutualsRecycler;
    private RecyclerView.LayoutManager mutualsLayoutManager;
    private RecyclerView addedMembersRecycler;
    private RecyclerView.LayoutManager addedMembersLayoutManager;

    /**
     * Stays null until a 200 response from getAvailableUsers builds it.
     */
    private MutualsAdapter mutualsAdapter;
    private InviteAdapter inviteAdapter;
    /**
     * Seeded from the server's "remaining_invites". It drops by one per selection and is refunded
     * on deselect or clear. Invites left plus selected members therefore always equals the seeded
     * value.
     */
    public  int remainingInvites;

    private EditText searchEdit;
    private TextView inviteContactsText;
    private TextView remainingText;
    private TextView headerTitle;
    private Switch headerSwitch;
    private ImageView clearButton;
    private ProgressBar progressBar;

    private final String TAG= "Invite Mutuals Fragment";

    private String groupId;

    /**
     * Constructor for initializing fields.
     * @param groupId       The id of the chat the mutuals are being invited to
     */
    public InviteMutualsFragment(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Updates toolbar to display remaining invites.
     */
    private void updateRemainingText() {
        // remainingText is bound only after a successful fetch, and activity only in onCreateView.
        // Before then this does nothing.
        if ((remainingText != null) && (activity != null))
            remainingText.setText(activity.getString(R.string.invites_remaining_text) + " " + remainingInvites);
    }

    /**
     * Data structure for representing the individual items of data contained in the mutuals
     * endpoint.
     */
    public class Mutual {

        private String userId;
        private String name;

        /**
         * Constructor for Mutual item that reads data from JSON.
         * @param mutual        JSONObject containing the data.
         */
        public Mutual(JSONObject mutual) {
            // If "user_id" is missing, "name" is not read either. A missing key leaves that field
            // null.
            try {
                userId = mutual.getString("user_id");
                name = mutual.getString("name");
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Accessor method for userId field.
         * @return Returns userId field.
         */
        public String getUserId() {
            return userId;
        }

        /**
         * Accessor method for name field.
         * @return returns name field.
         */
        public String getName() {
            return name;
        }

        /**
         * Returns initials derived from the name. Does not check if name exists.
         * @return  Returns the first letter of each part of the name, upper case
         */
        public String getInitials() {
            // Example: "mary  jane watson" splits into three parts and yields "MJW".
            String[] nameParts = getName().split("\\s+");   // One or more whitespace chars
            String result = "";

            for(String n: nameParts)
                result += n.charAt(0);

            return result.toUpperCase();
        }

        @Override
        public boolean equals(Object other) {
            return other == this || (other instanceof Mutual && userId != null && userId.equals(((Mutual) other).userId));
        }

        @Override
        public int hashCode() {
            return userId == null ? 0 : userId.hashCode();
        }

        @Override
        public String toString() {
            // Produces "userId:name". The debug print of the filter results uses this form for
            // each item.
            return userId + ":" + name;
        }
    }

    /**
     * Adapter for displaying the members that are selected to be invited using RecyclerView.
     * Handles equality for adding and removing Mutual objects to the list.
     */
    public class InviteAdapter extends RecyclerView.Adapter {
        private ArrayList<Mutual> selectedMembers;

        /**
         * Constructor for InviteAdapter. Initializes selectedMembers to empty ArrayList.
         */
        public InviteAdapter() {
            selectedMembers = new ArrayList<Mutual>();
        }

        /**
         * Returns number of items in list.
         * @return  Returns number of items in selectedMembers list.
         */
        @Override
        public int getItemCount() {
            return selectedMembers.size();
        }

        /**
         * Creates a new InviteViewHolder with a member_bubble_item layout.
         * @param parent    Parent ViewGroup of inflater.
         * @param viewType  Integer that identifies the type of layout.
         * @return          Returns inflated ViewHolder.
         */
        public InviteViewHolder createMemberViewHolder(ViewGroup parent, int viewType) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_bubble_item, parent, false);
            return new InviteViewHolder(rowView);
        }

        /**
         * Binds the view to occupy the specified position and displays corresponding data.
         * @param holder    ViewHolder that displays rows of information/layouts.
         * @param position  Integer specifying the index of the item in the list to be displayed.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMemberViewHolder((InviteViewHolder) holder, position);
        }

        /**
         * Sets the initials of the selected Mutual into the TextView (initialText).
         * @param holder    ViewHolder of member item layout.
         * @param position  Integer specifying the index of the item in the list to display.
         */
        public void bindMemberViewHolder(InviteViewHolder holder, int position) {
            Mutual m = selectedMembers.get(position);
            holder.initialText.setText(m.getInitials());
        }

        /**
         * Toggles a particular Mutual user in or out of the list of selected attendees.
         * @param m     Mutual object representing a user.
         * @return      Returns false if the Mutual was removed from the list, true otherwise.
         */
        public boolean toggleSelection(Mutual m) {
            // Three outcomes: remove and refund, add and spend, or refuse when no invites remain.
            // A refusal also returns true.
            boolean value = true;

            // Mutual equals by user id, so the same user parsed from both server arrays matches.
            if (selectedMembers.contains(m)) {
                selectedMembers.remove(m);
                remainingInvites += 1;
                updateRemainingText();

                // Reset the invite button if no more selected members.
                if (selectedMembers.size() <= 0)
                    clearSelection();

                value = false;
            } else if (remainingInvites > 0){
                selectedMembers.add(m);
                remainingInvites -= 1;
                clearButton.setVisibility(View.VISIBLE);
                updateRemainingText();
            } else {
                UiUtils.showToast("No more invites :(", activity);
            }

            notifyDataSetChanged();
            return value;
        }

        /**
         * Returns a new InviteViewHolder with occupied row layout.
         * @param parent    ViewGroup containing the parent layout inflater.
         * @param viewType  Integer identifying the type of View.
         * @return          Returns the ViewHolder representation of the view.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMemberViewHolder(parent, viewType);
        }

        /**
         * Clears all of the members in the selectedMembers ArrayList and resets
         * visibility of the clear button.
         */
        public void clearSelection() {
            // The size must be read before clear(); otherwise nothing would be refunded.
            remainingInvites += selectedMembers.size();
            selectedMembers.clear();

            clearButton.setVisibility(View.INVISIBLE);
            updateRemainingText();
            notifyDataSetChanged();
        }

        /**
         * Returns the selected members.
         * @return      ArrayList of selected Mutuals.
         */
        public ArrayList<Mutual> getSelected() {
            // Returns the adapter's own list, not a copy. Changes made through it bypass
            // remainingInvites and notifyDataSetChanged().
            return selectedMembers;
        }

        /**
         * ViewHolder for InviteAdapter.
         */
        public class InviteViewHolder extends RecyclerView.ViewHolder {
            private TextView initialText;

            /**
             * Constructor for InviteViewHolder that looks up the initial text view
             * @param v         Row view of the layout.
             */
            public InviteViewHolder(View v) {
                super(v);
                initialText = (TextView) v.findViewById(R.id.circle_initial);
            }
        }
    }

    /**
     * Adapter listing the mutuals that can be invited; filterable by name.
     */
    public class MutualsAdapter extends RecyclerView.Adapter implements Filterable {
        private List<Mutual> allList;
        private List<Mutual> suggestedList;
        private List<Mutual> visibleList;

        private MutualsFilter filter;

        private InviteAdapter inviteAdapter;

        /**
         * Constructor that initializes the dataset for the recycler view.
         * @param allList           List of all the users the host can invite.
         * @param suggestedList List of mutuals which are suggested for invites.
         */
        public MutualsAdapter(List<Mutual> allList, List<Mutual> suggestedList, InviteAdapter inviteAdapter) {
            // The lists are kept by reference and are the fragment's *Shown lists. visibleList
            // always points at one of them, never a copy.
            this.allList = allList;
            this.suggestedList = suggestedList;
            this.inviteAdapter = inviteAdapter;
            // Starts on the suggested list. The header title toggle assumes this starting state.
            visibleList = suggestedList;
            filter = new MutualsFilter(this);
        }

        /**
         * Returns the size of the mutual users list to be viewed.
         * @return      Returns the visibleList size
         */
        @Override
        public int getItemCount() {
            return visibleList.size();
        }

        /**
         * Inflates the layout of each row and returns a ViewHolder to occupy the current position.
         * @param parent    Parent ViewGroup of the inflater.
         * @param viewType  Integer identifying the type of view.
         * @return          The MutualViewHolder occupying the future row.
         */
        public MutualViewHolder createMutualViewHolder(ViewGroup parent, int viewType) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.invite_mutuals_item, parent, false);
            return new MutualViewHolder(rowView);
        }

        /**
         * Called by RecyclerView to display the data for the row
         * @param holder    Cached view for an item in the row that displays information.
         * @param position  Index of the item in the row.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMutualViewHolder((MutualViewHolder) holder, position);
        }

        /**
         * Responsible for displaying the data from the specified position and adding a unique
         * click listener to the row.
         * @param holder    ViewHolder for mutual item.
         * @param position  Integer specifying which visibleList data to be displayed.
         */
        public void bindMutualViewHolder(MutualViewHolder holder, int position) {
            final Mutual m = visibleList.get(position);
            holder.nameText.setText(m.getName());
            holder.initialText.setText(m.getInitials());

            holder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inviteAdapter.toggleSelection(m);
                }
            });
        }

        /**
         * Inflates the layout of each row and returns a ViewHolder to occupy the current position.
         * @param parent    Parent ViewGroup of the inflater.
         * @param viewType  Integer identifying the type of view.
         * @return          MutualViewHolder to occupy the future row.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMutualViewHolder(parent, viewType);
        }

        /**
         * Toggles visibleList from allList to suggestedList or vice versa by checking if the current
         * visibleList is allList or suggestedList and then switches to the other.
         */
        public void toggleMutualList() {
            // Reference comparison. The list switched to keeps whatever filter was last applied to
            // it; the current search text is not re-run.
            if (visibleList == allList)
                visibleList = suggestedList;
            else
                visibleList = allList;

            notifyDataSetChanged();
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        /**
         * Applies a filter to the list of mutuals and shows the list results.
         * Filters the list according to characters at the start of the name.
         */
        public class MutualsFilter extends Filter {
            private MutualsAdapter mutualsAdapter;

            /**
             * Constructor to specify which Adapter to apply the filter.
             * @param mutualsAdapter    MutualsAdapter to apply the filter to.
             */
            private MutualsFilter(MutualsAdapter mutualsAdapter) {
                this.mutualsAdapter= mutualsAdapter;
            }

            /**
             * Checks the current visibleList and filters either allMutuals into allMutualsShown
             * or suggestedMutuals into suggestedMutualsShown.
             * @param constraint    The treated string entered.
             * @return              Returns the FilterResults object with the values of the filtered list.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // tempList is the full source.
                List<Mutual> tempList;

                // Set up which lists to use to filter
                if (visibleList == allList) {
                    DebugLog.logInfo(TAG, "ALL");
                    tempList = allMutuals;
                } else {
                    DebugLog.logInfo(TAG, "SUGGESTED");
                    tempList = suggestedMutuals;
                }

                // This runs on the filter's thread while the adapter reads the display list, so the
                // matches go into a new list that publishResults copies in on the UI thread.
                List<Mutual> filtered = new ArrayList<Mutual>();

                // Create object for display
                FilterResults filterResults = new FilterResults();

                // Empty query: repopulate the shown list with every mutual.
                if (constraint.length() == 0) {
                    filtered.addAll(tempList);
                }
                // Search for query
                else {
                    // Set to lowercase without any trailing or leading whitespace
                    String text = constraint.toString().toLowerCase().trim();

                    // Check each mutual
                    for(Mutual m: tempList) {
                        // Matches only a prefix of the whole name: "jo" finds "John Smith" but not
                        // "Mary Jones". A query of only spaces trims to "", which every name
                        // starts with, so all are shown.
                        if (m.getName().toLowerCase().startsWith(text)) {
                            DebugLog.logInfo("Count Number 0: ", m.getName());
                            filtered.add(m);
                        }
                    }
                }

                System.out.println("Count Number " + filtered.size());
                filterResults.values = filtered;
                filterResults.count = filtered.size();

                return filterResults;
            }

            /**
             * Receives the FilterResults object and notifies the adapter that the data changed.
             * @param constraint        The treated string entered.
             * @param filterResults     Filtered object which contains the values of the filtered list.
             */
            @Override
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                System.out.println("Count Number 2 " + ((List<Mutual>) filterResults.values).size());
                System.out.println("Count Number 3 " + filterResults.values.toString());

                // The display list is cleared and refilled in place rather than replaced, so the
                // adapter sees the new contents through its existing reference.
                visibleList.clear();
                visibleList.addAll((List<Mutual>) filterResults.values);
                mutualsAdapter.notifyDataSetChanged();
            }
        }

        /**
         * ViewHolder for each row of the list of mutuals.
         */
        public class MutualViewHolder extends RecyclerView.ViewHolder {
            private TextView nameText;
            private TextView initialText;
            private View rowView;

            /**
             * Constructor for MutualViewHolder. Assigns the layout elements to each of the
             * TextViews.
             * @param view      Row view of the layout.
             */
            public MutualViewHolder(View view) {
                super(view);
                rowView = view.findViewById(R.id.list_item_view);
                initialText = (TextView) view.findViewById(R.id.profile_initial);
                nameText = (TextView) view.findViewById(R.id.name);
            }
        }
    }

    /**
     * Draws a horizontal line divider below each row.
     */
    public class DividerDecoration extends RecyclerView.ItemDecoration {
        private Drawable divider;

        /**
         * Constructor that applies the line drawable to each row divider.
         *
         * @param context   Specifies the context of preexisting global information (resources,
         *                  assets, themes, I/O access, permissions, etc.) to retrieve.
         */
        public DividerDecoration(Context context) {
            divider = context.getResources().getDrawable(R.drawable.line_divider);
        }

        /**
         * Draws a line to divide each row.
         *
         * @param c     Canvas which RecyclerView is drawing its decorations on.
         * @param parent    RecyclerView this ItemDecoration is drawing into.
         * @param state State the current State of RecyclerView.
         */
        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // The divider spans the parent's width inside its horizontal padding and is drawn
            // under every attached child, the last one included.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Example: child bottom 120, bottom margin 4, intrinsic height 2 gives a divider
                // from 124 to 126.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    /**
     * Returns the mutual members that are selected to be invited.
     * @return  Returns all mutuals selected as an ArrayList.
     */
    public ArrayList<Mutual> getSelectedMembers() { return inviteAdapter.getSelected(); }

    /**
     * Accessor method for the current chat group Id.
     * @return      Returns the chat group id.
     */
    public String getGroupId() { return groupId; }

    /**
     * Inflates layout (invite_mutuals_fragment) for this fragment
     *
     * @param inflater              LayoutInflater object that can be used to inflate
     *                              any views in the fragment.
     * @param container             Used to generate the LayoutParams of the view.
     * @param savedInstanceState    Previous state object if the fragment is being re-created
     *                              from a previous saved state.
     * @return  Returns the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The data lists and inviteAdapter must exist before the fetch starts, because the
        // callback fills the lists and passes inviteAdapter to MutualsAdapter.
        rootView = inflater.inflate(R.layout.invite_mutuals_fragment, container, false);
        activity = (SelvebexMainActivity) getActivity();

        // Set the title font
        UiUtils.applyTypefaceRecursively(rootView.findViewById(R.id.invite_mutual_title), UiUtils.getLightTypeface(getActivity().getApplicationContext()));

        addedMembersRecycler = (RecyclerView) rootView.findViewById(R.id.added_members_layout);
        addedMembersLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        addedMembersRecycler.setLayoutManager(addedMembersLayoutManager);

        inviteAdapter = new InviteAdapter();
        addedMembersRecycler.setAdapter(inviteAdapter);

        progressBar = (android.widget.ProgressBar) rootView.findViewById(R.id.list_view_progress);

        allMutuals = new ArrayList<Mutual>();
        suggestedMutuals = new ArrayList<Mutual>();

        allMutualsShown = new ArrayList<Mutual>();
        suggestedMutualsShown = new ArrayList<Mutual>();

        headerSwitch= (Switch) rootView.findViewById(R.id.header_switch);
        headerTitle= (TextView) rootView.findViewById(R.id.header_title);
        headerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mutualsAdapter != null) {
                    mutualsAdapter.toggleMutualList();

                    String allUsers = getString(R.string.all_users);
                    String suggestedUsers = getString(R.string.suggested_users);

                    // The title is flipped by comparing its text, not by asking the adapter. Any
                    // text other than the suggested-users string becomes that string.
                    if (headerTitle.getText().toString().equals(suggestedUsers))
                        headerTitle.setText(allUsers);
                    else
                        headerTitle.setText(suggestedUsers);
                }
            }
        });

        inviteContactsText= (TextView) rootView.findViewById(R.id.invite_contacts_text);
        inviteContactsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManagerHelper.showMixerInvite(activity, groupId);
            }
        });

        SelvebexServerCalls.getAvailableUsers(activity.authToken, activity.userId, groupId, new JsonCallback() {
            @Override
            public void onResponse(JSONObject result, int status, String... errMsg) {
                // Hidden for every status, including failures.
                progressBar.setVisibility(View.GONE);

                if (status == 401) {
                    UiUtils.showToast("Session expired. Please login again." ,activity);
                    activity.logout();
                } else if(status == 200) {
                    try {
                        // Both arrays are required. If either is missing, nothing is added and no
                        // adapter is created.
                        JSONArray fetchedAllMutuals = result.getJSONArray("all_users");
                        JSONArray fetchedSuggestedMutuals = result.getJSONArray("suggested_users");

                        for(int i= 0; i < fetchedAllMutuals.length(); i++)
                            allMutuals.add(new Mutual(fetchedAllMutuals.getJSONObject(i)));

                        for(int i= 0; i < fetchedSuggestedMutuals.length(); i++)
                            suggestedMutuals.add(new Mutual(fetchedSuggestedMutuals.getJSONObject(i)));

                        // Seeds the display lists with everything, so the lists start unfiltered.
                        allMutualsShown.addAll(allMutuals);
                        suggestedMutualsShown.addAll(suggestedMutuals);

                        mutualsRecycler = (RecyclerView) rootView.findViewById(R.id.mutuals_recycler_view);
                        mutualsRecycler.setHasFixedSize(true);
                        mutualsLayoutManager= new LinearLayoutManager(activity);
                        mutualsRecycler.setLayoutManager(mutualsLayoutManager);
                        mutualsRecycler.addItemDecoration(new DividerDecoration(activity));

                        // Receives the *Shown lists, not the full ones, so filtering can empty
                        // them without losing data.
                        mutualsAdapter = new MutualsAdapter(allMutualsShown, suggestedMutualsShown, inviteAdapter);
                        mutualsRecycler.setAdapter(mutualsAdapter);

                        remainingText = (TextView) rootView.findViewById(R.id.invites_remaining_text);
                        // Parsed last. If it fails, the list is still shown but remainingInvites
                        // stays 0, so every tap gets the no-invites toast.
                        remainingInvites = Integer.parseInt(result.getString("remaining_invites"));
                        updateRemainingText();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without a "message" in the response, the exception skips both the toast and
                    // hideMixer.
                    try {
                        String message = result.getString("message");
                        DebugLog.logInfo(TAG, message);
                        UiUtils.showToast(message, activity);

                        FragmentManagerHelper.hideMixer(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        searchEdit = (EditText) rootView.findViewById(R.id.search_mutuals_edit_text);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters the visible list by the whole current text. Before a
                // successful fetch there is no list to filter.
                if (mutualsAdapter != null)
                    mutualsAdapter.getFilter().filter(s.toString());
            }
        });

        // Initialize the button
        clearButton= (ImageView) rootView.findViewById(R.id.clear_invites_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inviteAdapter.clearSelection();
            }
        });

        return rootView;
    }
}
