/*
 * Shows the user's chat rooms as a swipe-refreshable list and drives group creation through a step
 * held in state. Step 0 shows the floating menu, step 1 the group-name fragment and step 2 the
 * invite fragment; steps 1 and 2 also show continue and cancel buttons. onCreateView builds the
 * views and listeners, onActivityCreated sets the activity field, the adapter and the first-run
 * tutorial, and onResume reloads rooms. refreshRooms copies activity.chitChats into
 * GroupChatAdapter and resubscribes each room's channel. Every server callback shown handles
 * status 401 by logging out.
 */
package net.selvebex.selvebex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.auxiliary.DataPopulator;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.auxiliary.PusherUtils;
import net.selvebex.selvebex.ui.CircleImageView;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the room list, the group-creation buttons and the first-run tutorial; every
 * listener here uses the activity field, which stays null until onActivityCreated runs.
 */
public class ChatroomsTab extends Fragment {

    private ViewGroup rootView;
    private SelvebexMainActivity activity;

    //List variables
    private ListView groupChatsList;
    /**
     * Created in onActivityCreated and refilled from activity.chitChats after each successful
     * refreshRooms.
     */
    private GroupChatAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Layout shown only when the loaded room list is empty, and hidden when it has rooms.
     */
    private View emptyView;

    private FloatingActionMenu createGroupsMenu;
    private FloatingActionButton createGroupButton;
    private FloatingActionButton redeemCodeButton;
    /**
     * Continue and cancel replace the floating menu while creation is in step 1 or 2; setState
     * toggles both.
     */
    private FloatingActionButton continueButton;
    private FloatingActionButton cancelButton;
    /**
     * Set only while the tutorial is showing; hideMeetTutorial checks it for null to decide
     * whether to record the tutorial as shown.
     */
    private View tutorialView;
    private TextView tutorialText;

    /**
     * Reassigned each time the redeem dialog opens, so the Redeem handler reads the input of the
     * current dialog.
     */
    private EditText groupCodeInput;

    /**
     * Creation step: 0 idle with the menu visible, 1 naming the group, 2 inviting members to the
     * created room; change it only through setState so the buttons stay in step with it.
     */
    private int state = 0;

    /**
     * Set from outside through setRefreshAfterAction; when true, finishing or cancelling creation
     * reopens a room through refreshItemsFor and then clears the flag.
     */
    private boolean refreshAfterAction = false;
    /**
     * Room id reopened when cancel is pressed with refreshAfterAction set; it may be null, which
     * refreshItemsFor matches against rooms whose id is null.
     */
    private String pendingRoomId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the framework attaches the returned view to container.
        rootView = (ViewGroup)inflater.inflate(R.layout.chatrooms_tab, container, false);
        groupChatsList = (ListView) rootView.findViewById(R.id.group_chats_list);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.chat_room_swipe_container);
        // A pull gesture reloads rooms; both callbacks of refreshRooms stop the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshRooms();
            }
        });
        refreshLayout.setColorSchemeResources(R.color.friendsyblue, R.color.white,
                R.color.friendsyteal, R.color.textgray);

        emptyView = rootView.findViewById(R.id.no_group_chats_layout);
        // Applied to the empty view here, and again to the whole root at the end of this method.
        UiUtils.applyTypefaceRecursively(emptyView, UiUtils.getLightTypeface(getActivity()
                .getApplicationContext()));

        createGroupsMenu = (FloatingActionMenu)rootView.findViewById(R.id.create_groups_menu);
        createGroupButton = (FloatingActionButton)rootView.findViewById(R.id.create_new_group_button);
        redeemCodeButton = (FloatingActionButton)rootView.findViewById(R.id.redeem_code_button);
        // Closes the menu and opens a dialog asking for an invite code, which is formatted like a
        // phone number as it is typed.
        redeemCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createGroupsMenu.close(true);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View dialogLayout = inflater.inflate(R.layout.redeem_code_view,
                        null);
                groupCodeInput = (EditText)dialogLayout.findViewById(R.id.group_code_edit_text);
                groupCodeInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
                builder.setView(dialogLayout)
                        .setPositiveButton("Redeem", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // A blank or whitespace-only code shows a toast and sends nothing;
                                // a non-blank code is sent as typed and untrimmed, so ' 555 ' goes
                                // out with its spaces.
                                if (groupCodeInput.getText().toString().trim().equals("")) {
                                    UiUtils.showToast("Please enter a code",
                                            getActivity());
                                    return;
                                }
                                final String code = groupCodeInput.getText().toString();

                                SelvebexServerCalls.redeemSmsInvite(activity.getAuthToken(),
                                        activity.userId, code, new JsonCallback() {
                                            @Override
                                            public void onResponse(JSONObject jsonObject,
                                                                   int statusCode,
                                                                   String... text) {
                                                // 401 logs out, 204 shows a joining toast and
                                                // reloads the list, and 400 shows the server's
                                                // message; any other status shows nothing.
                                                if (statusCode == 401) {
                                                    //Unauthorized.
                                                    UiUtils.showToast("Session expired." +
                                                            " Please login again.", activity);
                                                    activity.logout();
                                                } else if (statusCode == 204) {
                                                    //Successfully redeemed
                                                    UiUtils.showToast("Joining rooms", getActivity());
                                                    refreshRooms();
                                                } else if (statusCode == 400) {
                                                    //Bad request
                                                    try {
                                                        UiUtils.showToast(jsonObject.
                                                                getString("message"), getActivity());
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                            }
                                        });
                                // Closes the dialog at once, before the server answers; the
                                // callback reports the outcome.
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.cancel();
                                        UiUtils.hideKeyboard(getActivity());
                                    }
                                });
                UiUtils.showStyledDialog(builder);
            }
        });
        continueButton = (FloatingActionButton)rootView.findViewById(R.id.continue_button);
        cancelButton = (FloatingActionButton)rootView.findViewById(R.id.cancel_button);

        // Shared by the create-group and continue buttons, so one click advances creation from
        // whatever step state holds.
        View.OnClickListener continueCancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Action for first step.
                if (state == 0){
                    // Leaving step 0 dismisses the tutorial, which also records it as shown if it
                    // was still open.
                    hideMeetTutorial();
                    FragmentManagerHelper.showCreateGroupChat(activity);
                    setState(1);

                } else if (state == 1) {
                    //Create a new group and open the mixer
                    if (FragmentManagerHelper.createGroupChatFragment != null) {
                        // Reached only when a name fragment exists; otherwise continue does
                        // nothing in step 1.
                        final CreateGroupChatFragment nameFragment =
                                (CreateGroupChatFragment)FragmentManagerHelper.createGroupChatFragment;
                        final String groupName = nameFragment.getChatName();
                        // A name that is blank after trimming is rejected here; the untrimmed name
                        // is what gets sent.
                        if (!nameFragment.getChatName().trim().equals("")) {
                            //The data is valid
                            SelvebexServerCalls.createRoom(activity.authToken, activity.userId, groupName,
                                    new JsonCallback() {
                                        @Override
                                        public void onResponse(JSONObject jsonObject, int statusCode,
                                                               String... text) {
                                            // Only 200 advances to step 2; 401 logs out and any
                                            // other status shows the server's message.
                                            if (statusCode == 401) {
                                                //Unauthorized
                                                UiUtils.showToast("Session expired." +
                                                        " Please login again.", activity);
                                                activity.logout();
                                            } else if (statusCode == 200) {
                                                // The group was created
                                                try {
                                                    // The list is reloaded before room_id is read, so it
                                                    // refreshes even when that key is missing and the
                                                    // catch returns to step 0.
                                                    refreshRooms();
                                                    String groupId = jsonObject.getString("room_id");
                                                    FragmentManagerHelper.hideCreateGroupChat(activity);
                                                    FragmentManagerHelper.showMixer(activity,
                                                            groupId);
                                                    // Step 2 keeps continue and cancel visible over the
                                                    // mixer; setState opens no fragment for this step.
                                                    setState(2);

                                                } catch (Exception e) {
                                                    //This shouldn't happen
                                                    UiUtils.showToast("Error.", activity);
                                                    // Any failure reading the response, including a null
                                                    // body, closes both fragments and returns to the
                                                    // menu.
                                                    FragmentManagerHelper.hideMixer(activity);
                                                    FragmentManagerHelper.hideCreateGroupChat(activity);
                                                    setState(0);
                                                }

                                            } else {
                                                try {
                                                    UiUtils.showToast(jsonObject.
                                                            getString("message"), activity);
                                                } catch (Exception e) {
                                                    // Reached when the error body is null or has no
                                                    // message key.
                                                    UiUtils.showToast("Bad connection.", activity);
                                                    e.printStackTrace();
                                                }

                                            }
                                        }
                                    });
                        } else {
                            UiUtils.showToast("Please enter a valid group name", activity);
                        }

                    }

                } else if (state == 2) {
                    //Invite the selected users to the new group.
                    InviteMutualsFragment inviteFragment =
                            FragmentManagerHelper.mixerFragment;
                    // Reads the selected members and group id from
                    // FragmentManagerHelper.mixerFragment and sends both in a single invite call.
                    DebugLog.logInfo("ChatroomsTab", inviteFragment.getSelectedMembers().
                            toString());
                    SelvebexServerCalls.inviteUsersToRoom(activity.authToken, activity.userId,
                            inviteFragment.getGroupId(), inviteFragment.getSelectedMembers(),
                            new JsonCallback() {

                                @Override
                                public void onResponse(JSONObject jsonObject, int statusCode,
                                                       String... text) {
                                    // Every status except 401 shows the server's message when one
                                    // is present; whatever the outcome, creation returns to step
                                    // 0.
                                    if (statusCode == 401) {
                                        UiUtils.showToast("Session expired." +
                                                " Please login again.", activity);
                                        activity.logout();
                                    } else {
                                        try {
                                            UiUtils.showToast(jsonObject.
                                                    getString("message"), activity);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    setState(0);
                                    // After inviting, the room reopened is the one just created,
                                    // not pendingRoomId.
                                    if (refreshAfterAction) {
                                        adapter.refreshItemsFor(inviteFragment.getGroupId());
                                        refreshAfterAction = false;
                                    }
                                }

                            });
                }
            }
        };

        createGroupButton.setOnClickListener(continueCancelListener);
        continueButton.setOnClickListener(continueCancelListener);
        // Cancel leaves creation at any step without a server call and, if refreshAfterAction is
        // set, reopens pendingRoomId.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setState(0);
                if (refreshAfterAction) {
                    adapter.refreshItemsFor(pendingRoomId);
                    refreshAfterAction = false;
                }
            }
        });

        // Applied last so it also reaches the views set up above, including the menu and buttons.
        UiUtils.applyTypefaceRecursively(rootView, UiUtils.getLightTypeface(getActivity()
                .getApplicationContext()));

        return rootView;
    }

    /**
     * Asks DataPopulator to reload rooms and, on success, mirrors activity.chitChats into the
     * adapter; if that list is null, the current rows stay as they are.
     */
    public void refreshRooms() {
        DebugLog.logInfo("ChatroomsTab", "refreshing rooms");
        DataPopulator.populateGroupChats(activity, new DataPopulator.DataCallback() {
            @Override
            public void onSuccess() {
                // Stopped first so the spinner ends even when the list is null.
                refreshLayout.setRefreshing(false);
                if (activity.chitChats != null) {
                    adapter.clear();
                    adapter.addAll(activity.chitChats);
                    adapter.notifyDataSetChanged();
                    //The rooms were repopulated, we subscribe again.
                    subscribeToRooms();
                    // For example, a reload returning zero rooms shows the empty layout, while
                    // three rooms hide it.
                    if (activity.chitChats.size() == 0) {
                        //Show empty screen
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure() {
                // On failure the old rows stay; only the spinner stops and a toast appears.
                DebugLog.logInfo("ChatroomsTab", "Refresh Group Chats Helper failed");
                UiUtils.showToast("There was an unexpected problem refreshing your message",
                        activity);
                refreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * Lets other code ask that the next finish or cancel of group creation reopen a room.
     */
    public void setRefreshAfterAction(boolean refreshAfterAction) {
        this.refreshAfterAction = refreshAfterAction;
    }

    /**
     * Subscribes one channel per loaded room, and again on every refresh; activity.chitChats must
     * be non-null, or the loop throws NullPointerException.
     */
    public void subscribeToRooms(){
        for (GroupChatRoom chatRoom : activity.chitChats) {
            PusherUtils.subscribeMeetChannel(activity, chatRoom.getChannelName());
        }
    }

    /**
     * State 0 hides both creation fragments and restores the menu; any non-zero value shows
     * continue and cancel and hides the menu, and 1 also opens the name fragment. Values other
     * than 0, 1 and 2 are stored, but no click branch handles them.
     */
    public void setState(int state) {
        if (state == 0) {
            //Hide views.
            FragmentManagerHelper.hideMixer(activity);
            FragmentManagerHelper.hideCreateGroupChat(activity);
            cancelButton.setVisibility(View.GONE);
            continueButton.setVisibility(View.GONE);
            createGroupsMenu.setVisibility(View.VISIBLE);
        } else {
            //Show views
            if (state == 1) {
                FragmentManagerHelper.showCreateGroupChat(activity);
            }
            cancelButton.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.VISIBLE);
            // Closed before hiding so that the menu comes back collapsed when state returns to 0.
            createGroupsMenu.close(true);
            createGroupsMenu.setVisibility(View.GONE);
        }
        this.state = state;

    }

    /**
     * Read only by the cancel button, and only while refreshAfterAction is true.
     */
    public void setPendingRoomId(String pendingRoomId) {
        this.pendingRoomId = pendingRoomId;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast throws ClassCastException if the fragment has any other host activity; every
        // listener here needs this field.
        activity = (SelvebexMainActivity) getActivity();

        //Create, populate the adapter.
        adapter = new GroupChatAdapter(activity);
        groupChatsList.setAdapter(adapter);
        // A divider height of 0 removes the line between rows.
        groupChatsList.setDividerHeight(0);
        // Without loaded rooms, the tutorial is not offered.
        if (activity.chitChats != null) {
            adapter.addAll(activity.chitChats);
            if (activity.chitChats.size() == 0) {
                //Show empty screen
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            groupChatsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                        long id) {
                    // Item clicks show a toast when offline; rows open rooms through the click
                    // listener that getView sets on each row.
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        UiUtils.showToast("No Internet Connection.", activity);
                    } else {
                        GroupChatRoom groupChatRoom = (GroupChatRoom) adapterView.getItemAtPosition
                                (position);

                    }
                }
            });

            // Offered only after rooms are loaded and the list is wired.
            showMeetTutorial();
        }
    }

    /**
     * Hides the tutorial; if it was showing, it also stores the shown flag so showMeetTutorial
     * skips the tutorial next time.
     */
    private void hideMeetTutorial() {

        if (tutorialView != null) {
            tutorialView.setVisibility(View.GONE);
            tutorialView = null;
            tutorialText = null;
            //Remember that the tutorial was shown
            SharedPreferences.Editor editor = activity.
                    getSharedPreferences(getString(R.string.session_preferences),
                            Context.MODE_PRIVATE).edit();
            editor.putBoolean(getString(R.string.shown_meet_tutorial), true);
            // commit writes synchronously, so the flag is saved before the method returns.
            editor.commit();
        } else {
            // With no tutorial tracked, the layout is still hidden by id so it stays gone.
            rootView.findViewById(R.id.meet_tutorial).setVisibility(View.GONE);
        }
    }

    /**
     * Reads the stored flag (default false) and, while it is false, shows tutorial text 1 and
     * keeps create disabled until text 3 appears.
     */
    private void showMeetTutorial() {
        SharedPreferences prefs = activity.
                getSharedPreferences(getString(R.string.session_preferences), Context.MODE_PRIVATE);
        // Holds the stored already-shown flag; the tutorial is set up only when it is false.
        boolean shouldShow = prefs.
                getBoolean(getString(R.string.shown_meet_tutorial), false);

        DebugLog.logInfo("ChatroomsTab", "Show Tutorial: " + shouldShow);

        if (!shouldShow) {
            if (createGroupButton != null) {
                // Create stays disabled until the user taps through to the third tutorial text.
                createGroupButton.setEnabled(false);
            }
            tutorialView = rootView.findViewById(R.id.meet_tutorial);
            tutorialText = (TextView) rootView.findViewById(R.id.meet_tutorial_text);
            tutorialView.setVisibility(View.VISIBLE);
            tutorialText.setText(getString(R.string.selvebex_mixer_tutorial_1));

            tutorialView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap advances by comparing the text on screen: text 1 goes to text 2,
                    // text 2 goes to text 3 and enables create, and text 3 hides the tutorial and
                    // records it.
                    if (tutorialText.getText().toString().
                            equals(getString(R.string.selvebex_mixer_tutorial_1))) {
                        tutorialText.setText(getString(R.string.selvebex_mixer_tutorial_2));
                    } else if (tutorialText.getText().toString().
                            equals(getString(R.string.selvebex_mixer_tutorial_2))) {
                        tutorialText.setText(getString(R.string.selvebex_mixer_tutorial_3));
                        createGroupButton.setEnabled(true);

                    } else {
                        hideMeetTutorial();
                    }
                }
            });


        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads rooms each time the fragment resumes, which comes after onActivityCreated has
        // set the activity and the adapter.
        refreshRooms();
    }

    /** Adapter for the chatroom view. **/
    private class GroupChatAdapter extends ArrayAdapter<GroupChatRoom> {
        /**
         * The same host activity as the fragment's field, cast from the context given to the
         * constructor.
         */
        private SelvebexMainActivity activity;
        private LayoutInflater inflater;

        public GroupChatAdapter(Context context) {
            // The layout and text-view id given here serve only ArrayAdapter's own getView, which
            // is overridden below.
            super(context, R.layout.chatrooms_group_chat_preview, R.id.group_chat_image);
            activity = (SelvebexMainActivity) context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Reopens each room whose id equals roomId through showChatroom, comparing null-safely: a
         * null roomId matches rooms with a null id, and duplicate ids open once per match.
         */
        public void refreshItemsFor(String roomId) {
            //Refresh our list.
            for (int i = 0; i < getCount(); i++) {
                GroupChatRoom room = getItem(i);
                if (roomId == null ? room.getRoomId() == null : roomId.equals(room.getRoomId())) {
                    //We need to refresh it.
                    FragmentManagerHelper.showChatroom(activity, room, ChatroomsTab.this);
                }
            }
        }

        /*
         * Helpers for getView method.
         */

        private void bindActions(final GroupChatRoom room, final ViewHolder holder,
                                 final View rowView){
            // Members see no buttons; non-members get accept and decline on their row.
            if (room.isMember()) {
                holder.acceptDeclineContainer.setVisibility(View.GONE);
            } else {
                holder.acceptDeclineContainer.setVisibility(View.VISIBLE);

                holder.acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Accepting changes only local state: the row becomes clickable, isMember
                        // is set and the options fragment opens; no server call is made here.
                        rowView.setEnabled(true);
                        room.isMember = true;
                        FragmentManagerHelper.showChatroomOptions(activity, room, ChatroomsTab.this,
                                true);
                        holder.acceptDeclineContainer.setVisibility(View.GONE);
                    }
                });


                holder.declineButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Decline asks for confirmation first, since the dialog states it can't be
                        // changed.
                        AlertDialog.Builder builder =
                                UiUtils.createDialogBuilder(activity);
                        builder.setMessage("Are you sure? Your decision can't be changed.")
                                .setPositiveButton("Decline", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        SelvebexServerCalls.rejectInvite(activity.authToken,
                                                activity.userId, room.getRoomId(),
                                                new JsonCallback() {
                                                    @Override
                                                    public void onResponse(JSONObject jsonObject,
                                                                           int statusCode,
                                                                           String... text) {
                                                        // Only a 2xx status counts as a successful
                                                        // decline and drops the row from the list.
                                                        if (statusCode == 401) {
                                                            //Unauthorized.
                                                            UiUtils.showToast("Session expired." +
                                                                    " Please login again.",
                                                                    activity);
                                                            activity.logout();
                                                        } else if (statusCode == 400) {
                                                            try {
                                                                UiUtils.showToast(jsonObject.
                                                                        getString("message"),
                                                                        activity);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        } else if (statusCode >= 200 && statusCode < 300) {
                                                            // Only the declined room is dropped from the
                                                            // adapter; the list is not reloaded from the server.
                                                            GroupChatAdapter.this.remove(room);
                                                            notifyDataSetChanged();
                                                        }
                                                    }
                                                });
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User cancelled the dialog
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog dialog = builder.create();

                        dialog.show();
                    }
                });

            }
        }

        /**
         * A null preview hides the line; an empty string still shows it.
         */
        private void bindPreview(GroupChatRoom room, ViewHolder holder){
            if (room.getMessagePreview() != null) {
                holder.previewView.setVisibility(View.VISIBLE);
                holder.previewView.setText(room.getMessagePreview());

            } else {
                holder.previewView.setVisibility(View.GONE);
            }
        }

        private void bindUnreadBadge(GroupChatRoom room, ViewHolder holder) {
            // The badge shows only for members with unread messages; 150 unread shows "99+" and 7
            // shows "7", and the name turns bold while there are unread messages.
            if (room.getNumUnreadMessages() > 0 && room.isMember()) {
                holder.unreadCount.setVisibility(View.VISIBLE);
                holder.unreadBubble.setVisibility(View.VISIBLE);
                if (room.getNumUnreadMessages() > 99) {
                    holder.unreadCount.setText("99+");
                } else {
                    holder.unreadCount.setText(room.getNumUnreadMessages() + "");
                }
                holder.nameView.setTypeface(UiUtils
                        .getLightTypeface(activity.getApplicationContext()), Typeface.BOLD);
            } else {
                // Cleared explicitly because a recycled row may still carry another room's badge
                // and bold name.
                holder.unreadCount.setVisibility(View.GONE);
                holder.unreadBubble.setVisibility(View.GONE);
                holder.nameView.setTypeface(UiUtils
                        .getLightTypeface(activity.getApplicationContext()));
            }
        }



        /**
         * Reuses row views through the ViewHolder stored as the tag, then rebinds every field for
         * the room at position, since a recycled row may hold another room's data.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final GroupChatRoom room = getItem(position);
            final View rowView;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with parent for its layout params but not attached, as ListView
                // requires.
                convertView = inflater.inflate(R.layout.chatrooms_group_chat_preview, parent, false);
                rowView = convertView;
                holder.acceptDeclineContainer = convertView.findViewById(R.id.accept_decline_container);
                holder.acceptButton = (ImageView)
                        convertView.findViewById(R.id.accept_group_chat);
                holder.declineButton = (ImageView)
                        convertView.findViewById(R.id.decline_group_chat);
                holder.unreadBubble = (ImageView) convertView
                        .findViewById(R.id.group_chat_unread_message_bubble);
                holder.unreadCount = (TextView) convertView.
                        findViewById(R.id.unread_messages_number);
                holder.groupImage = (ImageView) convertView.findViewById(R.id.group_chat_image);
                holder.nameView = (TextView) convertView.findViewById(R.id.group_chat_name);
                holder.previewView = (TextView) convertView.findViewById(R.id.group_chat_preview);
                holder.timeView = (TextView) convertView.findViewById(R.id.last_message_since);

                holder.nameView.setTypeface(UiUtils.getLightTypeface(
                        activity.getApplicationContext()), Typeface.BOLD);
                holder.previewView.setTypeface(UiUtils.getLightTypeface(
                        activity.getApplicationContext()));

                // Saved so that later recycles skip the view lookups.
                convertView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            // A recycled row may come from a room with the other membership state.
            convertView.setEnabled(room.isMember);

            // Set again on each bind so the listener captures this row's current room; a member's
            // click opens the room and reloads the list.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLog.logInfo("ChatroomsTab", "Clicked");
                    if (room.isMember) {

                        try {
                            FragmentManagerHelper.showChatroom(activity, room, ChatroomsTab.this);
                            refreshRooms();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    if (!room.isMember()){
                        DebugLog.logInfo("ChatroomsTab", "Not a member");
                    }
                }
            });






            holder.nameView.setText(room.getRoomName());
            holder.timeView.setText(room.getTimeSinceLastMessage());
            // Forced visible on every bind.
            holder.timeView.setVisibility(View.VISIBLE);


            // bindActions needs rowView so that accepting can re-enable the row.
            bindActions(room, holder, rowView);

            bindUnreadBadge(room, holder);
            bindPreview(room, holder);
            // Loads the room icon into the holder's image view through a CircleImageTarget.
            UiUtils.loadImageUrlIntoWithView(activity, new
                    CircleImageView.CircleImageTarget(holder.groupImage), room.getRoomIconUrl(),
                    null);
            return convertView;
        }

        /**
         * Caches the row's child views so getView searches for them only once per inflated row.
         */
        private class ViewHolder {
            private View acceptDeclineContainer;
            private ImageView acceptButton;
            private ImageView declineButton;
            private ImageView unreadBubble;
            private TextView unreadCount;
            private ImageView groupImage;
            private TextView nameView;
            private TextView previewView;
            private TextView timeView;
        }
    }
}
