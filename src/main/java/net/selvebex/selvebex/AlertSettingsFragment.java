/*
 * Shows an overlay where the user turns four kinds of alert on or off, loads the current choices
 * from the server and sends back any changes. onCreateView builds the overlay and finds the label
 * views, then bindSwitches fetches the saved preferences and links each switch to its label's
 * opacity. The show* fields cache the values the server last confirmed, and hasChanges compares
 * them with the switches so unchanged settings are never sent. Both the Set button and the
 * overlay's navigation control call saveSettings, and the shared saving flag keeps a second
 * request from starting while one is in flight.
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
import net.selvebex.selvebex.ui.OverlayContainer;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONObject;

public class AlertSettingsFragment extends Fragment {

    private View rootView;
    private SwitchCompat allSchoolsSwitch;
    private SwitchCompat friendSwitch;
    private SwitchCompat hookupSwitch;
    private SwitchCompat dateSwitch;
    private TextView schoolText;
    private TextView friendText;
    private TextView hookupText;
    private TextView dateText;
    /**
     * Last values confirmed by the server, from loading or from a successful save; they stay false
     * until loadSettings gets a 200 response.
     */
    private boolean showGlobal;
    private boolean showFriends;
    private boolean showHookup;
    private boolean showDate;
    private Button setButton;
    /**
     * Label opacity used when the matching switch is on or off.
     */
    private final float alphaOn = 0.87f;
    private final float alphaOff = 0.38f;
    private SelvebexMainActivity activity;
    /**
     * True from the moment a caller starts saveSettings until that attempt ends, so repeated taps
     * send one request; every path in saveSettings sets it back to false.
     */
    private boolean saving = false;

    /**
     * Needs schoolText and the other labels already found, because the listeners write their
     * alpha; the server fetch starts before the listeners are registered, but its result only
     * arrives later through the callback.
     */
    private void bindSwitches() {
        allSchoolsSwitch = (SwitchCompat) rootView.findViewById(R.id.all_schools_switch);
        friendSwitch = (SwitchCompat) rootView.findViewById(R.id.friend_switch);
        hookupSwitch = (SwitchCompat) rootView.findViewById(R.id.hookup_switch);
        dateSwitch = (SwitchCompat) rootView.findViewById(R.id.date_switch);
        loadSettings();
        allSchoolsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    schoolText.setAlpha(alphaOn);
                else
                    schoolText.setAlpha(alphaOff);
            }
        });
        friendSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    friendText.setAlpha(alphaOn);
                else
                    friendText.setAlpha(alphaOff);
            }
        });
        hookupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    hookupText.setAlpha(alphaOn);
                else
                    hookupText.setAlpha(alphaOff);
            }
        });
        dateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    dateText.setAlpha(alphaOn);
                else
                    dateText.setAlpha(alphaOff);
            }
        });
    }


    private void loadSettings() {
        DebugLog.logInfo("AlertSettings","Loading settings");

        // Reads the auth token and user id from activity, so activity must be assigned before this
        // runs.
        SelvebexServerCalls.getAlertPreferences(activity.authToken, activity.userId, new JsonCallback() {
            @Override
            public void onResponse(JSONObject responseJson, int responseCode, String... extras) {
                // A 401 means the session is no longer valid, so the user is told and logged out
                // instead of being shown stale switches.
                if(responseCode == 401) {
                    UiUtils.showToast("Session expired. Please login again.", activity);
                    activity.logout();
                } else if(responseCode == 200) {
                    try {
                        DebugLog.logInfo("AlertSettings", responseJson.toString());
                        JSONObject preferences = responseJson.getJSONObject("alert_preferences");
                        // Only the integer 1 counts as on; 0 or any other value turns the
                        // preference off.
                        showGlobal = (preferences.getInt("show_global") == 1);
                        showFriends = (preferences.getInt("show_friends") == 1);
                        showHookup = (preferences.getInt("show_hookup") == 1);
                        showDate = (preferences.getInt("show_date") == 1);

                        allSchoolsSwitch.setChecked(showGlobal);
                        friendSwitch.setChecked(showFriends);
                        hookupSwitch.setChecked(showHookup);
                        dateSwitch.setChecked(showDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        DebugLog.logInfo("AlertSettings", responseJson.getString("message"));
                    } catch (Exception e) {}
                }
            }
        });
    }

    /**
     * True if any switch differs from its cached value; for example, before loading finishes all
     * cached values are false, so turning on just the friend switch makes this true.
     */
    private boolean hasChanges() {
        return (this.showGlobal != allSchoolsSwitch.isChecked())
                || (this.showFriends != friendSwitch.isChecked())
                || (this.showHookup != hookupSwitch.isChecked())
                || (this.showDate != dateSwitch.isChecked());
    }

    /**
     * Callers set saving to true first; this method clears it when there is no network, when
     * nothing changed, or once the server responds.
     */
    private void saveSettings() {
        DebugLog.logInfo("AlertSettings", "Updating settings");

        if(!NetworkUtils.isNetworkAvailable(activity)) {
            UiUtils.showToast("No Internet Connection", activity);
            saving = false;
        }
        else {
            // Nothing differs from the server's values, so no request is sent.
            if(!hasChanges()) {
                saving = false;
                return;
            }

            // Sends all four switch states, including the hookup switch when its row is hidden.
            SelvebexServerCalls.setAlertPreferences(activity.authToken, activity.userId, allSchoolsSwitch.isChecked(), friendSwitch.isChecked(), hookupSwitch.isChecked(), dateSwitch.isChecked(), new JsonCallback() {
                @Override
                public void onResponse(JSONObject responseJson, int responseCode, String... extras) {
                    if (responseCode == 401) {
                        UiUtils.showToast("Session expired. Please login again.", activity);
                        activity.logout();
                    } else if (responseCode == 204) {
                        DebugLog.logInfo("AlertSettings", "Changed Alert Settings");
                        UiUtils.showToast("Alert Preferences Updated.", activity);
                        showGlobal = allSchoolsSwitch.isChecked();
                        showFriends = friendSwitch.isChecked();
                        showHookup = hookupSwitch.isChecked();
                        showDate = dateSwitch.isChecked();

                        activity.tabsViewPager.refreshAlerts();
                    } else {
                        try {
                            DebugLog.logInfo("AlertSettings", responseJson.getString("message"));
                        } catch (Exception e) {
                        }
                    }

                    // Reset for every response code, so a failed save can be tried again.
                    saving = false;
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logInfo("AlertSettings"," on create");
        // Closing the overlay starts a save if none is running, then hides right away without
        // waiting; the response is still handled after the overlay is gone.
        View.OnClickListener navigationListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!saving) {
                    saving = true;
                    saveSettings();
                }
                FragmentManagerHelper.hideAlertSettings(activity);
            }
        };
        // Assigned before bindSwitches because loadSettings reads this activity's token and user
        // id.
        activity = (SelvebexMainActivity)getActivity();
        OverlayContainer overlay = new OverlayContainer(activity, "Alert Settings", navigationListener);
        // With attachToRoot set to true, inflate returns the attach point itself, so rootView is
        // that container and the lookups below search the inflated layout inside it.
        rootView = inflater.inflate(R.layout.alert_settings, overlay.getAttachPoint(), true);

        // Found before bindSwitches, whose listeners and load callback update these labels.
        schoolText = (TextView)rootView.findViewById(R.id.school_text);
        friendText = (TextView)rootView.findViewById(R.id.friend_text);
        hookupText = (TextView)rootView.findViewById(R.id.hookup_text);
        dateText = (TextView)rootView.findViewById(R.id.date_text);

        bindSwitches();

        View hookupAlertSettingView = rootView.findViewById(R.id.hookup_alert_setting_view);
        // Only the row is hidden; the hookup switch is still loaded, compared and sent with the
        // others.
        if( activity.hideHookups ) {
            hookupAlertSettingView.setVisibility(View.GONE);
        }

        setButton = (Button) rootView.findViewById(R.id.set_button);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(saving) {
                    // request was already sent
                    return;
                }
                saving =  true;
                saveSettings();
            }
        });

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // consume touches so they don't reach the views underneath
                return true;
            }
        });

        // The overlay wraps the settings layout and holds the navigation control, so it is
        // returned instead of rootView.
        return overlay;
    }

}
