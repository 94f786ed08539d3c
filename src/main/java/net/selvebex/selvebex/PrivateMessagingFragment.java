/*
 * Runs one chat screen between the signed-in user and a single recipient, with a list of messages,
 * a text box, an emoji popup, photo sending and a typing indicator. Every server call goes to one
 * of two endpoint families, picked on each call by isActiveConversation(): the mystery-match calls
 * when the recipient is the activity's current unexpired match, else the private-message calls.
 * History arrives in pages that loadMessages() inserts above the rows already in messageAdapter,
 * and sent and received messages are added at the bottom. onCreateView must run before the other
 * methods, because it sets mainActivity, the views, the adapter and cameraCapture that they all
 * use.
 */
package net.selvebex.selvebex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

import java.util.Date;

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
import net.selvebex.selvebex.framework.PrivateMessage;
import net.selvebex.selvebex.ui.CircleImageView;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivateMessagingFragment extends Fragment  {

    private final String logTag = "PrivateMessagingFragment";
    /**
     * Read from the "to_id" argument in onCreate. It picks the endpoint family in
     * isActiveConversation(), and it is compared with each message's sender id to choose the
     * received-message layout and the recipient's avatar.
     */
    private String recipientId;
    private String recipientName;
    private String recipientImageUrl;
    private ListView messagesView;
    private Button promptButton;
    private SelvebexMainActivity mainActivity;
    private TextView nameView;
    private View progressView;
    private EmojiEditText messageInput;
    private ImageButton backButton;
    private ViewGroup rootView;
    private com.vanniktech.emoji.EmojiPopup emojiPopup;
    RecentEmojiManager recentEmojis;
    private ImageButton emojiButton;
    private ImageButton addPictureButton;
    private View typingView;
    private View loadEarlierProgress;
    /**
     * Last typing state sent to the server. The text watcher and the send path flip it and report
     * each change through sendTypingStatus(), so a run of keystrokes sends one status rather than
     * one per key.
     */
    private boolean isTyping = false;
    /**
     * Set while a prompt request is in flight so repeated taps on the prompt button start no
     * second request. Every path through either loadPrompt callback clears it again.
     */
    private boolean loadingPrompt = false;
    /**
     * Set once a history page comes back empty. The scroll listener then stops asking for earlier
     * pages.
     */
    private boolean noMoreMessages = false;
    /**
     * Kept so the "Loading prompt..." toast can be cancelled: by the next loadPrompt call, or by
     * onMessageReceived when a message arrives.
     */
    private Toast promptToast;

    /*
    * Adapter to handle laying out the list of messages
    */
    private MessageAdapter messageAdapter;
    /**
     * Full-screen view that shows a tapped message picture. A tap on the overlay hides it again.
     */
    private ImageView imageOverlay;

    /**
     * Loads earlier history when the user scrolls to the top of the list.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view,
                             int firstVisibleItem,
                             int visibleItemCount,
                             int totalItemCount) {
            // Check if the first item is already reached.
            if (!noMoreMessages && !loadingEarlier && firstVisibleItem == 0 && visibleItemCount != 0) {
                // firstVisibleItem == 0 means the "load earlier" header row is on screen.
                // visibleItemCount != 0 skips the calls made before the list has laid out any
                // rows, and the two flags stop repeat requests while a page is loading or after
                // the history has run out.
                loadEarlierProgress.setVisibility(View.VISIBLE);
                loadMessages();
            }
        }
    };

    /**
     * Builds the footer row that shows the recipient's round avatar while they type. It starts as
     * GONE, and showTypingIndicator() and hideTypingIndicator() only toggle its visibility. It
     * reads mainActivity and recipientImageUrl, so it must run after both are set.
     */
    private View createTypingView(LayoutInflater inflater) {
        View typingView = inflater.inflate(R.layout.is_typing, messagesView, false);
        ImageView photoView =  (ImageView) typingView.findViewById(R.id.message_photo);
        UiUtils.loadImageUrlIntoWithView(mainActivity, new CircleImageView.CircleImageTarget(photoView), recipientImageUrl, null);
        typingView.setVisibility(View.GONE);
        return typingView;
    }

    /**
     * Packs the recipient's id, name and image url into the fragment arguments, where onCreate
     * reads them back. The third argument is not stored.
     */
    public static PrivateMessagingFragment newInstance(String toId, String name, String ignored, String imageUrl) {
        PrivateMessagingFragment fragment = new PrivateMessagingFragment();
        Bundle args = new Bundle();
        args.putString("to_id", toId);
        args.putString("name", name);
        args.putString("image_url", imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * First step of sending a photo. It uploads the bitmap for this sender and recipient, and on a
     * 201 reply it passes the returned "image_url" to sendPictureMessage. A 401 logs the user out,
     * and any other code shows the server's "message" text, or a generic toast when that cannot be
     * read.
     */
    private void uploadPicture(final Bitmap image) {
        DebugLog.logInfo(logTag, "uploadPictureServerCall");
        SelvebexServerCalls.uploadPrivateMessagePicture(mainActivity.authToken, mainActivity.userId, recipientId, image, new JsonCallback() {
            @Override public void onResponse(JSONObject jsonObject, int responseCode, String... errorMsg) {
                if (responseCode == 401) {
                    UiUtils.showToast("Session expired. Please login again.", mainActivity);
                    mainActivity.logout();
                } else if (responseCode == 201){
                    // A 201 with a null body or no "image_url" throws inside this block, so the
                    // user sees the generic upload error and no message is sent.
                    try {
                        DebugLog.logInfo(logTag, "upload PM image json null ? " + (jsonObject == null));
                        DebugLog.logInfo(logTag, jsonObject.toString());
                        String nMageUrl = jsonObject.getString("image_url");
                        DebugLog.logInfo(logTag, "Image URL " + nMageUrl);
                        sendPictureMessage(nMageUrl);
                    }
                    catch (Exception e) {
                        UiUtils.showToast("Error uploading picture.", mainActivity);
                        DebugLog.logInfo(logTag, "json parse error from uploading picture");
                    }
                } else {
                    try {
                        String message = jsonObject.getString("message");
                        UiUtils.showToast(message, mainActivity);
                        DebugLog.logInfo(logTag, message);
                    }
                    catch (Exception e) {
                        UiUtils.showToast("Error uploading picture.", mainActivity);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Second step of sending a photo: posts a message with empty text and the uploaded image url.
     * The row is added to the list only after a 201 reply, with the server's datetime, so a failed
     * send leaves no row behind.
     */
    private void sendPictureMessage(final String imageUrl) {

        DebugLog.logInfo(logTag, "uploadPictureAsMessage");
        // "-2" is the id this fragment gives every locally built message, and the timestamp is
        // epoch seconds (for example 1700000000123 ms / 1000 = 1700000000). Both the send and
        // receive paths use the same id and units.
        final PrivateMessage message = new PrivateMessage("-2", mainActivity.userId, recipientId, null, "", imageUrl, null, "" + System.currentTimeMillis() / 1000L);

        SelvebexServerCalls.sendPrivateMessage(mainActivity.authToken, mainActivity.userId, recipientId, "", imageUrl, new JsonCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, int responseCode, String... errorMsg) {

                if (responseCode == 401) {
                    UiUtils.showToast("Session expired. Please login again.", mainActivity);
                    mainActivity.logout();
                } else if (responseCode == 201) {
                    // If "datetime" is missing, setDatetime throws before add, so the picture
                    // never reaches the list, and the failure is only logged.
                    try {
                        message.setDatetime(jsonObject.getString("datetime"));
                        messageAdapter.add(message);
                        messageAdapter.notifyDataSetChanged();
                        mainActivity.tabsViewPager.setMessagingEnabled(true);
                        scrollToBottom();
                    } catch (Exception e) {
                        DebugLog.logWarning(logTag, "Error sending message");
                        if (jsonObject != null) {
                            DebugLog.logWarning(logTag, jsonObject.toString());
                        }
                    }
                } else {
                    UiUtils.showToast("Error uploading picture.", mainActivity);
                }
            }
        });
    }

    /**
     * Must run before onSaveInstanceState and onActivityResult, which call into cameraCapture. The
     * callbacks use getActivity(), so they assume the fragment is still attached. Only
     * onUriDiscarded continues the flow, by handing the uri to CropHelper.startCrop.
     */
    private void setupCamera() {
        cameraCapture = new CameraIntentHelper(getActivity(), new CameraIntentCallback() {
            @Override
            public void onPhotoCaptured(Date date, Uri image, int result) {
                Log.d("Camera", "on photo uri found");
            }

            @Override
            public void onNoPhotoReturned() {
                Log.d("Camera", "Photo URI not found");
            }

            @Override
            public void onCaptureCancelled() {
                Toast.makeText(getActivity().getApplicationContext(),
                        "Warning: Camera Intent Cancelled",
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCaptureError(Exception e) {
                Toast.makeText(getActivity().getApplicationContext(),
                        "Error: Something unexpected occurred.",
                        Toast.LENGTH_LONG).show();
                Log.d(this.getClass().getName(), String.valueOf(e.getMessage()));
            }

            @Override
            public void onStorageUnavailable() {
                Toast.makeText(getActivity().getApplicationContext(),
                        "SD Card not mounted",
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCameraUnavailable() {
                Toast.makeText(getActivity().getApplicationContext(),
                        "Error: Could not take photo", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onUriDiscarded(Uri uri) {
                CropHelper.startCrop(uri, getActivity());
            }
        });
    }

    /**
     * Offers Gallery or Camera for the picture. Each choice sets usingCamera or usingGallery, so
     * the two flags never hold true at the same time, and onActivityResult uses them to route the
     * result.
     */
    private void showPhotoDialog() {
        AlertDialog.Builder builder = UiUtils.createDialogBuilder(getActivity());
        builder.setTitle("Upload Photo");
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.cancel();
            }
        });

        builder.setNeutralButton("Gallery", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                usingCamera = false;
                usingGallery = true;
                // Started through the activity with request code 2, not through the fragment.
                Intent in = new Intent(getActivity(), Gallery.class);
                getActivity().startActivityForResult(in, 2);
            }
        });

        builder.setPositiveButton("Camera", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                usingGallery = false;
                usingCamera = true;
                // Goes through cameraCapture, so setupCamera() must have run first.
                launchCamera();
            }
        });
        UiUtils.showStyledDialog(builder);
    }

    private void launchCamera() {
        cameraCapture.startCameraIntent();
    }

    /**
     * Created in setupCamera() during onCreateView. onActivityResult and onSaveInstanceState call
     * it without a null check.
     */
    private CameraIntentHelper cameraCapture;
    private boolean usingCamera = false;
    private boolean usingGallery = false;

    /**
     * Builds the emoji popup on the root view for messageInput, and records each picked emoji in
     * recentEmojis so the popup can offer it again. The shown and dismiss listeners swap
     * emojiButton's icon between keyboard and emoji, so emojiButton must already be assigned when
     * this runs.
     */
    private void setupEmojiPopup() {
        recentEmojis = new RecentEmojiManager(mainActivity);
        emojiPopup = com.vanniktech.emoji.EmojiPopup.Builder.fromRootView(rootView)
                .setOnEmojiBackspaceClickListener(new com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener() {
                    @Override public void onEmojiBackspaceClick(final View v) {
                        DebugLog.logInfo(logTag, "Clicked on Backspace");
                    }
                })
                .setOnEmojiClickListener(new com.vanniktech.emoji.listeners.OnEmojiClickListener() {
                    @Override public void onEmojiClick(final com.vanniktech.emoji.EmojiImageView imageView, final Emoji emoji) {
                        DebugLog.logInfo(logTag, "Clicked on emoji " + emoji.getUnicode());
                        recentEmojis.addEmoji(emoji);
                    }
                })
                .setRecentEmoji(recentEmojis)
                .setOnEmojiPopupShownListener(new com.vanniktech.emoji.listeners.OnEmojiPopupShownListener() {
                    @Override public void onEmojiPopupShown() {
                        emojiButton.setImageResource(R.drawable.ic_keyboard_grey_500_36dp);
                    }
                })
                .setOnSoftKeyboardOpenListener(new com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener() {
                    @Override public void onKeyboardOpen(final int keyBoardHeight) {
                        DebugLog.logInfo(logTag, "Opened soft keyboard");
                    }
                })
                .setOnEmojiPopupDismissListener(new com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener() {
                    @Override public void onEmojiPopupDismiss() {
                        emojiButton.setImageResource(R.drawable.emoji_people);
                    }
                })
                .setOnSoftKeyboardCloseListener(new com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener() {
                    @Override public void onKeyboardClose() {
                        // Closing the soft keyboard also dismisses the popup, so the popup is
                        // never left showing on its own once the keyboard goes away.
                        emojiPopup.dismiss();
                    }
                })
                .build(messageInput);
    }

    /**
     * Sends the current isTyping value to the server. In a mystery-match conversation the typing
     * flag goes to the match call with no recipient id, and a non-200 reply calls
     * setMessagingEnabled(true). In a private conversation it goes to setIsTyping with the
     * recipient id, and the reply is ignored.
     */
    private void sendTypingStatus() {
        if(isActiveConversation()) {
            SelvebexServerCalls.setMysteryMatchIsTyping(mainActivity.getAuthToken(), mainActivity.getSessionUserId(), isTyping, new JsonCallback() {
                @Override
                public void onResponse(JSONObject jsonObject, int responseCode, String... errorMsg) {
                    if (responseCode != 200) {
                        mainActivity.tabsViewPager.setMessagingEnabled(true);
                    }
                }
            });
        } else {
            SelvebexServerCalls.setIsTyping(mainActivity.getAuthToken(), mainActivity.getSessionUserId(), recipientId, isTyping, new JsonCallback() {
                @Override
                public void onResponse(JSONObject jsonObject, int responseCode, String... errorMsg) {

                }
            });
        }
    }

    private void scrollToBottom() {
        // The guard avoids scrolling when the list is empty. Position 0 is the header, so the
        // last message is at getCount().
        if(messageAdapter != null && messageAdapter.getCount() > 0) {
            messagesView.smoothScrollToPosition(messageAdapter.getCount());
        }
    }

    /**
     * Gives the paging key for loadMessages(): "-1" when nothing is loaded, else the id of adapter
     * item 0, which is the top (oldest) row because loadMessages inserts each page at index 0
     * onward.
     */
    private String getFirstMessageId() {
        if(messageAdapter.getCount() == 0) {
            return "-1";
        } else {
            return messageAdapter.getItem(0).getId();
        }
    }

    /**
     * Downscales the bitmap first, then rotates it by orientation, so the rotation works on the
     * smaller image. The result goes to uploadPicture.
     */
    public void sendBitmap(final Bitmap image, int orientation) {
        Bitmap downscaledBitmap = UiUtils.downscaleBitmap(image);
        final Bitmap correctlyOriented = UiUtils.rotateBitmap(downscaledBitmap, orientation);
        uploadPicture(correctlyOriented);
    }

    /**
     * Decodes the image at the uri through CropHelper, then hands the bitmap and the int to
     * sendBitmap, which uses that int as the orientation.
     */
    public void cropAndSend(final Uri data, int imageSize) {
        Bitmap image = CropHelper.loadBitmap(mainActivity, data);
        sendBitmap(image, imageSize);
    }

    public void showErrorDialog(String description) {
        AlertDialog.Builder builder = UiUtils.createDialogBuilder(mainActivity);

        // Not cancelable, so the only way out is "Okay", which also hides this conversation.
        builder.setMessage(description)
                .setCancelable(false)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        FragmentManagerHelper.hidePrivateMessaging(mainActivity);
                    }
                });

        UiUtils.showStyledDialog(builder);
    }

    /**
     * Entry point for an incoming message. The work is posted to messagesView so the adapter and
     * views change on the UI thread even if the caller is on another thread.
     */
    public void onMessageReceived(final PrivateMessage m) {
        messagesView.post(new Runnable() {
            @Override
            public void run() {
                // Gives the message the same local id "-2" that sent messages use.
                m.setId("-2");
                messageAdapter.add(m);
                messageAdapter.notifyDataSetChanged();
                // If this copy of the message came from the user, their typing state is cleared
                // and sent. Otherwise the recipient has finished typing, so the indicator is
                // hidden.
                if (m.getSenderId().equals(mainActivity.userId)) {
                    isTyping = false;
                    sendTypingStatus();
                } else {
                    hideTypingIndicator();
                }
                if (promptToast != null) promptToast.cancel();
                // Marks the conversation read with the call that matches the current endpoint
                // family. Both branches then call setMessagingEnabled(true) and play the received
                // sound without waiting for the reply.
                if (isActiveConversation()){
                    SelvebexServerCalls.markConversationRead(mainActivity.authToken, mainActivity.userId, new JsonCallback() {
                        @Override
                        public void onResponse(JSONObject jsonObject, int responseCode, String... errorMsg) {
                            if (responseCode != 200) {
                                mainActivity.tabsViewPager.setMessagingEnabled(true);
                            }
                        }
                    });
                    mainActivity.tabsViewPager.setMessagingEnabled(true);
                    UiUtils.playSound(mainActivity, R.raw.message_received);
                } else {
                    SelvebexServerCalls.markPrivateConversationRead(mainActivity.authToken, mainActivity.userId, recipientId, new JsonCallback() {
                        @Override
                        public void onResponse(JSONObject jsonObject, int responseCode, String... errorMsg) {

                        }
                    });
                    mainActivity.tabsViewPager.setMessagingEnabled(true);
                    UiUtils.playSound(mainActivity, R.raw.message_received);
                }
            }
        });
    }

    /**
     * Returns true only when a showing popup was dismissed, so the caller can tell whether
     * anything was closed.
     */
    public boolean closeEmojiPopup() {
        if (emojiPopup != null) {
            if (emojiPopup.isShowing()) {
                emojiPopup.dismiss();
                return true;
            }
        }
        return false;
    }

    public void showTypingIndicator() {
        typingView.setVisibility(View.VISIBLE);
    }

    /**
     * Adds the text at once as a local row, then sends it. On a 201 reply the row takes the
     * server's datetime. On failure the row stays, gets setRead(true) and is redrawn, and a "tap
     * to retry" toast is shown. The sent sound plays right away and does not wait for the reply.
     */
    public void sendMessage(String messageContent) {
        final PrivateMessage message;
        // Trimmed so the local row and the server both get the same text: "  hi " becomes "hi".
        messageContent = messageContent.trim();
        // The recipient is left null in this local row. The adapter only reads sender id, text,
        // image url and datetime, so the row still lays out as a sent message.
        message = new PrivateMessage(
                "-2",
                mainActivity.userId,
                null,
                null,
                messageContent,
                null,
                null,
                ("" + System.currentTimeMillis() / 1000L));
        messageAdapter.add(message);
        messageAdapter.notifyDataSetChanged();
        scrollToBottom();

        // Reconnects the push channel before sending.
        PusherUtils.reconnectIfNeeded(mainActivity);

        // The mystery-match send needs no recipient id, and the private send passes recipientId.
        if (isActiveConversation()) {
            SelvebexServerCalls.sendMysteryMatchMessage(mainActivity.authToken, mainActivity.userId, messageContent, new JsonCallback() {
                @Override
                public void onResponse(JSONObject jsonObject, int responseCode, String... errorMsg) {
                    if (responseCode == 401) {
                        Toast.makeText(mainActivity, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                        mainActivity.logout();
                    } else if (responseCode == 201) {
                        try {
                            message.setDatetime(jsonObject.getString("datetime"));
                            messageAdapter.notifyDataSetChanged();
                            mainActivity.tabsViewPager.setMessagingEnabled(true);
                        } catch (Exception e) {
                            DebugLog.logWarning(logTag, "Error sending message");
                            if (jsonObject != null) {
                                DebugLog.logWarning(logTag, jsonObject.toString());
                            }
                            mainActivity.tabsViewPager.setMessagingEnabled(true);
                            UiUtils.showToast("Message failed, tap to retry.", mainActivity);
                            message.setRead(true);
                            messageAdapter.notifyDataSetChanged();
                        }
                    } else {
                        mainActivity.tabsViewPager.setMessagingEnabled(true);
                        UiUtils.showToast("Message failed, tap to retry.", mainActivity);
                        message.setRead(true);
                        messageAdapter.notifyDataSetChanged();
                    }
                }
            });
        } else {
            SelvebexServerCalls.sendPrivateMessage(mainActivity.authToken, mainActivity.userId, recipientId, messageContent, null, new JsonCallback() {
                @Override
                public void onResponse(JSONObject jsonObject, int responseCode, String... errorMsg) {
                    if (responseCode == 401) {
                        Toast.makeText(mainActivity, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                        mainActivity.logout();
                    } else if (responseCode == 201) {
                        try {
                            message.setDatetime(jsonObject.getString("datetime"));
                            messageAdapter.notifyDataSetChanged();
                            mainActivity.tabsViewPager.setMessagingEnabled(true);
                            // This return is the only way to skip the failure handling below. A
                            // 401, any other code, or a 201 whose body has no "datetime" all fall
                            // through to it, so after a 401 the failure toast shows as well as the
                            // logout.
                            return;
                        } catch (Exception e) {
                            DebugLog.logWarning(logTag, "Error sending message");
                            if (jsonObject != null) {
                                DebugLog.logWarning(logTag, jsonObject.toString());
                            }
                        }
                    }
                    Toast.makeText(mainActivity, "Message failed, tap to retry.", Toast.LENGTH_SHORT).show();
                    message.setRead(true);
                    messageAdapter.notifyDataSetChanged();
                }
            });
        }
        UiUtils.playSound(mainActivity, R.raw.message_sent);
    }

    public void hideTypingIndicator() {
        typingView.setVisibility(View.GONE);
    }

    /**
     * True only when all four hold: mystery match is on, a match user is set, that user is this
     * recipient, and the match has not expired. Each call re-checks it, so one conversation can
     * switch endpoint families while it is open, for example when the match expires.
     */
    public boolean isActiveConversation() {
        return mainActivity.mysteryMatchEnabled
                && mainActivity.mysteryMatchUserId != null
                && mainActivity.mysteryMatchUserId.equals(recipientId)
                && !mainActivity.mysteryMatchExpired;
    }

    public String getRecipientId() {
        return recipientId;
    }

    /**
     * Asks the server for a conversation prompt. The reply body is only logged here. On a 200 the
     * list selects its last position.
     */
    public void loadPrompt() {
        if (!loadingPrompt) {
            loadingPrompt = true;

            PusherUtils.reconnectIfNeeded(mainActivity);

            if (promptToast != null) promptToast.cancel();
            promptToast = Toast.makeText(mainActivity, "Loading prompt...", Toast.LENGTH_SHORT);
            promptToast.show();

            if (isActiveConversation()) {
                SelvebexServerCalls.getMysteryMatchPrompt(mainActivity.authToken, mainActivity.userId, new JsonCallback() {
                    @Override
                    public void onResponse(JSONObject jsonObject, int responseCode, String... errorMsg) {
                        if (responseCode == 401) {
                            UiUtils.showToast("Session expired. Please login again.", mainActivity);
                            mainActivity.logout();
                        } else if (responseCode == 200) {
                            try {
                                DebugLog.logInfo(logTag, jsonObject.toString());
                                loadingPrompt = false;
                                // getCount() includes the header and typing footer, so count - 1
                                // is the footer row, the bottom of the list.
                                messagesView.setSelection(messagesView.getCount() - 1);
                                return;
                            } catch (Exception e) {
                                UiUtils.showToast("Bad Connection.", mainActivity);
                                DebugLog.logWarning(logTag, "Error getting prompt");
                                if (jsonObject != null) {
                                    DebugLog.logWarning(logTag, jsonObject.toString());
                                }
                                loadingPrompt = false;
                                return;
                            }
                        }
                        // Reached for any code other than 200, including a 401 after logout, so
                        // the server's "error_message" is shown, or "Bad Connection." if it cannot
                        // be read.
                        try {
                            UiUtils.showToast(jsonObject.getString("error_message"), mainActivity);
                            mainActivity.tabsViewPager.setMessagingEnabled(true);
                        } catch (Exception e) {
                            UiUtils.showToast("Bad Connection.", mainActivity);
                            DebugLog.logWarning(logTag, "Error getting prompt");
                        }
                        loadingPrompt = false;
                    }
                });
            } else {
                SelvebexServerCalls.getPrivatePrompt(mainActivity.authToken, mainActivity.userId, recipientId, new JsonCallback() {
                    @Override
                    public void onResponse(JSONObject jsonObject, int responseCode, String... errorMsg) {
                        if (responseCode == 401) {

                            Toast.makeText(mainActivity, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                            mainActivity.logout();
                        } else if (responseCode == 200) {
                            try {
                                DebugLog.logInfo(logTag, jsonObject.toString());
                                loadingPrompt = false;
                                messagesView.setSelection(messagesView.getCount() - 1);
                                return;
                            } catch (Exception e) {
                                Toast.makeText(mainActivity, "Bad Connection.", Toast.LENGTH_SHORT).show();
                                DebugLog.logWarning(logTag, "Error getting prompt");
                                if (jsonObject != null) {
                                    DebugLog.logWarning(logTag, jsonObject.toString());
                                }
                                loadingPrompt = false;
                                return;
                            }
                        }
                        try {
                            UiUtils.showToast(jsonObject.getString("error_message"), mainActivity);
                        } catch (Exception e) {
                            UiUtils.showToast("Bad Connection.", mainActivity);
                            DebugLog.logWarning(logTag, "Error getting prompt");
                        }
                        loadingPrompt = false;
                    }
                });
            }
        }
    }

    /**
     * Set while a history request is in flight. Both loadMessages callbacks clear it on every
     * path, including 401.
     */
    private boolean loadingEarlier = false;

    /**
     * Fetches the page of messages before getFirstMessageId() and inserts it above the loaded
     * rows. It is called from onCreateView, from the scroll listener and from onResume. With no
     * network it only hides the header spinner and leaves the flags unchanged.
     */
    public void loadMessages() {
        if (!NetworkUtils.isNetworkAvailable(mainActivity)) {
            Toast.makeText(mainActivity, "No Internet Connection.", Toast.LENGTH_SHORT).show();
            loadEarlierProgress.setVisibility(View.GONE);
        } else {
            // A call made while a load is in flight just hides the header spinner. The request
            // already running will add its page.
            if(loadingEarlier) {
                loadEarlierProgress.setVisibility(View.GONE);
            } else {
                loadingEarlier = true;
                // The full-screen spinner shows only for the first load. Later pages show only the
                // header spinner.
                if (messageAdapter.getCount() == 0) {
                    progressView.setVisibility(View.VISIBLE);
                }
                if(isActiveConversation()) {
                    SelvebexServerCalls.getMysteryMatchConversation(mainActivity.authToken, mainActivity.userId, getFirstMessageId(), new JsonCallback() {
                        @Override
                        public void onResponse(JSONObject jsonObject, int responseCode, String... errorMsg) {
                            if (responseCode == 401) {
                                Toast.makeText(mainActivity, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                                mainActivity.logout();
                            } else if (responseCode == 200) {
                                try {
                                    // Read before the insert, so it is true only when this reply
                                    // fills an empty list. Only then is setMessagingEnabled(true)
                                    // called.
                                    boolean shouldCheckUnreadConversations = messageAdapter.getCount() == 0;
                                    DebugLog.logInfo(logTag, jsonObject.toString());
                                    JSONArray messages = jsonObject.getJSONArray("messages");
                                    // Item i goes to index i, so the page keeps its server order
                                    // and sits above the older rows. For example, with 3 rows
                                    // loaded and 2 fetched, the fetched ones become indices 0 and
                                    // 1, and the old rows move to 2 to 4.
                                    for (int i = 0; i < messages.length(); i++) {
                                        PrivateMessage message = new PrivateMessage(messages.getJSONObject(i));
                                        messageAdapter.insert(message, i);
                                    }
                                    messageAdapter.notifyDataSetChanged();
                                    progressView.setVisibility(View.GONE);
                                    // Selects list position messages.length() - 1, so after a page
                                    // of 20 the list jumps to position 19 rather than to the top.
                                    // The rows the user saw before stay near the screen.
                                    messagesView.setSelection(messages.length() - 1);

                                    // Only the reload in onResume sets noMoreMessages back to false.
                                    if (messages.length() == 0) {
                                        noMoreMessages = true;
                                    }

                                    if(shouldCheckUnreadConversations) {
                                        mainActivity.tabsViewPager.setMessagingEnabled(true);
                                    }

                                } catch (Exception e) {
                                    Toast.makeText(mainActivity, "Bad Connection.", Toast.LENGTH_SHORT).show();
                                    DebugLog.logWarning(logTag, "Error getting conversations");
                                    progressView.setVisibility(View.GONE);
                                }
                            } else {
                                mainActivity.tabsViewPager.setMessagingEnabled(true);
                                Toast.makeText(mainActivity, "Bad Connection.", Toast.LENGTH_SHORT).show();
                                DebugLog.logWarning(logTag, "Error getting conversations");
                                progressView.setVisibility(View.GONE);
                            }

                            // Runs for every response code, so neither the header spinner nor the
                            // in-flight flag can stay on after a reply.
                            loadEarlierProgress.setVisibility(View.GONE);
                            loadingEarlier = false;
                        }
                    });
                } else {
                    SelvebexServerCalls.getConversation(mainActivity.authToken, mainActivity.userId, recipientId, getFirstMessageId(), new JsonCallback() {
                        @Override
                        public void onResponse(JSONObject jsonObject, int responseCode, String... errorMsg) {
                            if (responseCode == 401) {
                                Toast.makeText(mainActivity, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                                mainActivity.logout();
                            } else if (responseCode == 200) {
                                try {
                                    boolean shouldCheckUnreadConversations = messageAdapter.getCount() == 0;
                                    DebugLog.logInfo(logTag, jsonObject.toString());
                                    JSONArray messages = jsonObject.getJSONArray("messages");
                                    for (int i = 0; i < messages.length(); i++) {
                                        PrivateMessage message = new PrivateMessage(messages.getJSONObject(i));
                                        messageAdapter.insert(message, i);
                                    }
                                    messageAdapter.notifyDataSetChanged();
                                    progressView.setVisibility(View.GONE);
                                    messagesView.setSelection(messages.length() - 1);

                                    if (messages.length() == 0) {
                                        noMoreMessages = true;
                                    }
                                    if(shouldCheckUnreadConversations) {
                                        mainActivity.tabsViewPager.setMessagingEnabled(true);
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(mainActivity, "Bad Connection.", Toast.LENGTH_SHORT).show();
                                    DebugLog.logWarning(logTag, "Error loading conversations");
                                    progressView.setVisibility(View.GONE);
                                }
                            } else {
                                Toast.makeText(mainActivity, "Bad Connection.", Toast.LENGTH_SHORT).show();
                                DebugLog.logWarning(logTag, "Error getting conversations");
                                progressView.setVisibility(View.GONE);
                            }
                            loadEarlierProgress.setVisibility(View.GONE);
                            loadingEarlier = false;
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
    }

    /**
     * Routes the result by the flag that showPhotoDialog set. Camera results go to cameraCapture,
     * whose onUriDiscarded callback starts cropping.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (usingCamera) {
            // use camera intent helper
            cameraCapture.onActivityResult(requestCode, resultCode, data);
        } else if (usingGallery) {
            try {
                // The gallery returns its choice as the "path" extra, which is stored on the
                // activity. A missing intent throws and is caught here, so nothing is uploaded.
                mainActivity.pendingPicturePath = data.getStringExtra("path");
                DebugLog.logInfo(logTag, "newImagePath loaded in onActivityResult");
                if (mainActivity.isLoggedIn() && mainActivity.user != null) {
                    mainActivity.uploadProfilePicture();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only reads the arguments. Each one is null when no arguments were set, and a null name hides
     * the name view in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recipientId = getArguments() != null ? getArguments().getString("to_id") : null;
        recipientName = getArguments() != null ? getArguments().getString("name") : null;
        recipientImageUrl = getArguments() != null ? getArguments().getString("image_url") : null;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logInfo(logTag, "onCreateView");

        // Every later step and callback uses this cast activity, so the fragment must be attached
        // to a SelvebexMainActivity.
        mainActivity = (SelvebexMainActivity) getActivity();

        rootView = (ViewGroup) inflater.inflate(R.layout.conversation_fragment, container, false);

        rootView.findViewById(R.id.textSendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A message is sent only with network and at least one non-space character. For
                // example "  \n " strips to "" and is ignored, while " a " is sent as "a" after
                // trimming in sendMessage.
                if (!NetworkUtils.isNetworkAvailable(mainActivity)) {
                    UiUtils.showToast("No Internet Connection.", mainActivity);
                } else if (messageInput.getText().toString().length() > 0 &&
                        messageInput.getText().toString().replaceAll("\\s+", "").length() > 0) {
                    try {
                        String messageContent = messageInput.getText().toString();
                        // Clearing the box fires the text watcher, which may report "not typing"
                        // too. The explicit reset after it makes sure the status sent before the
                        // message is false.
                        messageInput.setText("");
                        isTyping = false;
                        sendTypingStatus();
                        sendMessage(messageContent);
                    } catch (Exception ex) {
                    }
                }
            }
        });

        progressView = rootView.findViewById(R.id.progress);

        messageInput = (EmojiEditText) rootView.findViewById(R.id.textinput);
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reports a change only when the state flips. Typing "h" turns false into true and
                // sends once, typing "hi" sends nothing, and clearing the box while typing turns
                // it back to false and sends once.
                if(isTyping && editable.length() == 0) {
                    isTyping = false;
                    sendTypingStatus();
                } else if(!isTyping){
                    isTyping = true;
                    sendTypingStatus();
                }
            }
        });

        promptButton = (Button) rootView.findViewById(R.id.prompt_button);
        promptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(mainActivity)) {
                    UiUtils.showToast("No Internet Connection.", mainActivity);
                } else {
                    loadPrompt();
                }
            }
        });

        nameView = (TextView) rootView.findViewById(R.id.messaging_name);
        // With no name given, the header name is hidden and gets no tap handler. A tap on a shown
        // name opens the recipient's tab and then the messaging list.
        if (recipientName == null) {
            nameView.setVisibility(View.GONE);
        } else {
            nameView.setText(recipientName);
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.openTabWithUser(recipientId, null, false);
                    mainActivity.tabsViewPager.showMessagingList(mainActivity);
                }
            });
        }

        backButton = (ImageButton) rootView.findViewById(R.id.messaging_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.tabsViewPager.showMessagingList(mainActivity);
            }
        });

        messagesView = (ListView) rootView.findViewById(R.id.messages_view);

        // This header is list position 0, which the scroll listener and scrollToBottom both count
        // on. It must be added before setAdapter, and so must the footer.
        View header = inflater.inflate(R.layout.conversation_load_earlier, messagesView, false);
        loadEarlierProgress = header.findViewById(R.id.load_earlier_progress);

        loadEarlierProgress.setVisibility(View.GONE);
        messagesView.addHeaderView(header);
        messagesView.setOnScrollListener(scrollListener);

        // The typing footer sits after the last message, so showing it makes it the bottom row.
        typingView = createTypingView(inflater);
        messagesView.addFooterView(typingView);

        messageAdapter = new MessageAdapter(mainActivity);
        messagesView.setAdapter(messageAdapter);

        // Needs messageAdapter, progressView and loadEarlierProgress, so it must stay after they
        // are set.
        loadMessages();

        UiUtils.applyTypefaceRecursively(rootView, UiUtils.getLightTypeface(mainActivity.getApplicationContext()));

        emojiButton = (ImageButton) rootView.findViewById(R.id.emoji_button);
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                emojiPopup.toggle();
            }
        });

        // Must follow the emojiButton and messageInput lookups, because the popup is built on
        // messageInput and its listeners change emojiButton.
        setupEmojiPopup();

        addPictureButton = (ImageButton) rootView.findViewById(R.id.add_picture_button);
        addPictureButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                showPhotoDialog();
            }
        });

        // Must run in onCreateView, because onSaveInstanceState and onActivityResult call
        // cameraCapture directly.
        setupCamera();

        imageOverlay = (ImageView) rootView.findViewById(R.id.image_overlay);
        imageOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageOverlay.setVisibility(View.GONE);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UiUtils.hideKeyboard(mainActivity);
    }

    /**
     * -1 means the fragment has not paused yet, so the first onResume skips the staleness check.
     */
    private long lastPauseTime = -1;
    /**
     * One hour: 1000 * 60 * 60 = 3,600,000 ms.
     */
    private long refreshIntervalMs = 1000 * 60 * 60;

    @Override
    public void onPause() {
        super.onPause();
        lastPauseTime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lastPauseTime != -1) {
            // check if 1 hour passed
            if (System.currentTimeMillis() - lastPauseTime > refreshIntervalMs) {
                // Example: paused for 61 minutes, 3,660,000 > 3,600,000, so the list is emptied.
                // With an empty adapter, getFirstMessageId() returns "-1" and the reload starts
                // from the full-screen spinner.
                messageAdapter.clear();
                noMoreMessages = false;
                loadMessages();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle){
        super.onSaveInstanceState(bundle);
        cameraCapture.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((SelvebexApplication) getActivity().getApplication()).trackScreen("Messaging Page");
    }

    /**
     * Turns PrivateMessage rows into list rows with three layouts: sent, received and prompt. Rows
     * are recycled by type, so getView sets every visibility and listener on each call.
     */
    private class MessageAdapter extends ArrayAdapter<PrivateMessage> {
        LayoutInflater inflater;

        private class MessageViewHolder {
            ImageView photo;
            TextView body;
            TextView time;
            ImageButton image;
            RelativeLayout box;
        }

        public MessageAdapter(Context context) {
            // The layout and text id given to the super constructor go unused for drawing, because
            // getView inflates its own layouts.
            super(context, R.layout.message_sent, R.id.message_body);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getViewTypeCount() {
            // Must match the number of values getItemViewType returns (0, 1 and 2), so ListView
            // only hands back a recycled view of the same layout.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Sender "-1" gives type 2 (prompt), the recipient's id gives 1 (received) and any
            // other sender gives 0 (sent). A row from the user, with the user's own id, gets 0.
            return getItem(position).getSenderId().equals("-1") ? 2 : getItem(position).getSenderId().equals(recipientId) ? 1 : 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            MessageViewHolder holder;
            final PrivateMessage item = getItem(position);

            // A new view gets a holder with its five child views found once. body and time are
            // used right away, so every one of the three layouts must contain them.
            if (convertView == null) {
                holder = new MessageViewHolder();
                switch (getItemViewType(position)) {
                    case 0:
                        convertView = inflater.inflate(R.layout.message_sent_blue, parent, false);
                        break;
                    case 1:
                        convertView = inflater.inflate(R.layout.message_received_grey, parent, false);
                        break;
                    case 2:
                        convertView = inflater.inflate(R.layout.prompt, parent, false);
                        break;
                }

                holder.photo = (ImageView) convertView.findViewById(R.id.message_photo);
                holder.body = (TextView) convertView.findViewById(R.id.message_body);
                holder.time = (TextView) convertView.findViewById(R.id.message_time);
                holder.box = (RelativeLayout) convertView.findViewById(R.id.message_box);
                holder.image = (ImageButton) convertView.findViewById(R.id.message_image);

                holder.body.setTypeface(UiUtils.getRegularTypeface(mainActivity.getApplicationContext()));
                holder.time.setTypeface(UiUtils.getRegularTypeface(mainActivity.getApplicationContext()));

                convertView.setTag(holder);
            } else {
                holder = (MessageViewHolder) convertView.getTag();
            }

            // Kept final so the click listener below works on this row's holder.
            final MessageViewHolder row = holder;

            // Tapping the bubble shows or hides its timestamp. Each bind starts with the time
            // hidden.
            holder.box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (row.time.getVisibility() == View.GONE) {
                        row.time.setVisibility(View.VISIBLE);
                    } else {
                        row.time.setVisibility(View.GONE);
                    }
                }
            });

            // Empty or null text hides the body, so a picture-only message shows just the image.
            if (item.getMessageContent() != null) {
                holder.body.setText(item.getMessageContent());
                if (item.getMessageContent().equals("")) {
                    holder.body.setVisibility(View.GONE);
                } else {
                    holder.body.setVisibility(View.VISIBLE);
                }
            } else {
                holder.body.setVisibility(View.GONE);
            }

            // The datetime is parsed as epoch seconds. A value that will not parse is only logged,
            // and the row is still drawn.
            try {
                if (item.getDatetime() != null) {
                    holder.time.setText(UiUtils.formatRelativeTime(mainActivity, Long.parseLong(item.getDatetime())));
                } else {
                    holder.time.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The literal text "null" counts as no image, as well as a real null. Tapping the
            // thumbnail loads the same url into the full-screen overlay.
            if (item.getImageUrl() != null && !item.getImageUrl().equals("null")) {
                holder.image.setVisibility(View.VISIBLE);
                UiUtils.loadImageUrlIntoWithView(mainActivity, new com.bumptech.glide.request.target.BitmapImageViewTarget(holder.image), item.getImageUrl(), null);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.getImageUrl() != null && !item.getImageUrl().equals("null")) {
                            UiUtils.loadImageUrlIntoWithView(mainActivity, new com.bumptech.glide.request.target.BitmapImageViewTarget(imageOverlay), item.getImageUrl(), null);
                            imageOverlay.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                holder.image.setVisibility(View.GONE);
            }

            holder.time.setVisibility(View.GONE);

            // Only the last row of a run from one sender shows the avatar. For example, senders A,
            // A, B give position 0 no photo and positions 1 and 2 a photo. Prompt rows never show
            // one.
            if ((position + 1 < getCount() && getItem(position + 1).getSenderId().equals(item.getSenderId()))) {
                holder.photo.setVisibility(View.GONE);
            } else {
                if (getItemViewType(position) != 2) {
                    holder.photo.setVisibility(View.VISIBLE);
                } else {
                    holder.photo.setVisibility(View.GONE);
                }

                // The avatar url comes from the recipient's url or the signed-in user's profile.
                // For any other sender no new image is loaded.
                if (item.getSenderId().equals(recipientId)) {
                    UiUtils.loadImageUrlIntoWithView(mainActivity, new com.bumptech.glide.request.target.BitmapImageViewTarget(holder.photo), recipientImageUrl, null);
                } else if (item.getSenderId().equals(mainActivity.userId)) {
                    UiUtils.loadImageUrlIntoWithView(mainActivity, new com.bumptech.glide.request.target.BitmapImageViewTarget(holder.photo), mainActivity.user.getImageUrl(), null);
                }
            }

            // Only received rows get an avatar tap that opens the sender's tab.
            if(getItemViewType(position) == 1) {
                holder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mainActivity.openTabWithUser(item.getSenderId(), null, false);
                    }
                });
            }

            return convertView;
        }
    }

}
