/*
 * Runs one group chat room screen: the message list, the members popup, the overflow menu, a text
 * composer with an emoji popup, and photo uploads. onResume calls reloadConversation, and
 * loadConversation then fetches a page, rebuilds the member list and enables the input; scrolling
 * up to the header row fetches older pages into the top of the same adapter. Live messages arrive
 * through onMessageReceived, while sent messages and likes are shown at once and then posted to
 * the server, with a like flipped back when it can't be sent or gets an error reply. Photos go
 * from the dialog through onActivityResult or the crop step to uploadPicture, where
 * groupPictureMode chooses between room icon and picture message. Each server callback here treats
 * a 401 reply as an expired session and logs out.
 */
package net.selvebex.selvebex;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.emoji.Emoji;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.auxiliary.PusherUtils;
import net.selvebex.selvebex.auxiliary.RecentEmojiManager;
import net.selvebex.selvebex.camera.CameraIntentCallback;
import net.selvebex.selvebex.camera.CameraIntentHelper;
import net.selvebex.selvebex.camera.Gallery;
import net.selvebex.selvebex.camera.crop.CropHelper;
import net.selvebex.selvebex.framework.ChatMember;
import net.selvebex.selvebex.framework.ChatRoomMessage;
import net.selvebex.selvebex.ui.ChatRoomsTutorial;
import net.selvebex.selvebex.ui.CircleImageView;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRoomConversationFragment extends Fragment {
    /**
     * Set in onCreateView from getActivity(); every server call takes its auth token and user id
     * from here, so methods that call the server need onCreateView to have run first.
     */
    private SelvebexMainActivity activity;
    private ChatroomsTab parentTab;
    private ViewGroup rootView;
    private View sendButton;
    private View cancelButton;
    private TextView overCapacityText;
    private ImageButton backButton;
    private View moreButton;
    private Button closeMembersButton;
    private View friendsButton;
    private ListView moreOverflowList;
    private EmojiEditText inputField;
    private ListView messagesList;
    private RecyclerView membersRecycler;
    private View membersPopupContainer;
    private TextView roomNameText;
    public boolean chatActive = false;
    private TextView roomCountText;
    private ImageButton addPictureButton;
    View progressView;
    TextView pseudonymName;
    ImageView pseudonymAvatar;
    View friendRequestsLayout;
    private ImageButton emojiButton;
    private com.vanniktech.emoji.EmojiPopup emojiPopup;
    private ImageView overlayImage;
    private View newMessageBar;
    private View loadEarlierProgress;
    private ChatRoomsTutorial chatTutorial;
    private View friendReportView;
    private View reportUserView;
    /**
     * Becomes true only after a load succeeds. The scroll listener won't page older messages
     * before then, so the empty list's first layout can't start a second request.
     */
    private boolean firstLoadDone;
    /**
     * Set when a load returns an empty messages array, which stops any further paging;
     * reloadConversation clears it.
     */
    private boolean noMoreMessages;

    /**
     * Taken from the "to_id" argument when the fragment has arguments, otherwise null.
     */
    private String toId;
    /**
     * Replaced by a fresh list on each successful load. sendMessage reads it to find mentions,
     * bindBody reads it to colour them, and addMember and removeMember edit it in place.
     */
    private List<ChatMember> members;
    /**
     * Holds the room's channel name, not a user id; it is the channel subscribed in onCreateView
     * and unsubscribed after leaving the room.
     */
    private String currentUserId;
    private String roomId;
    public GroupChatRoom chatRoom;

    /**
     * When true, a successful load shows the blocking text and leaves the input and send button
     * disabled.
     */
    private boolean overCapacity = false;

    private final String LOG_TAG = "ChatRoomsFragment";
    /**
     * Length in milliseconds of the members popup fade in and fade out.
     */
    private final int ANIMATION_DURATION = 600;
    private MessageAdapter messageAdapter;
    private final String TUTORIAL_SEEN_KEY = "SEEN_CHATROOMS_TUTORIAL";

    /**
     * Row indexes of the overflow list. The item click switch compares the tapped position with
     * these, so the order of the array resource decides which action each row runs.
     */
    private final int ACTION_TOGGLE_MEMBERS = 0;
    private final int ACTION_CHANGE_PICTURE = 1;
    private final int ACTION_LEAVE_CHAT = 2;
    private final int ACTION_ROOM_INFO = 3;

    /**
     * When true, onCreateView opens the members popup as soon as the view is built.
     */
    private boolean showTutorialOnStart = false;

    /**
     * Copies the room id and channel name out of room; the room must be non-null here, unlike the
     * three-argument form, which catches the exception.
     */
    public ChatRoomConversationFragment(GroupChatRoom room, ChatroomsTab parent) {
        super();
        chatRoom = room;
        roomId = room.getRoomId();
        currentUserId = room.getChannelName();
        parentTab = parent;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Passes the camera helper's state along with the fragment's; the helper is created by
        // initCamera during onCreateView.
        cameraHelper.onSaveInstanceState(outState);
    }

    public ChatRoomConversationFragment(GroupChatRoom room, ChatroomsTab parent, boolean showTutorial) {
        super();
        try {
            // The try block only guards reading from room, so with a null room the stack trace is
            // printed and the other fields stay unset.
            chatRoom = room;
            roomId = room.getRoomId();
            currentUserId = room.getChannelName();
            parentTab = parent;
            showTutorialOnStart = showTutorial;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The cast requires the app's Application object to be a SelvebexApplication; each start
        // logs the screen name once.
        SelvebexApplication application = (SelvebexApplication) getActivity().getApplication();
        application.trackScreen("Chatrooms Conversation Page");
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        try {
            DebugLog.logInfo(LOG_TAG, "onCreateView");
            activity = (SelvebexMainActivity) getActivity();

            // Subscribes to the room's channel each time the view is built, using the channel name
            // held in currentUserId.
            PusherUtils.subscribeMeetChannel(activity, currentUserId);

            if (getArguments() != null) {
                toId = getArguments().getString("to_id");
            } else {
                toId = null;
            }

            rootView = (ViewGroup) inflater.inflate(R.layout.chatrooms_conversation_fragment, container, false);

            overlayImage = (ImageView) rootView.findViewById(R.id.image_overlay);
            overlayImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    overlayImage.setVisibility(View.GONE);
                }
            });

            chatTutorial = (ChatRoomsTutorial) rootView.findViewById(R.id.chatrooms_tutorial);
            // Shown the first time a room opens; dismissing it keeps the seen flag.
            final SharedPreferences preferences = activity.getSharedPreferences(
                    getString(R.string.session_preferences), Context.MODE_PRIVATE);
            if (!preferences.getBoolean(TUTORIAL_SEEN_KEY, false)) {
                chatTutorial.setVisibility(View.VISIBLE);
                chatTutorial.setCB(new ChatRoomsTutorial.CloseListener() {
                    @Override
                    public void onFinished() {
                        preferences.edit().putBoolean(TUTORIAL_SEEN_KEY, true).commit();
                    }
                });
            }

            // Found here but only read by other code through the package-visible field.
            friendRequestsLayout = rootView.findViewById(R.id.friend_requests_layout);

            backButton = (ImageButton) rootView.findViewById(R.id.chatrooms_back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The newest message id goes to the server before the room closes, and the
                    // parent list is refreshed so it can reflect the read state.
                    markAsRead();
                    parentTab.refreshRooms();
                    FragmentManagerHelper.hideChatroom(activity);
                }
            });

            moreButton = rootView.findViewById(R.id.chatroom_more_button);

            moreOverflowList = (ListView) rootView.findViewById(R.id.chatroom_more_overflow);
            // Rows come from the meet_conversation_actions array, in the order the ACTION_
            // constants expect.
            ArrayAdapter overflowAdapter = ArrayAdapter.createFromResource(activity,
                    R.array.meet_conversation_actions, android.R.layout.simple_spinner_dropdown_item);

            moreOverflowList.setAdapter(overflowAdapter);
            moreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The more button toggles the overflow list; a tap on the label bar or the
                    // message area only ever closes it.
                    if (moreOverflowList.getVisibility() == View.GONE) {
                        moreOverflowList.setVisibility(View.VISIBLE);
                    } else {
                        moreOverflowList.setVisibility(View.GONE);
                    }
                    DebugLog.logInfo(LOG_TAG, "VISIBILITY: " + moreOverflowList.getVisibility());
                }
            });

            rootView.findViewById(R.id.label_bar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreOverflowList.getVisibility() == View.VISIBLE) {
                        moreOverflowList.setVisibility(View.GONE);
                    }
                }
            });

            rootView.findViewById(R.id.message_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreOverflowList.getVisibility() == View.VISIBLE) {
                        moreOverflowList.setVisibility(View.GONE);
                    }
                }
            });

            membersRecycler = (RecyclerView) rootView.findViewById(R.id.view_members_popup);
            membersPopupContainer = rootView.findViewById(R.id.view_members_popup_container);

            // Opens the members popup without animation preconditions, since
            // setMembersPopupVisible resets alpha to 0 before fading in.
            if (showTutorialOnStart) {
                setMembersPopupVisible(true);
            }

            closeMembersButton = (Button) rootView.findViewById(R.id.close_view_button);
            closeMembersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The container field is set before this listener can run, so the check only
                    // matters if the layout has no such view.
                    if (membersPopupContainer != null) {
                        setMembersPopupVisible(false);
                    }
                }
            });

            moreOverflowList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    switch (pos) {
                        case ACTION_TOGGLE_MEMBERS:
                            // Toggle by visibility: GONE means fully hidden, because the fade-out
                            // sets GONE only when its animation ends.
                            if (membersPopupContainer.getVisibility() == View.GONE) {
                                setMembersPopupVisible(true);
                            } else {
                                setMembersPopupVisible(false);
                            }
                            break;
                        case ACTION_CHANGE_PICTURE:
                            // Setting the mode before the dialog makes the upload that follows
                            // become the room icon rather than a picture message.
                            groupPictureMode=true;
                            showPhotoDialog();
                            break;
                        case ACTION_LEAVE_CHAT:
                            leaveChat();
                            break;
                        case ACTION_ROOM_INFO:
                            // pushPreferences is null until a load reply has carried
                            // push_notification_preferences.
                            FragmentManagerHelper.showRoomNotificationSettings(activity, getRoomId(), pushPreferences);
                            break;
                    }

                    // Any chosen action closes the overflow list, including the ones that open
                    // dialogs.
                    moreOverflowList.setVisibility(View.GONE);
                    DebugLog.logInfo(LOG_TAG, "SELECTED: " + pos);
                }
            });

            roomNameText = (TextView) rootView.findViewById(R.id.room_name);
            roomCountText = (TextView) rootView.findViewById(R.id.room_count);

            sendButton = rootView.findViewById(R.id.textSendButton);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Text made only of whitespace is ignored: "   " has length 3 but length 0
                    // once whitespace is stripped, so nothing is sent.
                    if (inputField.getText().toString().length() > 0 &&
                            inputField.getText().toString().replaceAll("\\s+", "").length() > 0) {
                        String message = inputField.getText().toString();
                        // The field is cleared only when the network is up, so offline the text
                        // stays in place for another try while sendMessage shows the no-connection
                        // toast.
                        if (NetworkUtils.isNetworkAvailable(activity)) {
                            inputField.setText("");
                        }
                        sendMessage(message);
                    }
                }
            });

            progressView = rootView.findViewById(R.id.progress);

            inputField = (EmojiEditText) rootView.findViewById(R.id.textinput);

            emojiButton = (ImageButton) rootView.findViewById(R.id.emoji_button);
            emojiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emojiPopup.toggle();
                }
            });

            // initEmoji needs rootView and inputField, so it must come after the input field is
            // found; the emoji button listener only reads emojiPopup on click.
            initEmoji();

            messagesList = (ListView) rootView.findViewById(R.id.messages_view);

            // The header row holds the load-earlier spinner and sits at list position 0, the
            // position the scroll listener watches to start paging.
            View headerView = inflater.inflate(R.layout.conversation_load_earlier_chatrooms, messagesList, false);
            loadEarlierProgress = headerView.findViewById(R.id.load_earlier_progress);
            loadEarlierProgress.setVisibility(View.GONE);
            messagesList.addHeaderView(headerView);

            messagesList.setOnScrollListener(scrollListener);

            messageAdapter = new MessageAdapter(activity);
            messagesList.setAdapter(messageAdapter);

            friendReportView = rootView.findViewById(R.id.chatrooms_friend_report);
            pseudonymAvatar = (ImageView) rootView.findViewById(R.id.pseudonym_avatar);
            pseudonymName = (TextView) rootView.findViewById(R.id.pseudonym_name);

            reportUserView = rootView.findViewById(R.id.report_chatroom_user);
            friendsButton = rootView.findViewById(R.id.friends_button);
            cancelButton = rootView.findViewById(R.id.cancel_button);

            overCapacityText = (TextView) rootView.findViewById(R.id.send_blocking);
            overCapacityText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.showToast("This ChatRoom is over capacity. Check back soon to send messages!", activity);
                }
            });

            // Both stay disabled until a load succeeds without the room being over capacity.
            inputField.setEnabled(false);
            sendButton.setEnabled(false);

            Typeface lightTypeface = UiUtils.getLightTypeface(activity.getApplicationContext());

            // set all fonts to be light type
            UiUtils.applyTypefaceRecursively(rootView, lightTypeface);

            newMessageBar = rootView.findViewById(R.id.new_message_bar);
            TextView newMessageText = (TextView) rootView.findViewById(R.id.new_message_bar_text);

            // Set after the recursive pass so the new-message bar keeps the regular typeface
            // instead of the light one.
            newMessageText.setTypeface(UiUtils.getRegularTypeface(activity.getApplicationContext()));
            newMessageBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newMessageBar.setVisibility(View.GONE);
                    // ListView.getCount() includes the header row, so this jumps to the last
                    // message and hides the bar.
                    messagesList.setSelection(messagesList.getCount());
                }
            });

            addPictureButton = (ImageButton) rootView.findViewById(R.id.add_picture_button);
            addPictureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Photos from this button become picture messages in the room, not the room
                    // icon.
                    groupPictureMode = false;
                    showPhotoDialog();
                }
            });
            // Creates cameraHelper, which onSaveInstanceState and onActivityResult use.
            initCamera();

            //group photo stuff
            if (chatRoom.getRoomIconUrl() != null && !chatRoom.getRoomIconUrl().equals("null")) {
                // Shown only when the icon url is non-null and not the literal text "null";
                // otherwise the whole group image view is hidden.
                ImageView groupPhoto = (ImageView) rootView.findViewById(R.id.group_photo);
                UiUtils.loadImageUrlIntoWithView(activity, new CircleImageView.CircleImageTarget(groupPhoto), chatRoom.getRoomIconUrl(), null);
            } else {
                View groupPhoto = rootView.findViewById(R.id.group_chat_image);
                groupPhoto.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // Any failure while building the view is printed, and whatever rootView holds at that
            // point is returned.
            ex.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard so it doesn't stay open over the screen once this fragment is
        // gone.
        UiUtils.hideKeyboard(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume drops the loaded messages and fetches the newest page again.
        reloadConversation();
    }

    public void removeMember(String memberId) {
        // Stops after the first match; removing inside the for-each and then moving on would throw
        // ConcurrentModificationException.
        for (ChatMember m : members) {
            if (m.getMemberId().equals(memberId)) {
                members.remove(m);
                break;
            }
        }
    }

    public void updateMessageLikes(String roomId, String messageId, int numLikes) {
        // Ignores events for other rooms, then changes only the first message whose id matches and
        // redraws the list.
        if (chatRoom.getRoomId().equals(roomId)) {
            for (int i = 0; i < messageAdapter.getCount(); i++) {
                ChatRoomMessage m = messageAdapter.getItem(i);
                if (m.getMessageId().equals(messageId)) {
                    m.setNumLikes(numLikes);
                    messageAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public void addMember(String memberId, String memberName, String memberImage) {
        // The joiner's own event may arrive after the page that already lists them.
        removeMember(memberId);
        // The list is the one passed to MembersAdapter by the last load, so the popup shows the
        // change when it next binds its rows.
        members.add(new ChatMember(memberId, memberName, memberImage));
    }

    /**
     * Initiate Camera Intent
     */
    private void launchCamera() {
        cameraHelper.startCameraIntent();
    }

    /**
     * Camera dialog
     */
    private void showPhotoDialog() {
        // The two request flags record which source was picked, and onActivityResult uses them to
        // route the result.
        AlertDialog.Builder builder = UiUtils.createDialogBuilder(this.getActivity());
        builder.setTitle("Upload Photo");

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setNeutralButton("Gallery", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Flags are set before the activity starts, so the result is routed to the gallery
                // branch.
                cameraRequested = false;
                galleryRequested = true;
                Intent i = new Intent(ChatRoomConversationFragment.this.getActivity(), Gallery.class);
                ChatRoomConversationFragment.this.getActivity().startActivityForResult(i, 2);
            }
        });

        builder.setPositiveButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The gallery flag is cleared first so a camera result isn't read as a gallery
                // path.
                galleryRequested = false;
                cameraRequested = true;
                launchCamera();
            }
        });

        UiUtils.showStyledDialog(builder);
    }

    /**
     * Camera init
     */
    private void initCamera() {
        // Every callback reads getActivity() when it runs, so it needs the fragment to be attached
        // then; onPhotoCaptured and onNoPhotoReturned only log.
        cameraHelper = new CameraIntentHelper(getActivity(), new CameraIntentCallback() {
            @Override
            public void onPhotoCaptured(Date timestamp, Uri uri, int rotationForWarp) {
                Log.d("Camera", "on photo uri found");
            }

            @Override
            public void onCameraUnavailable() {
                Toast.makeText(getActivity().getApplicationContext(), "Error: Could not take photo", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCaptureCancelled() {
                Toast.makeText(getActivity().getApplicationContext(), "Warning: Camera Intent Cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStorageUnavailable() {
                Toast.makeText(getActivity().getApplicationContext(), "SD Card not mounted", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCaptureError(Exception e) {
                Toast.makeText(getActivity().getApplicationContext(), "Error: Something unexpected occurred.", Toast.LENGTH_LONG).show();
                Log.d(getClass().getName(), String.valueOf(e.getMessage()));
            }

            @Override
            public void onUriDiscarded(Uri photoUri) {
                // The captured photo's uri is handed to the crop screen; uploadCroppedPicture
                // takes it from there once a cropped uri exists.
                CropHelper.startCrop(photoUri, getActivity());
            }

            @Override
            public void onNoPhotoReturned() {
                Log.d("Camera", "Photo URI not found");
            }
        });
    }

    /**
     * These two flags are set together by showPhotoDialog, always with exactly one of them true
     * after a choice.
     */
    private boolean cameraRequested = false;
    private boolean galleryRequested = false;
    private CameraIntentHelper cameraHelper;
    /**
     * Read by uploadPicture: true sends the bitmap as the room icon, false as a picture message.
     */
    private boolean groupPictureMode;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera branch is checked first; when neither flag has been set the result is
        // dropped.
        if (cameraRequested) {
            cameraHelper.onActivityResult(requestCode, resultCode, data);
        } else if (galleryRequested) {
            try {
                // The chosen path comes from the "path" extra; a missing data intent ends in the
                // catch, which only prints the trace.
                String picturePath = data.getStringExtra("path");
                activity.pendingPicturePath = picturePath;
                DebugLog.logInfo(LOG_TAG, "newImagePath loaded in onActivityResult");
                // The path is stored on the activity and uploadProfilePicture is called only when
                // the activity reports a logged-in user.
                if (activity.isLoggedIn() && activity.user != null) {
                    activity.uploadProfilePicture();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void uploadCroppedPicture(Uri croppedUri, int rotation) {
        // Loads the cropped image from its uri, then follows the same downscale, rotate and upload
        // path as any other picture.
        Bitmap croppedImage = CropHelper.loadBitmap(activity, croppedUri);
        uploadPicture(croppedImage, rotation);
    }

    public void uploadPicture(Bitmap picture, int rotation) {
        DebugLog.logInfo(LOG_TAG, "uploadPicture");
        // Downscaling comes before rotating, so the rotation works on the reduced bitmap.
        picture = UiUtils.downscaleBitmap(picture);
        picture = UiUtils.rotateBitmap(picture, rotation);
        if (groupPictureMode) {
            uploadGroupPicture(picture);
        } else {
            uploadMeetPicture(picture);
        }
    }

    private void uploadGroupPicture(Bitmap picture) {
        DebugLog.logInfo(LOG_TAG, "uploadGroupChatPicture");
        // A 201 reply means the room icon changed; other replies show the server's "message"
        // field, or a fixed text when it can't be read.
        SelvebexServerCalls.uploadRoomAvatar(activity.authToken, activity.userId, roomId, picture, new JsonCallback() {
            @Override
            public void onResponse(JSONObject json, int code, String... headers) {
                //401 = not logged in anymore
                if (code == 401){
                    UiUtils.showToast("Session expired. Please login again.", activity);
                    activity.logout();
                } else if (code == 201) {
                    UiUtils.showToast("Changed group picture.", activity);
                } else {
                    try {
                        String message = json.getString("message");
                        UiUtils.showToast(message, activity);
                    } catch (Exception e) {
                        UiUtils.showToast("Error uploading picture to group.", activity);
                    }
                }
            }
        });
    }

    private void uploadMeetPicture(Bitmap picture) {
        DebugLog.logInfo(LOG_TAG, "uploadPictureServerCall");
        // The upload only stores the image; the picture appears in the room after
        // sendPictureMessage posts its url.
        SelvebexServerCalls.uploadMeetPicture(activity.authToken, activity.userId, roomId, picture, new JsonCallback() {
            @Override
            public void onResponse(JSONObject json, int code, String... headers) {
                //401 = not logged in anymore
                if (code == 401) {
                    UiUtils.showToast("Session expired. Please login again.", activity);
                    activity.logout();
                } else if (code == 201) {
                    try {
                        DebugLog.logInfo(LOG_TAG, "upload meet photo json null ? " + (json == null));
                        DebugLog.logInfo(LOG_TAG, json.toString());
                        // A 201 reply without "image_url" goes to the catch, so no picture message
                        // is sent and an error toast shows.
                        String imageUrl = json.getString("image_url");
                        DebugLog.logInfo(LOG_TAG, "Image URL " + imageUrl);
                        sendPictureMessage(imageUrl);
                    } catch (Exception ex) {
                        UiUtils.showToast("Error uploading picture.", activity);
                        DebugLog.logInfo(LOG_TAG, "json parse error from uploading picture");
                    }
                } else {
                    try {
                        String message = json.getString("message");
                        UiUtils.showToast(message, activity);

                        DebugLog.logInfo(LOG_TAG, message);
                    } catch (Exception e) {
                        UiUtils.showToast("Error uploading picture.", activity);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void sendPictureMessage(String url) {
        DebugLog.logInfo(LOG_TAG, "uploadPictureToGroupChat");
        // Sends empty text with the image url, no mention lists, and false for the same flag
        // sendMessage passes.
        SelvebexServerCalls.sendRoomMessage(activity.authToken, activity.userId, roomId, "", url, null, null, null, false, new JsonCallback() {
            @Override
            public void onResponse(JSONObject json, int code, String... headers) {
                //401 = not logged in anymore
                if (code == 401) {
                    UiUtils.showToast("Session expired. Please login again.", activity);
                    activity.logout();
                } else if (code == 201) {
                    // The room's own Pusher echo skips the sender, so the page is reloaded to show
                    // the picture.
                    reloadConversation();
                } else {
                    UiUtils.showToast("Error uploading picture.", activity);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fills the name and member count once the activity exists, using the room passed to the
        // constructor.
        if (chatRoom != null) {
            updateRoomHeader();
        }
    }

    public void onMessageReceived(final JSONObject messageJson) {
        DebugLog.logInfo(LOG_TAG, "firstLoadFinished:" + firstLoadDone);
        // Posting to the list runs the update on the thread that owns its views, which adapter
        // changes and view updates require.
        messagesList.post(new Runnable() {
            @Override
            public void run() {
                    ChatRoomMessage message = new ChatRoomMessage(messageJson);
                    // Appended at the end, the newest position, then marked read so the server's
                    // read point follows the live feed.
                    messageAdapter.add(message);

                    messageAdapter.notifyDataSetChanged();
                    markAsRead();
                    showNewMessageBar();
                    // The sound plays only for messages whose sender id differs from the signed-in
                    // user's id.
                    if (!activity.userId.equals(message.getSenderId())) {
                        UiUtils.playSound(activity, R.raw.message_received);
                    }
            }
        });
    }

    private RecentEmojiManager emojiSource;
    private void initEmoji() {
        // Emoji tapped in the popup are recorded in this manager, which also feeds the popup's
        // recent tab.
        emojiSource = new RecentEmojiManager(activity);
        emojiPopup = com.vanniktech.emoji.EmojiPopup.Builder.fromRootView(rootView).
                setOnEmojiBackspaceClickListener(new com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener() {
                    @Override
                    public void onEmojiBackspaceClick(View view) {
                        DebugLog.logInfo(LOG_TAG, "Clicked on Backspace");
                    }
                }).
                setOnEmojiClickListener(new com.vanniktech.emoji.listeners.OnEmojiClickListener() {
                    @Override
                    public void onEmojiClick(com.vanniktech.emoji.EmojiImageView imageView, Emoji emoji) {
                        DebugLog.logInfo(LOG_TAG, "Clicked on emoji " + emoji.getUnicode());
                        emojiSource.addEmoji(emoji);
                    }
                }).setRecentEmoji(emojiSource).
                setOnEmojiPopupShownListener(new com.vanniktech.emoji.listeners.OnEmojiPopupShownListener() {
                    @Override
                    public void onEmojiPopupShown() {
                        // The button shows a keyboard icon while the popup is open and the emoji
                        // icon again when it closes.
                        emojiButton.setImageResource(R.drawable.ic_keyboard_grey_500_36dp);
                    }
                }).setOnSoftKeyboardOpenListener(new com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener() {
            @Override
            public void onKeyboardOpen(int height) {
                DebugLog.logInfo(LOG_TAG, "Opened soft keyboard");
            }
        }).
                setOnEmojiPopupDismissListener(new com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener() {
                    @Override
                    public void onEmojiPopupDismiss() {
                        emojiButton.setImageResource(R.drawable.emoji_people);
                    }
                }).
                setOnSoftKeyboardCloseListener(new com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener() {
                    @Override
                    public void onKeyboardClose() {
                        // Closing the soft keyboard also closes the emoji popup so it isn't left
                        // open on its own.
                        emojiPopup.dismiss();
                    }
                }).build(inputField);
    }

    public boolean onBackPressed() {
        // When the emoji popup is showing, the first back press only dismisses it, and on the
        // room's notification settings it returns to the room. Every branch returns true, so the
        // back press never goes past this fragment.
        if (emojiPopup != null && emojiPopup.isShowing()) {
            emojiPopup.dismiss();
            return true;
        } else if (FragmentManagerHelper.roomNotificationSettingsFragment != null) {
            FragmentManagerHelper.restoreChatroom(activity);
            return true;
        } else {
            parentTab.refreshRooms();
            FragmentManagerHelper.hideChatroom(activity);
            return true;
        }
    }

    private void leaveChat(){
        // The dialog can't be dismissed by tapping outside; only Yes calls leaveRoom.
        AlertDialog.Builder builder = UiUtils.createDialogBuilder(activity);
        builder.setTitle("Leave chat")
                .setMessage("Are you sure you want to leave this conversation?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SelvebexServerCalls.leaveRoom(activity.authToken, activity.userId, roomId, new JsonCallback() {
                            @Override
                            public void onResponse(JSONObject json, int statusCode, String... headers) {
                                if (statusCode == 401){
                                    UiUtils.showToast("Session expired. Please login again.", activity);
                                    activity.logout();
                                } else if (statusCode == 204){
                                    // A 204 reply refreshes the room list, unsubscribes from the
                                    // room channel and closes this screen.
                                    UiUtils.showToast("Leaving conversation...", activity);
                                    activity.tabsViewPager.refreshChatrooms();
                                    PusherUtils.unsubscribeChatRoom(activity, currentUserId);
                                    FragmentManagerHelper.hideChatroom(activity);
                                } else {
                                    try {
                                        String errorMessage = json.getString("message");
                                        UiUtils.showToast(errorMessage, activity);
                                    } catch (Exception jsonException) {
                                        UiUtils.showToast("Error.", activity);
                                    }
                                }
                            }
                        });
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        UiUtils.showStyledDialog(builder);
    }

    public void sendMessage(String message) {
        // Reconnects the Pusher link first so replies and live messages reach the room after
        // sending.
        PusherUtils.reconnectIfNeeded(activity);
        if (NetworkUtils.isNetworkAvailable(activity)) {
            message = message.trim();
            // The local copy has an empty message id and the current time in Unix seconds as a
            // string; markAsRead skips an empty id, so this copy is never sent as the read point.
            ChatRoomMessage messageObj = new ChatRoomMessage("", activity.userId, null,
                    activity.user.getImageUrl(), null, message, null, 0, false, false, null,
                    "" + (System.currentTimeMillis() / 1000L));

            messageAdapter.add(messageObj);
            messageAdapter.notifyDataSetChanged();

            ArrayList<String> mentionIds = new ArrayList<>();
            ArrayList<Integer> mentionStarts = new ArrayList<>();
            ArrayList<Integer> mentionLengths = new ArrayList<>();
            // Mentions are found by plain substring search on "@" plus the member name, recording
            // only the first place each name occurs. With members Ann and Bob, "hi @Ann and @Bob"
            // gives starts [3, 12] and lengths [4, 4].
            for (ChatMember m : members) {
                String mention = "@" + m.getName();
                int idx = message.indexOf(mention);
                if (message.contains(mention)) {
                    mentionIds.add(m.getMemberId());
                    mentionStarts.add(idx);
                    mentionLengths.add(mention.length());
                }
            }

            // The text sent is the trimmed one, so the mention offsets line up with what the
            // server receives.
            SelvebexServerCalls.sendRoomMessage(activity.authToken, activity.userId, chatRoom.getRoomId(), message, null, mentionIds, mentionStarts, mentionLengths, false, new JsonCallback() {
                @Override
                public void onResponse(JSONObject json, int code, String... headers) {
                    if (code == 401) {
                        Toast.makeText(activity, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                        activity.logout();
                    } else if (code == 201) {
                        try {
                            DebugLog.logInfo(LOG_TAG, json.toString());
                            // The two fields are read only to check they are present; a missing
                            // one is logged, and the local copy stays in the list either way.
                            json.getBoolean("show_message");
                            json.getBoolean("is_banned");
                        } catch (Exception e) {
                            DebugLog.logWarning(LOG_TAG, "Error sending message");
                            if (json != null) {
                                DebugLog.logWarning(LOG_TAG, json.toString());
                            }
                        }
                    } else {
                        try {
                            String message = json.getString("message");
                            UiUtils.showToast(message, activity);
                        } catch (Exception e) {
                            // No reply, or one without a message: the send still failed.
                            UiUtils.showToast("An error occurred, please try again.", activity);
                            e.printStackTrace();
                        }
                    }
                }
            });
            // The sent sound plays as soon as the request is issued, before any reply.
            UiUtils.playSound(activity, R.raw.message_sent);
        } else {
            Toast.makeText(activity, "No Internet Connection.",
                    Toast.LENGTH_SHORT).show();
            // Offline, nothing is added to the list and no request is made.
            messageAdapter.notifyDataSetChanged();
        }

    }

    public void updateRoomHeader(){
        roomNameText.setText(chatRoom.getRoomName());
        // A count of 1 reads "1 student in this room", 5 reads "5 students in this room", and 0 or
        // less hides the line.
        if (chatRoom.getNumInChat() > 0) {
            roomCountText.setVisibility(View.VISIBLE);
            String school = " students ";
            if (chatRoom.getNumInChat() == 1) {
                school = " student ";
            }
            roomCountText.setText(chatRoom.getNumInChat() + school + "in this room");
        } else {
            roomCountText.setVisibility(View.GONE);
        }
    }

    public void setActiveTab(int numInChat){
        // Stores the new member count on the room and redraws the header with it.
        chatRoom.setNumInChat(numInChat);
        updateRoomHeader();
    }

    public void showNewMessageBar() {
        // The list's adapter wraps the messages with the header row, so its count is messages plus
        // one. With 10 messages the count is 11 and the bar stays hidden only when the last
        // visible row is position 9, the message that was newest before this one arrived.
        if (messagesList.getLastVisiblePosition() != messagesList.getAdapter().getCount() - 2) {
            newMessageBar.setVisibility(View.VISIBLE);
        }
    }

    public String getRoomId(){
        return roomId;
    }

    private String getLastMessageId() {
        // Returns the id of item 0, the oldest message loaded, or null when the list is empty, as
        // on a fresh reload.
        if (messageAdapter.getCount() == 0) {
            return null;
        }
        ChatRoomMessage firstMessage = messageAdapter.getItem(0);
        return firstMessage.getMessageId();
    }

    public void reloadConversation(){
        // Clearing the flags and the adapter first means the next load fetches the newest page and
        // paging starts again from there.
        firstLoadDone = false;
        noMoreMessages = false;
        messageAdapter.clear();
        loadConversation();
    }

    JSONObject pushPreferences;

    public void loadConversation() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "No Internet Connection.", Toast.LENGTH_SHORT).show();
            loadEarlierProgress.setVisibility(View.GONE);
        } else {
            // Only one request runs at a time; a second call just hides the paging spinner.
            if (loadingConversation) {
                loadEarlierProgress.setVisibility(View.GONE);
                return;
            }
            loadingConversation = true;
            DebugLog.logInfo(LOG_TAG, "Conversation call");
            // The full-screen spinner shows only for the first page; older pages show the header
            // spinner set by the scroll listener.
            if (messageAdapter.getCount() == 0) {
                progressView.setVisibility(View.VISIBLE);
            }
            final String channel = getRoomId();

            // The oldest loaded message id goes to the server, so paging asks relative to what is
            // already on screen.
            final String lastMessageId = getLastMessageId();
            SelvebexServerCalls.getRoomConversation(activity.authToken, activity.userId, chatRoom.getRoomId(), lastMessageId, new JsonCallback() {

                @Override
                public void onResponse(JSONObject json, int code, String... headers) {
                    if (code == 401) {
                        Toast.makeText(activity, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                        activity.logout();
                    } else if (code == 200) {
                        try {
                            if (messageAdapter.getCount() == 0) {
                            }
                            DebugLog.logInfo(LOG_TAG, json.toString());

                            JSONArray membersJSON = json.getJSONArray("members");
                            // Members are rebuilt from each reply, so the list always matches the
                            // latest page's members array.
                            members = new ArrayList<>();
                            for (int i = 0; i < membersJSON.length(); i++) {
                                members.add(new ChatMember(membersJSON.getJSONObject(i)));
                            }

                            if (rootView != null) {
                                // The recycler is looked up again from rootView and given a new
                                // adapter over the new list on every load.
                                membersRecycler = (RecyclerView) rootView.findViewById(R.id.view_members_popup);
                            }
                            if (membersRecycler != null) {
                                membersRecycler.setHasFixedSize(true);

                                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
                                membersRecycler.setLayoutManager(layoutManager);

                                RecyclerView.Adapter membersAdapter = new MembersAdapter(members);
                                membersRecycler.setAdapter(membersAdapter);
                            }

                            JSONArray messages = json.getJSONArray("messages");
                            DebugLog.logInfo(LOG_TAG, "message count from call: " + messages.length());
                            // Each message is inserted at index i, so the page lands at the top in
                            // reply order. With [m5, m6] loaded and a reply of [m3, m4], the list
                            // becomes [m3, m4, m5, m6].
                            for (int i = 0; i < messages.length(); i++) {

                                ChatRoomMessage message = new ChatRoomMessage(messages.getJSONObject(i));

                                messageAdapter.insert(message, i);
                            }

                            messageAdapter.notifyDataSetChanged();
                            progressView.setVisibility(View.GONE);
                            // List positions count the header row, so this scrolls relative to the
                            // inserted page and keeps the reader near where older messages end.
                            messagesList.setSelection(messages.length() - 1);
                            // An empty page marks the history as exhausted and stops further
                            // paging.
                            if (messages.length() == 0) {
                                noMoreMessages = true;
                            }
                            firstLoadDone = true;

                            // The input is enabled only here, on a successful load without the
                            // room being over capacity.
                            if (overCapacity) {
                                overCapacityText.setVisibility(View.VISIBLE);
                            } else {
                                overCapacityText.setVisibility(View.GONE);
                                inputField.setEnabled(true);
                                sendButton.setEnabled(true);
                            }
                            markAsRead();

                        } catch (Exception ex) {
                            // A reply without "members" or "messages" ends here; the flag is reset
                            // before returning because the shared tail below is skipped.
                            Toast.makeText(activity, "Bad Connection.", Toast.LENGTH_SHORT).show();
                            DebugLog.logWarning(LOG_TAG, "Error getting conversations");
                            progressView.setVisibility(View.GONE);
                            loadEarlierProgress.setVisibility(View.GONE);
                            loadingConversation = false;
                            return;
                        }
                        try {
                            // The preferences are optional: without them the field keeps its
                            // earlier value.
                            JSONObject pushPreferences = json.getJSONObject("push_notification_preferences");
                            ChatRoomConversationFragment.this.pushPreferences = pushPreferences;
                        } catch (Exception ex) {
                        }
                    } else {
                        if (json != null) {
                            DebugLog.logInfo(LOG_TAG, json.toString());
                        }
                        Toast.makeText(activity, "Bad Connection.", Toast.LENGTH_SHORT).show();
                        DebugLog.logWarning(LOG_TAG, "Error getting conversations");
                        progressView.setVisibility(View.GONE);
                    }

                    // Every reply that reaches here clears the header spinner and the in-flight
                    // flag, including error and 401 replies.
                    loadEarlierProgress.setVisibility(View.GONE);
                    loadingConversation = false;
                }
            });
        }
    }

    private boolean loadingConversation = false;
    private String lastSenderId;
    /**
     * Pages older messages when the header row comes into view, and hides the new-message bar once
     * the newest row is visible.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        public int scrollState;
        public int visibleItemCount;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount1, int totalItemCount) {
            // Needs all of these: more history may exist, no request in flight, the first page
            // loaded, the header row at the top and at least one row visible.
            if (!noMoreMessages && !loadingConversation && firstLoadDone && firstVisibleItem == 0 && visibleItemCount1 != 0) {
                loadEarlierProgress.setVisibility(View.VISIBLE);
                loadConversation();
            }
            visibleItemCount = visibleItemCount1;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int state) {
            scrollState = state;
            hideNewMessageBarIfAtBottom();
        }

        public void hideNewMessageBarIfAtBottom() {
            // Count minus one is the last row, since the header row makes the list's adapter one
            // longer than the message list.
            if (messagesList.getLastVisiblePosition() == messagesList.getAdapter().getCount() - 1) {
                newMessageBar.setVisibility(View.GONE);
            }
        }
    };

    public void markAsRead(){
        // Sends the id of the last item, the newest message, and does nothing for an empty list.
        if (!messageAdapter.isEmpty()) {
            String lastId = messageAdapter.getItem(messageAdapter.getCount() - 1).getMessageId();
            // An empty id belongs to a local copy from sendMessage that the server hasn't given an
            // id yet, so no request is made.
            if (!lastId.equals("")) {
                SelvebexServerCalls.markRoomAsRead(activity.authToken, activity.userId, roomId, lastId, new JsonCallback() {
                    @Override
                    public void onResponse(JSONObject json, int code, String... headers) {
                        if (code == 401) {
                            Toast.makeText(activity, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                            activity.logout();
                        } else if (code == 204) {
                            DebugLog.logInfo(LOG_TAG, "Conversation Marked as Read");
                        } else {
                            DebugLog.logInfo(LOG_TAG, "Conversation Mark as Read failed");
                        }
                    }
                });
            }
        }
    }

    private void openMessageSender(ChatRoomMessage message) {
        // Opens the tab for the message's sender, the same way openMemberChat does for a member
        // row.
        activity.openTabWithUser(message.getSenderId(), null, false);
    }

    private void openMemberChat(ChatMember member) {
        activity.openTabWithUser(member.getMemberId(), null, false);
    }

    private void setMembersPopupVisible(boolean visible) {
        if (visible) {
            // The container starts fully transparent and visible, then fades to alpha 1 over the
            // animation length.
            membersPopupContainer.setAlpha(0.0f);
            membersPopupContainer.setVisibility(View.VISIBLE);

            PropertyValuesHolder fade = PropertyValuesHolder.ofFloat("alpha", 1f);

            ValueAnimator animator = ObjectAnimator.ofPropertyValuesHolder(membersPopupContainer, fade).setDuration(ANIMATION_DURATION);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
        } else {
            PropertyValuesHolder fadeOut = PropertyValuesHolder.ofFloat("alpha",
                    0f);
            ValueAnimator animator = ObjectAnimator.ofPropertyValuesHolder(membersPopupContainer, fadeOut).setDuration(ANIMATION_DURATION);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The container stays visible and takes touches until the fade-out ends, then
                    // becomes GONE.
                    membersPopupContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        }
    }

    private void inviteMembers() {
        // Hides the popup right away, sets up the parent tab for the mixer with this room's id,
        // then swaps the chatroom for the mixer.
        membersPopupContainer.setVisibility(View.GONE);

        parentTab.setState(2);
        parentTab.setRefreshAfterAction(true);
        parentTab.setPendingRoomId(getRoomId());

        //hide this fragment and show mixer
        FragmentManagerHelper.showMixer(activity, getRoomId());
        FragmentManagerHelper.hideChatroom(activity);
    }

    /**
     * Lists the room members with an invite row on top; it holds a reference to the list given to
     * it, not a copy.
     */
    public class MembersAdapter extends RecyclerView.Adapter {
        private List<ChatMember> members;

        public class MemberViewHolder extends RecyclerView.ViewHolder {
            private CircleImageView avatarImage;
            private TextView nameText;
            private View avatarCircle;
            private View itemView;

            /**
             * Row views come from the invite_mutuals_item layout; the initial-letter view is
             * always hidden, so rows show a picture or the add icon.
             */
            public MemberViewHolder(View v) {
                super(v);

                avatarImage = (CircleImageView) v.findViewById(R.id.profile_picture);
                avatarImage.setVisibility(View.VISIBLE);
                nameText = (TextView) v.findViewById(R.id.name);
                avatarCircle = v.findViewById(R.id.profile_circle);
                itemView = v;

                View letter = v.findViewById(R.id.profile_initial);
                letter.setVisibility(View.GONE);
            }
        }

        public MembersAdapter(List<ChatMember> members) {
            this.members = members;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMember((MemberViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMemberView(parent, viewType);
        }

        @Override
        public int getItemCount() {
            //We need an extra spot for invite members button
            return members.size()+1;
        }

        public MemberViewHolder createMemberView(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.invite_mutuals_item, parent, false);
            return new MemberViewHolder(v);
        }

        public void bindMember(MemberViewHolder holder, int position) {
            // Row 0 is the invite row and row n shows members.get(n - 1): with 3 members there are
            // 4 rows, and row 2 shows the second member.
            if (position == 0) {
                //make the invite members button first
                holder.nameText.setText(getString(R.string.selvebex_mixer_add_member));
                holder.avatarCircle.setBackgroundResource(R.drawable.ic_add_circle_outline_black_24dp);
                holder.avatarImage.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inviteMembers();
                    }
                });
            } else {
                if (members != null) {
                    //Decrement position because invite members button throws off the index
                    final ChatMember member = members.get(position-1);
                    holder.nameText.setText(member.getName());
                    // A holder recycled from row 0 has its avatar hidden.
                    holder.avatarImage.setVisibility(View.VISIBLE);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openMemberChat(member);
                        }
                    });
                    // The avatar is loaded into a circular target that wraps the row's image view.
                    UiUtils.loadImageUrlIntoWithView(activity, new CircleImageView.CircleImageTarget(holder.avatarImage), member.getImageUrl(), null);
                }
            }
        }
    }

    /**
     * Holds the room's messages oldest first, with the newest at the end, and builds each row from
     * one of three layouts chosen by getItemViewType.
     */
    private class MessageAdapter extends ArrayAdapter<ChatRoomMessage> {
        LayoutInflater inflater;

        public MessageAdapter(Context c) {
            // The layout ids passed here go unused for rows, since getView inflates every row
            // itself.
            super(c, R.layout.chatroom_message, R.id.message_body);
            inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageViewHolder holder;
            // Views are inflated only when no row is recycled; the ListView passes back rows of
            // the same view type, so the layout always fits.
            if (convertView == null) {
                holder = new MessageViewHolder();
                //check if the message is from the current user
                switch (getItemViewType(position)) {
                    case 0:
                        convertView = inflater.inflate(R.layout.chatroom_message_sent, parent, false);
                        break;
                    case 1:
                        convertView = inflater.inflate(R.layout.chatroom_message, parent, false);
                        break;
                    case 2:
                        convertView = inflater.inflate(R.layout.prompt, parent, false);
                        break;
                }

                holder.messagePhoto = (ImageView) convertView.findViewById(R.id.message_photo);
                holder.photoTarget = new CircleImageView.CircleImageTarget(holder.messagePhoto);

                holder.authorText = (TextView) convertView.findViewById(R.id.message_author);
                holder.messageBody = (TextView) convertView.findViewById(R.id.message_body);
                holder.messageImage = (ImageButton) convertView.findViewById(R.id.message_image);

                holder.mainMessageLayout = (ViewGroup) convertView.findViewById(R.id.main_message_layout);

                holder.upvoteIcon = (ImageView) convertView.findViewById(R.id.upvote);
                holder.numLikesText = (TextView) convertView.findViewById(R.id.num_likes);
                holder.likeContainer = convertView.findViewById(R.id.like_container);

                holder.messageTimeText = (TextView) convertView.findViewById(R.id.message_time);

                holder.messageBox = (RelativeLayout) convertView.findViewById(R.id.message_box);

                holder.authorText.setTypeface(UiUtils.getLightTypeface(activity.getApplicationContext()));
                holder.messageBody.setTypeface(UiUtils.getLightTypeface(activity.getApplicationContext()));
                holder.messageTimeText.setTypeface(UiUtils.getLightTypeface(activity.getApplicationContext()));

                // The holder is stored on the view so recycled rows skip the findViewById calls.
                convertView.setTag(holder);
            } else {
                holder = (MessageViewHolder) convertView.getTag();
            }
            //should not have to call getItem more than once
            ChatRoomMessage message = getItem(position);

            // bindLongPress comes after bindBody because it reads the body visibility that
            // bindBody sets, and bindAvatarAndPadding comes last because it decides the author
            // visibility after bindAuthor has set the text.
            bindProfileClick(message, holder);
            bindBody(message, holder, position);
            bindAuthor(message, holder);
            bindImage(message, holder);
            bindLongPress(message, holder);
            bindTime(message, holder);
            bindLikes(message, holder);
            bindAvatarAndPadding(message, holder, position);

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Three types match the sent, received and prompt layouts returned by getItemViewType.
            return 3;
        }

        private void bindProfileClick(final ChatRoomMessage message, MessageViewHolder holder){
            holder.messagePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLog.logInfo(LOG_TAG, message.toString());
                    // The sender's tab opens only when the sender id is present and not the
                    // literal text "null".
                    if (message.getSenderId() != null && !message.getSenderId().equals("null")) {
                        openMessageSender(message);
                    }
                }
            });
        }

        private void bindBody(ChatRoomMessage message, MessageViewHolder holder, int position){
            // An empty or null body hides the text view, as in picture messages sent with empty
            // text.
            if (message.getMessageContent() != null && !message.getMessageContent().equals("")) {
                holder.messageBody.setVisibility(View.VISIBLE);
                String messageText = message.getMessageContent();
                boolean found = false;
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
                ForegroundColorSpan highlightedSpan = blueSpan;
                // Own messages colour mentions cyan and others blue.
                if (getItemViewType(position) == 0) {
                    highlightedSpan = new ForegroundColorSpan(Color.CYAN);
                }
                Spannable text = new SpannableString(messageText);
                if (members != null) {
                    for (ChatMember m : members) {
                        String name = "@" + m.getName();
                        // Only the first occurrence of each "@name" is coloured: in "hey @Ann" the
                        // span covers 4 to 8. When the name is absent, start is -1, but no span is
                        // set.
                        int start = messageText.indexOf(name);
                        int end = name.length() + start;
                        if (messageText.contains(name)) {
                            found = true;
                            text.setSpan(new ForegroundColorSpan(highlightedSpan.getForegroundColor()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                // Without any mention the plain string is set, so no span object is built into the
                // view.
                if (found) {
                    holder.messageBody.setText(text);
                } else {
                    holder.messageBody.setText(messageText);
                }
            } else {
                holder.messageBody.setVisibility(View.GONE);
            }
        }

        private void bindAuthor(ChatRoomMessage message, MessageViewHolder holder){
            // Text is set only for a real name; the row's visibility is decided later in
            // bindAvatarAndPadding, which hides the author when there is no name.
            if (message.getSenderName() != null && !message.getSenderName().equals("null")) {
                holder.authorText.setText(message.getSenderName());
            }
        }

        private void bindImage(final ChatRoomMessage message, MessageViewHolder holder){
            // A url that is null or the text "null" hides the image button on a recycled row.
            if (message.getImageUrl() != null && !message.getImageUrl().equals("null")) {
                UiUtils.loadImageWithoutCrop(activity, holder.messageImage, message.getImageUrl());
                holder.messageImage.setVisibility(View.VISIBLE);
                holder.messageImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (message.getImageUrl() != null && !message.getImageUrl().equals("null")) {
                            // The full image loads into the overlay over the conversation, which a
                            // tap on the overlay hides.
                            com.bumptech.glide.request.target.BitmapImageViewTarget target = new com.bumptech.glide.request.target.BitmapImageViewTarget(overlayImage);
                            UiUtils.loadImageUrlIntoWithView(activity, target, message.getImageUrl(), null);
                            overlayImage.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                holder.messageImage.setVisibility(View.GONE);
            }
        }

        private void bindTime(ChatRoomMessage message, MessageViewHolder holder){
            try {
                // The datetime string is parsed as a long; local messages from sendMessage carry
                // Unix seconds.
                if (message.getDatetime() != null) {
                    holder.messageTimeText.setText(UiUtils.formatRelativeTime(activity, Long.parseLong(message.getDatetime())));
                } else {
                    holder.messageTimeText.setText("");
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }

        private void bindLongPress(ChatRoomMessage message, MessageViewHolder holder){
            // The empty click listener makes the body clickable so taps stay on it, and returning
            // false from the long click leaves the long press unhandled.
            if (holder.messageBody.getVisibility() == View.VISIBLE) {
                holder.messageBody.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }

                });
                holder.messageBody.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
            }
        }

        private void bindLikes(final ChatRoomMessage message, final MessageViewHolder holder){
            // Only layouts that have a like container get like controls.
            if (holder.likeContainer != null) {
                holder.likeContainer.setVisibility(View.VISIBLE);
                // A count of 0 shows no number and a gray icon; above 0 the icon is blue only when
                // the user liked it.
                if (message.getNumLikes() > 0) {
                    holder.numLikesText.setText("" + message.getNumLikes());
                    if (message.isLikedByUser()) {
                        holder.upvoteIcon.setColorFilter(ContextCompat.getColor(activity, R.color.friendsyblue));
                    } else {
                        holder.upvoteIcon.setColorFilter(ContextCompat.getColor(activity, R.color.gray));
                    }
                } else {
                    holder.upvoteIcon.setColorFilter(ContextCompat.getColor(activity, R.color.gray));
                    holder.numLikesText.setText("");
                }

                holder.upvoteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // flagged marks a like request in flight, so taps are ignored until
                            // toggleLike clears it.
                            if (!message.flagged) {
                                message.flagged = true;
                                if (message.isLikedByUser()) {
                                    // Unliking 1 like gives 0, which shows as empty text rather
                                    // than "0".
                                    int newLikeCount = message.getNumLikes() - 1;
                                    holder.upvoteIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray));
                                    if (newLikeCount == 0) {
                                        holder.numLikesText.setText("");
                                    } else {
                                        holder.numLikesText.setText("" + newLikeCount);
                                    }
                                    message.setNumLikes(newLikeCount);
                                } else {
                                    int newLikeCount = message.getNumLikes() + 1;
                                    holder.upvoteIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.friendsyblue));
                                    holder.numLikesText.setText("" + newLikeCount);
                                    message.setNumLikes(newLikeCount);
                                }
                                // The liked flag flips after the count changes, so takeBackLike
                                // can undo both from the new state.
                                message.setLikedByUser(!message.isLikedByUser());
                                toggleLike(message);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }

        private void bindAvatarAndPadding(ChatRoomMessage message, MessageViewHolder holder, int position){
            // The dimension is cut to whole pixels and used as left and right padding on every
            // row.
            float scale = activity.getResources().getDimension(R.dimen.message_body_padding);
            int pixels = (int) scale;
            holder.mainMessageLayout.setPadding(pixels, 0, pixels, 0);

            //if the message has the same sender as the previous message, don't show the author name
            boolean isFirstMessageFromUserInSuccession = (position <= 0 ||
                    !getItem(position - 1).getSenderId().equals(message.getSenderId()));

            // Author names show only on the first of a run by the same sender: for senders A, A, B
            // the names show on rows 0 and 2.
            if (isFirstMessageFromUserInSuccession &&
                    (message.getSenderName() != null && !message.getSenderName().equals("null"))) {
                holder.authorText.setVisibility(View.VISIBLE);
            }
            else {
                holder.authorText.setVisibility(View.GONE);
            }

            //if the next message has the same sender, don't show the avatar
            boolean senderIdAndNextSenderIdMatch = ((position + 1 < getCount()) &&
                    getItem(position + 1).getSenderId().equals(message.getSenderId()));

            // The avatar shows only on the last of a run: for A, A, B it is hidden on row 0 and
            // shown on rows 1 and 2.
            if (senderIdAndNextSenderIdMatch) {
                holder.messagePhoto.setVisibility(View.GONE);
            }
            else {
                //don't set image for prompts
                if (getItemViewType(position) != 2) {
                    // Prompt rows never get an avatar loaded; other rows load the sender's picture
                    // into the circular target.
                    holder.messagePhoto.setVisibility(View.VISIBLE);
                    UiUtils.loadImageUrlIntoWithView(activity, holder.photoTarget, message.getSenderImageUrl(), null);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The sender id "-1" is checked first, so a prompt is never treated as the user's own
            // message.
            if (getItem(position).getSenderId().equals("-1")) {
                return 2;
            }
            if (getItem(position).getSenderId().equals(activity.userId)) {
                return 0;
            } else {
                return 1;
            }
        }

        /** The like was not taken, so the flip made on the tap is undone. */
        private void takeBackLike(ChatRoomMessage message) {
            message.setLikedByUser(!message.isLikedByUser());
            // Undoes the tap: liked with 4 likes becomes not liked with 3, and not liked with 0
            // becomes liked with 1.
            message.setNumLikes(message.getNumLikes() + (message.isLikedByUser() ? 1 : -1));
        }

        private void toggleLike(final ChatRoomMessage message){
            // Offline, the tap is undone at once and the flag cleared so the icon can be tapped
            // again.
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                Toast.makeText(activity, "No Internet Connection.", Toast.LENGTH_SHORT).show();
                takeBackLike(message);
                message.flagged = false;
                messageAdapter.notifyDataSetChanged();
            } else {
                SelvebexServerCalls.likeMeetMessage(activity.authToken, activity.userId, message.getMessageId(), new JsonCallback() {
                    @Override
                    public void onResponse(JSONObject json, int code, String... headers) {
                        //401 = not logged in anymore
                        if (code == 401) {
                            Toast.makeText(activity, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                            activity.logout();
                        } else if (code == 201) {
                            try {
                                // Both fields are read only to check they are present; the count
                                // shown stays the one set on the tap.
                                json.getInt("num_likes");
                                json.getBoolean("liked_by_user");

                                DebugLog.logInfo(LOG_TAG, json.toString());
                                messageAdapter.notifyDataSetChanged();
                            } catch (Exception ex) {
                                Toast.makeText(activity, "An error occurred, please try again.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (json != null) {
                                DebugLog.logInfo(LOG_TAG, json.toString());
                            }

                            Toast.makeText(activity, "An error occurred, please try again.", Toast.LENGTH_SHORT).show();
                            // Error replies other than 401 undo the tap; a 401 keeps the tapped
                            // state.
                            takeBackLike(message);
                        }
                        // Every reply clears the in-flight flag and redraws, so the list shows the
                        // final like state.
                        message.flagged = false;
                        messageAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        /**
         * Caches one row's child views; photoTarget wraps messagePhoto for circular avatar
         * loading.
         */
        private class MessageViewHolder {
            ImageView messagePhoto;
            com.bumptech.glide.request.target.BitmapImageViewTarget photoTarget;
            TextView authorText;
            TextView messageBody;
            ImageButton messageImage;
            ViewGroup mainMessageLayout;
            ImageView upvoteIcon;
            TextView numLikesText;
            View likeContainer;
            TextView messageTimeText;
            RelativeLayout messageBox;
        }
    }

    /**
     * Plain data holder for a room's name, image and description; isPublic starts as true.
     */
    public static class ChatRoomEntry {
        boolean isPublic = true;
        String roomName;
        String roomImage;
        String roomDescription;

        public ChatRoomEntry(String name, String image, String description) {
            roomName = name;
            roomImage = image;
            roomDescription = description;
        }
    }
}
