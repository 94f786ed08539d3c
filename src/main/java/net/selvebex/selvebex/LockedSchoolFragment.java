/*
 * Shows a locked-school screen that pushes the user to invite friends, reading counters and flags
 * held on the hosting SelvebexMainActivity. onCreateView inflates the layout, wires the SMS and
 * email share buttons, and fills in the invite count text and the unlock progress view. It also
 * decides whether the one-time try button stays visible. That button saves a tried count to
 * session preferences and asks FragmentManagerHelper to hide this screen, while the "why" text
 * opens a dialog naming the school. The activity and rootView fields are set in onCreateView, so
 * the other methods rely on it having run first.
 */
package net.selvebex.selvebex;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.ui.UiUtils;
import net.selvebex.selvebex.ui.UnlockedInviteView;

public class LockedSchoolFragment extends Fragment {
    private final String tag = "LockedSchoolFragment";

    private View rootView;
    private SelvebexMainActivity activity;
    private RelativeLayout lockedLayout;
    private UnlockedInviteView inviteView;
    private Button trySelvebexButton;
    private TextView whyClickableText;

    private TextView inviteFriendsText;
    private ImageView smsButton, emailButton;



    /**
     * Inflates the dialog layout with no parent, so it is not attached to this fragment's view
     * tree; the title is set before the dialog is shown.
     */
    private void showWhySchoolLocked() {
        View promptView = activity.getLayoutInflater().inflate(R.layout.why_school_locked_layout, null);
        TextView titleText = (TextView) promptView.findViewById(R.id.locked_reason_title);
        // pendingSchoolName holds the session's school_name, as schoolName does.
        titleText.setText("Unlock Selvebex at " + activity.pendingSchoolName + "!");

        AlertDialog.Builder alertDialogBuilder = UiUtils.createDialogBuilder(activity);
        alertDialogBuilder.setView(promptView);

        UiUtils.showStyledDialog(alertDialogBuilder);
    }

    /**
     * Reads the threshold and count from the activity on every call, so calling it again after
     * those values change refreshes the text; inviteFriendsText must already be found, as
     * onCreateView does before calling it.
     */
    public void updateInviteText() {
        // Remaining = inviteUnlockThreshold - inviteUnlockCount. With 5 needed and 2 sent this shows "invite 3
        // friends". Any remaining of 1 or less, including zero or negative, shows the singular
        // text.
        if ((activity.inviteUnlockThreshold - activity.inviteUnlockCount) > 1) {
            inviteFriendsText.setText("Anonymously invite " + (activity.inviteUnlockThreshold - activity.inviteUnlockCount) + " friends \nto gain exclusive access");
        }
        else {
            inviteFriendsText.setText("Anonymously invite 1 friend \nto gain exclusive access");
        }
    }

    /**
     * Must run after rootView is inflated, since both buttons are looked up inside it.
     */
    public void setupShareButtons() {
        smsButton = (ImageView) rootView.findViewById(R.id.sms_button);
        emailButton = (ImageView) rootView.findViewById(R.id.email_button);

        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SMS invites go through the app's own contact picker rather than an external
                // intent.
                FragmentManagerHelper.showSelectContactsDefault(activity);
            }
        });

        emailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The "message/rfc822" type narrows the chooser to apps that handle email
                // messages.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Check out Selvebex...it shows you who likes on your campus!\nhttp://www.campusapp.example/?dl=1");

                // If no activity can handle the chooser intent, ActivityNotFoundException is
                // caught and a toast is shown instead.
                try { startActivity(Intent.createChooser(emailIntent, "Send mail...")); }
                catch (ActivityNotFoundException ex) { UiUtils.showToast("There are no email clients installed.", activity); }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the host is SelvebexMainActivity; every other member reads shared state
        // through this field.
        activity = (SelvebexMainActivity) getActivity();

        rootView = inflater.inflate(R.layout.locked_school_fragment, container, false);

        setupShareButtons();

        inviteFriendsText = (TextView) rootView.findViewById(R.id.invite_friends_text);
        updateInviteText();

        lockedLayout = (RelativeLayout) rootView.findViewById(R.id.locked_school_layout);

        //set up Unlock View
        inviteView = (UnlockedInviteView) rootView.findViewById(R.id.unlock_view);
        // Progress is driven by the activity's count of users at the school.
        inviteView.setProgress(activity.numUsersAtSchool);

        //set up Try Selvebex Button
        trySelvebexButton = (Button) rootView.findViewById(R.id.try_selvebex_button);
        whyClickableText = (TextView) rootView.findViewById(R.id.why_clickable_text);
        whyClickableText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showWhySchoolLocked();
            }
        });

        //only show option to Try Selvebex for the first time
        if (activity.timesTriedSelvebex >= 1) {
            trySelvebexButton.setVisibility(View.GONE);
        }

        // The listener is attached even when the button is hidden. Each tap raises the count under
        // "num_times_tried_selvebex", so any later creation with a count of 1 or more hides the
        // button.
        trySelvebexButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = activity.getSharedPreferences(getString(R.string.session_preferences), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();

                activity.timesTriedSelvebex++;
                editor.putInt("num_times_tried_selvebex", activity.timesTriedSelvebex);
                // commit writes synchronously, so the new count is stored before the screen is
                // hidden.
                editor.commit();

                // The flag is set before the hide call, so the activity already holds the new
                // value when the screen is hidden.
                activity.shouldFetchProfile = false;
                FragmentManagerHelper.hideLockedSchool(activity);
            }
        });

        return rootView;
    }
}
