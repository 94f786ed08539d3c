/*
 * Shows four per-room notification switches (mentions, mutuals, unread messages, upvotes), seeded
 * from the settings JSON given to the constructor, and sends them to the server when the save
 * button is pressed. The constructor stores the last known server values; onCreateView looks up
 * the label TextViews before bindSwitches, whose listeners dim or brighten those labels. The
 * saving flag blocks a second save while one is pending, and saveSettings or its response callback
 * resets it. If nothing differs from the stored values, the screen goes back to the chatroom
 * without a request; after a 204 reply the stored values are updated and the chatroom is restored.
 */
package net.selvebex.selvebex;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONObject;

/**
 * Notification Preferences for SelveBex Meet Rooms
 */
public class NotificationSettingsFragment extends Fragment {
    private String roomId;

    private SwitchCompat mentionsSwitch;
    private SwitchCompat mutualsSwitch;
    private SwitchCompat unreadsSwitch;
    private SwitchCompat upvotesSwitch;

    private TextView mentionsText;
    private TextView mutualsText;
    private TextView unreadsText;
    private TextView upvotesText;

    private Button saveButton;

    /**
     * Label opacity for an enabled option (0.87) or a disabled one (0.38).
     */
    private final float alphaChecked = 0.87f;
    private final float alphaUnchecked = 0.38f;

    private View rootView;
    private SelvebexMainActivity activity;

    /**
     * Set by the save click before saveSettings runs, and reset on each outcome of the save, so
     * repeated taps while a request is pending send nothing more.
     */
    private boolean saving = false;

    /**
     * Values last known to the server; hasChanges compares the switches against these four.
     */
    private boolean savedMentions;
    private boolean savedMutuals;
    private boolean savedUnreads;
    private boolean savedUpvotes;

    /**
     * A flag is on only when its field is exactly 1, so 0 or 2 both mean off. A missing key throws
     * at that line and the catch leaves that flag and every later one at false, e.g. no "mutuals"
     * key keeps mutuals, unreads and upvotes off.
     */
    public NotificationSettingsFragment(String roomId, JSONObject savedSettings) {
        this.roomId = roomId;

        try {
            savedMentions = (savedSettings.getInt("mentions") == 1) ? true : false;
            savedMutuals = (savedSettings.getInt("mutuals") == 1) ? true : false;
            savedUnreads = (savedSettings.getInt("unread_messages") == 1) ? true : false;
            savedUpvotes = (savedSettings.getInt("upvotes") == 1) ? true : false;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void bindSwitches() {
        mentionsSwitch = (SwitchCompat) rootView.findViewById(R.id.mentions_switch);
        mutualsSwitch = (SwitchCompat) rootView.findViewById(R.id.mutuals_switch);
        unreadsSwitch = (SwitchCompat) rootView.findViewById(R.id.unreads_switch);
        upvotesSwitch = (SwitchCompat) rootView.findViewById(R.id.upvotes_switch);

        mentionsSwitch.setChecked(savedMentions);
        mutualsSwitch.setChecked(savedMutuals);
        unreadsSwitch.setChecked(savedUnreads);
        upvotesSwitch.setChecked(savedUpvotes);

        // The listeners write to the label TextViews, so those must already be looked up, which
        // onCreateView does before calling this.
        mentionsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)
                    mentionsText.setAlpha(alphaChecked);
                else
                    mentionsText.setAlpha(alphaUnchecked);
            }
        });

        mutualsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)
                    mutualsText.setAlpha(alphaChecked);
                else
                    mutualsText.setAlpha(alphaUnchecked);
            }
        });

        unreadsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)
                    unreadsText.setAlpha(alphaChecked);
                else
                    unreadsText.setAlpha(alphaUnchecked);
            }
        });

        upvotesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)
                    upvotesText.setAlpha(alphaChecked);
                else
                    upvotesText.setAlpha(alphaUnchecked);
            }
        });
    }

    /**
     * Returns false only when all four switches equal their stored values; one differing switch is
     * enough to need a save.
     */
    private boolean hasChanges() {
        if ((savedMentions == mentionsSwitch.isChecked()) && (savedMutuals == mutualsSwitch.isChecked())
                && (savedUnreads == unreadsSwitch.isChecked()) && (savedUpvotes == upvotesSwitch.isChecked()))
            return false;
        else
            return true;
    }

    private void saveSettings() {
        final String TAG = "SelveBexMeetSettings";
        DebugLog.logInfo(TAG, "Updating settings");

        // Without a network nothing is sent and the flag is cleared, so the user can press save
        // again.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            // Nothing to send, so the chatroom is restored at once and no request is made.
            if (hasChanges() == false) {
                saving = false;
                FragmentManagerHelper.restoreChatroom(activity);
                return;
            }
            // The requester's token and id come from the activity; the fragment's roomId is
            // passed as the third argument. Flag order is mentions, mutuals, unreads, upvotes.
            SelvebexServerCalls.setRoomNotificationPreferences(activity.authToken, activity.userId, roomId, mentionsSwitch.isChecked(),
                    mutualsSwitch.isChecked(), unreadsSwitch.isChecked(), upvotesSwitch.isChecked(), new JsonCallback() {
                        @Override
                        public void onResponse(JSONObject result, int status, String... errMsg) {
                            if (status == 401) {
                                UiUtils.showToast("Session expired. Please login again.", activity);
                                activity.logout();
                            } else if (status == 204) {
                                DebugLog.logInfo(TAG, "Changed Notification Settings");
                                UiUtils.showToast("Notification Settings Updated.", activity);

                                savedMentions = mentionsSwitch.isChecked();
                                savedMutuals = mutualsSwitch.isChecked();
                                savedUnreads = unreadsSwitch.isChecked();
                                savedUpvotes = upvotesSwitch.isChecked();

                                FragmentManagerHelper.restoreChatroom(activity);
                            } else {
                                try {
                                    String message = result.getString("message");
                                    DebugLog.logInfo(TAG, message);
                                } catch (Exception e) {
                                }
                            }

                            saving = false;
                        }
                    });
        }
        else {
            UiUtils.showToast("No Internet Connection", activity);
            saving = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String TAG= "SelveBexMeetSettings";

        DebugLog.logInfo(TAG, " on create");
        activity= (SelvebexMainActivity) getActivity();

        // With no parent given, the attach flag has no effect, so the view comes back unattached
        // for the fragment to supply as its UI.
        rootView= inflater.inflate(R.layout.selvebex_meet_settings, null, true);

        mentionsText = (TextView) rootView.findViewById(R.id.mentions_text);
        mutualsText = (TextView) rootView.findViewById(R.id.mutuals_text);
        unreadsText = (TextView) rootView.findViewById(R.id.unreads_text);
        upvotesText = (TextView) rootView.findViewById(R.id.upvotes_text);

        bindSwitches();

        saveButton = (Button) rootView.findViewById(R.id.set_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!saving) {
                    saving = true;
                    saveSettings();
                }
            }
        });

        // Prevent touch to background
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true consumes every touch on the root, so taps on empty parts of this
                // screen never reach the views beneath it.
                return true;    // Consume the touch
            }
        });

        return rootView;
    }
}
