/*
 * Builds the profile and menu tab. It fills in the user's name, score and picture from the host
 * SelvebexMainActivity and wires each menu entry to a FragmentManagerHelper screen.
 * setupFacebookShare creates a CallbackManager and GameRequestDialog, and onActivityResult passes
 * results to that manager so the dialog's callback can run. showComplimentNotification shows a
 * badge that the profile-picture handler later hides, setting activity.complimentsViewed when it
 * does. onResume asks the window to keep the soft keyboard hidden.
 */
package net.selvebex.selvebex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.GameRequestDialog;

import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.ui.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class MoreTab extends Fragment{

    private ViewGroup rootView;

    private SelvebexMainActivity activity;

    /**
     * Stays null until showComplimentNotification runs, which is why the picture handler checks it
     * for null.
     */
    private View complimentView;

    /**
     * Both are replaced on each setupFacebookShare call, and onActivityResult uses callbackManager
     * without a null check, so populateViews must have run first.
     */
    CallbackManager callbackManager;
    GameRequestDialog shareDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.more_tab, container, false);
        populateViews();
        return rootView;
    }

    /**
     * Does nothing until onCreateView has set rootView. It casts the host to SelvebexMainActivity,
     * so this fragment must live in that activity. Each call re-registers every listener and
     * rebuilds the share objects.
     */
    public void populateViews() {
        if (rootView != null) {
            // set up user info card
            UiUtils.applyTypefaceRecursively(rootView, UiUtils.getLightTypeface(getActivity().getApplicationContext()));
            // The activity field is set only here. Every click handler, showComplimentNotification
            // and onResume() read it.
            activity = ((SelvebexMainActivity) getActivity());
            TextView nameLabel = (TextView) rootView.findViewById(R.id.name_label);
            TextView coinsLabel = (TextView) rootView.findViewById(R.id.selvebex_score);
            ImageView profilePic = (ImageView) rootView.findViewById(R.id.profile_picture);
            ImageView profileBackground = (ImageView) rootView.findViewById(R.id.picture_background);

            DebugLog.logInfo("MoreTab", activity.user.getFullName());
            nameLabel.setText(activity.user.getFullName());
            // Concatenating with an empty string turns the score into text, so setText receives a
            // CharSequence.
            coinsLabel.setText("" + activity.selvebexScore);
            coinsLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.showToast("This is your Selvebex score. The more you use Selvebex and invite your friends, the more your score goes up!", activity);
                }
            });

            // set up facebook sharing
            setupFacebookShare();

            // load into profilePic and picture_background
            final String url = activity.user.getImageUrl();

            // start request
            UiUtils.loadImageUrlIntoWithView(activity, new BitmapImageViewTarget(profilePic), url, null);
            // The same URL is loaded twice, once into the avatar and once into the background
            // image behind it.
            UiUtils.loadImageUrlIntoWithView(activity, new BitmapImageViewTarget(profileBackground), url, null);

            // set up edit button
            View edit_button = rootView.findViewById(R.id.edit_button);
            edit_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManagerHelper.showEditProfile(activity);
                }
            });

            // set up profile picture to take to user's profile
            rootView.findViewById(R.id.profile_picture).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While shouldFetchProfile is set, tapping the picture does nothing. Opening the
                    // profile also dismisses a visible compliment badge and records it as viewed.
                    if (!activity.shouldFetchProfile) {
                        // The badge is hidden and counted as viewed only if it is currently
                        // visible.
                        if (complimentView != null && complimentView.getVisibility() == View.VISIBLE) {
                            complimentView.setVisibility(View.GONE);
                            activity.complimentsViewed = true;
                        }
                        activity.openProfileTab("" + activity.user.getId(), activity.user, false);
                    }
                }
            });

            // set up friendsies button
            View friendsies_button = rootView.findViewById(R.id.drawer_friendsies);
            friendsies_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManagerHelper.showPendingRequests(activity);
                }
            });
            friendsies_button.setVisibility(View.GONE);

            // set up search preferences button
            rootView.findViewById(R.id.drawer_search_preferences).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManagerHelper.showSearchPreferences(activity);
                }
            });

            // set up search button
            rootView.findViewById(R.id.drawer_user_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManagerHelper.showSearch(activity);
                }
            });

            // setup invite button
            rootView.findViewById(R.id.drawer_invite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManagerHelper.showInviteScreen(activity);
                }
            });

            // set up more button
            rootView.findViewById(R.id.drawer_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManagerHelper.showAccountPage(activity, 0);
                }
            });

            // set up promo button
            if (activity.promoCodeEnabled) {
                // Runs only when activity.promoCodeEnabled is true; otherwise the button keeps
                // whatever visibility the layout gives it.
                View promo_button = rootView.findViewById(R.id.promo_button);
                promo_button.setVisibility(View.VISIBLE);
                promo_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentManagerHelper.showPromo(activity);
                    }
                });
            }
        }
    }

    /**
     * Each call creates a new manager and dialog, so only the callback registered by the latest
     * call gets the results forwarded in onActivityResult.
     */
    public void setupFacebookShare() {

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new GameRequestDialog(this);

        shareDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {

            @Override
            public void onSuccess(GameRequestDialog.Result result) {

                // get the request ids
                result.getRequestRecipients();

                // unpack request ids
                List request_ids = new ArrayList<String>();
                // Copies each recipient id returned by the game request into a local list and logs
                // it.
                for (int i = 0; i < result.getRequestRecipients().size(); i++) {
                    request_ids.add(result.getRequestRecipients().get(i));
                    DebugLog.logInfo("MoreTab", "request id" + result.getRequestRecipients().get(i));
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                // Errors are shown to the user as the exception's toString text.
                UiUtils.showToast(error.toString(), activity);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the GameRequestDialog's registered callback would never receive
        // the dialog's result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing before onCreateView has set rootView.
     */
    public void showComplimentNotification() {
        if (rootView != null) {
            final View actionText = rootView.findViewById(R.id.action_text);
            actionText.setVisibility(View.VISIBLE);
            complimentView = rootView.findViewById(R.id.compliment_notification);
            complimentView.setVisibility(View.VISIBLE);

            // fade out the action text after a few seconds
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationRepeat(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    // An AlphaAnimation without fillAfter restores the view when it ends, so the
                    // text is set INVISIBLE here, which keeps its layout space so nearby views do
                    // not shift.
                    actionText.setVisibility(View.INVISIBLE);
                }
            });
            animation.setDuration(500);
            // The text stays fully visible for 3000 ms, then fades over 500 ms, so it is gone
            // about 3.5 s after this call.
            animation.setStartOffset(3000);
            actionText.startAnimation(animation);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hide the keyboard if it shows
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
