package net.selvebex.selvebex;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.CallbackManager;

import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.ui.OverlayContainer;
import net.selvebex.selvebex.ui.UiUtils;

/**
 * UI fragment for the invite screen
 */
public class InviteScreenFragment extends Fragment {

    /**
     * Must be assigned before an activity result arrives, because onActivityResult forwards every
     * result to it.
     */
    CallbackManager callbackManager;

    // UI References
    private SelvebexMainActivity activity;
    private View rootView= null;
    private Typeface typeface;
    private View smsInviteButton;

    /**
     * Binds UI elements for the giveaway popup.
     */
    private void bindGiveawayText() {
        // Needs rootView and activity set. It runs only when the activity reports giveawayActive.
        TextView giveawayText= (TextView) rootView.findViewById(R.id.invite_text);

        TextView textView= (TextView) rootView.findViewById(R.id.giveaway_subtext);
        textView.setText(activity.giveawayInviteSubtext);

        giveawayText.setText(activity.giveawayInviteText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Initializes the view for the invite page.
     * @param inflater          LayoutInflater to manage other views.
     * @param container         ViewGroup that will contain this view.
     * @param savedInstanceState    Bundle containing data from previous view.
     * @return                  Returns view of invite page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManagerHelper.hideInviteScreen((SelvebexMainActivity) getActivity());
            }
        };
        // The fragment returns this overlay wrapper; its listener hides the splash.
        OverlayContainer outerView = new OverlayContainer(getActivity(), "Invite", listener);

        // Inflate the actual content we want this fragment to show
        DebugLog.logInfo("InviteScreenFragment", "Invite Screen fragment oncreateview");
        // With attachToRoot true, inflate returns the attach point, not the layout's root. Lookups
        // still find the layout's children beneath it.
        rootView= inflater.inflate(R.layout.invite, outerView.getAttachPoint(), true);
        activity= (SelvebexMainActivity) getActivity();

        typeface= UiUtils.getLightTypeface(activity.getApplicationContext());
        UiUtils.applyTypefaceRecursively(rootView, typeface);

        smsInviteButton= rootView.findViewById(R.id.sms_invite);
        smsInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManagerHelper.showSelectContactsDefault(activity);
            }
        });

        // Show the giveaway text if the activity has one.
        if(((SelvebexMainActivity) getActivity()).giveawayActive) {
            bindGiveawayText();
        }

        return outerView;
    }
}
