/*
 * Tracks the app's screens as static fragment fields and swaps them in and out of the main
 * activity's placeholders. Each show method stores a fragment in its field and commits a
 * transaction into one container: overlay, mixer, login, new mutual, promo or launch. The matching
 * hide method removes the fragment through that field and nulls it, so a non-null field means the
 * screen counts as open for hasAnyFragment, goBack and hideAll. A few show methods reuse an
 * existing instance until it is hidden; the rest build a new one per call.
 */
package net.selvebex.selvebex.auxiliary;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import net.selvebex.selvebex.AccountFragments;
import net.selvebex.selvebex.ActivationFragment;
import net.selvebex.selvebex.AlertSettingsFragment;
import net.selvebex.selvebex.AlertsFragment2;
import net.selvebex.selvebex.ChatRoomConversationFragment;
import net.selvebex.selvebex.ChatRoomMessageFragment;
import net.selvebex.selvebex.ChatroomsTab;
import net.selvebex.selvebex.ChitChatFragment;
import net.selvebex.selvebex.ComplimentFragment;
import net.selvebex.selvebex.ConnectSearchFragment;
import net.selvebex.selvebex.ConnectUserFragment;
import net.selvebex.selvebex.CreateGroupChatFragment;
import net.selvebex.selvebex.EditProfileFragment;
import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.GroupChatRoom;
import net.selvebex.selvebex.InviteMutualsFragment;
import net.selvebex.selvebex.InviteScreenFragment;
import net.selvebex.selvebex.LaunchScreenFragment;
import net.selvebex.selvebex.LockedSchoolFragment;
import net.selvebex.selvebex.LoginFragment;
import net.selvebex.selvebex.MixerInviteFragment;
import net.selvebex.selvebex.MysteryMatchFragment;
import net.selvebex.selvebex.MysteryMatchPreferencesFragment;
import net.selvebex.selvebex.NewMutualFragment;
import net.selvebex.selvebex.NotificationSettingsFragment;
import net.selvebex.selvebex.OnBoardingFragment;
import net.selvebex.selvebex.PrivateMessagingFragment;
import net.selvebex.selvebex.PromoFragment;
import net.selvebex.selvebex.R;
import net.selvebex.selvebex.SearchPreferencesFragment;
import net.selvebex.selvebex.SelectContactsFragment;
import net.selvebex.selvebex.SignupFragment;
import net.selvebex.selvebex.SwipableConnectTabFragment;
import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.framework.ChatRoomMessage;
import net.selvebex.selvebex.framework.SelvebexUser;
import net.selvebex.selvebex.framework.UserFriendsiesPreview;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONObject;

public class FragmentManagerHelper {
    /**
     * Each field holds the fragment currently shown for a screen, or null once it is hidden. Hide
     * methods null the field after queuing the removal, and other methods read the fields to
     * decide what is open.
     */
    public static InviteMutualsFragment mixerFragment;
    public static Fragment chatroomFragment;
    public static Fragment chatRoomMessageFragment;
    public static Fragment mixerInviteFragment;

    public static Fragment pendingRequestsFragment;
    public static Fragment selectContactsFragment;
    public static Fragment onBoardingFragment;
    public static Fragment createGroupChatFragment;
    public static Fragment accountFragment;
    public static Fragment roomNotificationSettingsFragment;
    public static Fragment mutualFragment;
    public static Fragment privateMessagingFragment;
    public static Fragment alertSettingsFragment;
    public static Fragment chitChatFragment;
    public static Fragment pendingFragment;
    public static Fragment profileFragment;
    public static Fragment searchFragment;
    public static Fragment editProfileFragment;
    public static Fragment inviteScreenFragment;
    public static Fragment mysteryMatchFragment;
    public static Fragment searchPreferencesFragment;
    public static Fragment complimentFragment;

    public static Fragment mysteryMatchPreferencesFragment;

    /**
     * The login-flow fields keep concrete types because closeLogin and hideEmailLogin call
     * view-hiding methods on them before removal.
     */
    public static Fragment promoFragment = null;
    public static LaunchScreenFragment launchFragment = null;
    public static LoginFragment loginFragment = null;
    public static SignupFragment signupFragment = null;
    public static ActivationFragment emailLoginFragment = null;
    public static LockedSchoolFragment lockedSchoolFragment = null;

    public static void hideLaunchScreen(SelvebexMainActivity mainActivity) {
        // The window switches to resizing for the keyboard even when no launch fragment is
        // present.
        mainActivity.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (launchFragment != null) {
            final FragmentManager fm = mainActivity.getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(launchFragment);
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state; plain commit would throw there.
            transaction.commitAllowingStateLoss();
            launchFragment = null;
        }
    }

    public static void showLogin(SelvebexMainActivity mainActivity) {
        // An empty first name is passed when none is known.
        showLoginFragment(mainActivity, "");
    }

    public static void hideEmailLogin(SelvebexMainActivity mainActivity) {
        mainActivity.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (emailLoginFragment != null) {
            // hideViews runs before removal while the fragment is still attached.
            emailLoginFragment.hideViews();
            final FragmentManager fm = mainActivity.getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(emailLoginFragment);
            transaction.commitAllowingStateLoss();
            emailLoginFragment = null;
        }
    }

    public static void showLockedSchool(SelvebexMainActivity mainActivity) {
        // The locked-school fragment is reused until hideLockedSchool clears it. It goes into the
        // shared overlay placeholder.
        if (lockedSchoolFragment == null) {
            lockedSchoolFragment = new LockedSchoolFragment();
        }
        showFragment(mainActivity, lockedSchoolFragment);
    }

    public static void hideLockedSchool(SelvebexMainActivity mainActivity) {
        // Removed without animations, unlike the other login-flow screens.
        if (lockedSchoolFragment != null) {
            FragmentManager fm = mainActivity.getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(lockedSchoolFragment);
            transaction.commitAllowingStateLoss();
            lockedSchoolFragment = null;
        }
    }

    public static void hideMixer(SelvebexMainActivity mainActivity) {
        // removeFragment accepts null and still hides the keyboard, so a second call only closes
        // the keyboard.
        removeFragment(mainActivity, mixerFragment);
        mixerFragment = null;
    }

    public static void showCreateGroupChat(SelvebexMainActivity mainActivity) {
        if (createGroupChatFragment == null) {
            // The instance is reused until hideCreateGroupChat clears it.
            createGroupChatFragment = new CreateGroupChatFragment();
        }
        FragmentManager fm = mainActivity.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        // mixer_placeholder is shared with showMixer, so whichever of the two is shown last
        // replaces the other in that container.
        transaction.replace(R.id.mixer_placeholder, createGroupChatFragment);
        transaction.commit();
    }

    public static void hideCreateGroupChat(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, createGroupChatFragment);
        createGroupChatFragment = null;
    }

    public static void closeLogin(SelvebexMainActivity mainActivity) {
        DebugLog.logInfo("SelvebexFragmentUtils", "close login");
        if (loginFragment != null) {
            // hideAllViews runs first, so the login views disappear before the faded removal.
            loginFragment.hideAllViews();
            final FragmentManager fm = mainActivity.getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(android.R.animator.fade_in,
                    android.R.animator.fade_out);
            transaction.remove(loginFragment);
            transaction.commitAllowingStateLoss();
            loginFragment = null;
        }
    }

    public static void closeSignup(SelvebexMainActivity mainActivity) {
        DebugLog.logInfo("SelvebexFragmentUtils", "close signup");
        if (signupFragment != null) {
            final FragmentManager fm = mainActivity.getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(android.R.animator.fade_in,
                    android.R.animator.fade_out);
            transaction.remove(signupFragment);
            transaction.commitAllowingStateLoss();
            signupFragment = null;
        }
    }

    public static void hidePending(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, pendingFragment);
        pendingFragment = null;
    }


    public static void hideMutual(SelvebexMainActivity mainActivity) {
        if (mutualFragment != null) {
            final FragmentManager fm = mainActivity.getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(mutualFragment);
            // Plain commit, unlike the mutual show paths, so this throws if called after the
            // activity has saved its state.
            transaction.commit();
            mutualFragment = null;
            // The feedback dialog opens every time a mutual fragment is closed. With no mutual
            // fragment, this method does nothing.
            FeedbackUtils.showFeedbackDialog(mainActivity);
        }
    }

    public static void hidePrivateMessaging(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, privateMessagingFragment);
        privateMessagingFragment = null;
    }

    public static void showChitChat(SelvebexMainActivity mainActivity) {
        // A null response goes to showAdminMessage, which passes it on to the new chit-chat
        // fragment.
        final JSONObject data = null;
        showAdminMessage(mainActivity, data);
    }

    public static void hideChitChat(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, chitChatFragment);
        chitChatFragment = null;
    }

    public static void hideChatroom(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, chatroomFragment);
        chatroomFragment = null;
    }

    public static void hideChatRoomMessage(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, chatRoomMessageFragment);
        chatRoomMessageFragment = null;
    }

    public static void showPendingRequests(SelvebexMainActivity mainActivity) {
        // A new AlertsFragment2 is built on every call and replaces the overlay's content.
        pendingRequestsFragment = new AlertsFragment2();
        showFragment(mainActivity, pendingRequestsFragment);
    }

    public static void hidePendingRequests(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, pendingRequestsFragment);
        pendingRequestsFragment = null;
    }

    /**
     * Order matters: hideEditProfile may open search preferences on first use, and
     * hideSearchPreferences later in this method removes it again. On-boarding, alert settings,
     * mystery match, invite screen, mixer invite, mixer, create group chat, room notification
     * settings, locked school and login fragments are left alone.
     */
    public static void hideAll(SelvebexMainActivity mainActivity) {
        // Each step removes only a non-null fragment, but every step that goes through
        // removeFragment also hides the keyboard. hideMutual may open the feedback dialog, and
        // hideProfile always refreshes the tabs pager.
        hideSelectContacts(mainActivity);
        hideAccountPage(mainActivity);
        hidePending(mainActivity);
        closeSearch(mainActivity);
        hideProfile(mainActivity);
        hideEditProfile(mainActivity);
        hideMutual(mainActivity);
        hideChatroom(mainActivity);
        hideChatRoomMessage(mainActivity);
        hidePrivateMessaging(mainActivity);
        hideChitChat(mainActivity);
        hidePendingRequests(mainActivity);
        hideCompliment(mainActivity);
        hideSearchPreferences(mainActivity);
        hideMysteryMatchPreferences(mainActivity);
        hidePromo(mainActivity);
    }

    public static void showAccountPage(SelvebexMainActivity mainActivity, int index) {
        // With index 0 and an account page already open, noReplaceAnimation stays true and
        // settings appears without a fade-in. With index 0 and none open, or with 1 or any
        // unlisted index, settings fades in. Indexes 2 to 4 always replace without a fade-in.
        boolean noReplaceAnimation = true;
        switch (index) {
            case 0:
                if (accountFragment == null) {
                    noReplaceAnimation = false;
                }
                accountFragment = new AccountFragments.SettingsFragment();
                break;
            case 2:
                accountFragment = new AccountFragments.TermsFragment();
                break;
            case 3:
                accountFragment = new AccountFragments.FaqFragment();
                break;
            case 4:
                accountFragment = new AccountFragments.DeactivateFragment();
                break;
            default:
                accountFragment = new AccountFragments.SettingsFragment();
                noReplaceAnimation = false;
        }
        replaceOverlay(mainActivity, accountFragment, noReplaceAnimation);
        // The keyboard closes on every account page change.
        UiUtils.hideKeyboard(mainActivity);
    }

    private static void showFragment(SelvebexMainActivity mainActivity, Fragment f) {
        replaceOverlay(mainActivity, f, false);
    }

    private static void replaceOverlay(SelvebexMainActivity mainActivity, Fragment f,
                                       boolean noReplaceAnimation) {
        // replace removes every fragment in overlay_placeholder, including ones stacked by
        // addOverlay. Their static fields keep their references until the matching hide method
        // runs.
        final FragmentManager fm = mainActivity.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Only the enter animation differs between the two branches; the outgoing fragment fades
        // out either way.
        if (noReplaceAnimation) {
            transaction.setCustomAnimations(R.animator.no_change, android.R.animator.fade_out);
        } else {
            transaction.setCustomAnimations(android.R.animator.fade_in,
                    android.R.animator.fade_out);
        }
        transaction.replace(R.id.overlay_placeholder, f);
        transaction.commit();
    }

    public static void showMixerInvite(SelvebexMainActivity mainActivity, String mixerId) {
        mixerInviteFragment = new MixerInviteFragment(mixerId);
        // add stacks the mixer invite over the current overlay instead of replacing it.
        addOverlay(mainActivity, mixerInviteFragment);
    }

    public static void showSignup(SelvebexMainActivity mainActivity, String email, String referCode) {
        signupFragment = new SignupFragment(email, referCode);
        FragmentManager fm = mainActivity.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        // login_fragment_placeholder is shared by signup, login and email login. The last one
        // shown replaces the others there, while their fields stay set until they are closed.
        transaction.replace(R.id.login_fragment_placeholder, signupFragment);
        transaction.commitAllowingStateLoss();
        // The loading splash is hidden as soon as the transaction is queued.
        mainActivity.loadingSplashView.setVisibility(View.GONE);
    }

    public static void showMutual(SelvebexMainActivity mainActivity, String firstName, String userId, String openEndedQuestion, String imageUrl) {
        // The mutual screen has its own placeholder, so it doesn't replace whatever is in the
        // overlay.
        mutualFragment =
                NewMutualFragment.newInstance(firstName, userId, openEndedQuestion, imageUrl, 0, true);
        FragmentManager fm = mainActivity.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.new_mutual_fragment_placeholder, mutualFragment);
        transaction.commitAllowingStateLoss();
    }

    public static void showMutualWithExtra(SelvebexMainActivity mainActivity, String firstName, String userId, String openEndedQuestion, String imageUrl, String extra) {
        // Same as showMutual, with the extra string also passed to the fragment.
        mutualFragment =
                NewMutualFragment.newInstance(firstName, userId, openEndedQuestion, imageUrl, extra, 0, true);
        FragmentManager fm = mainActivity.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.new_mutual_fragment_placeholder, mutualFragment);
        transaction.commitAllowingStateLoss();
    }

    public static void showRoomNotificationSettings(SelvebexMainActivity mainActivity, String roomId, JSONObject data) {
        // The fragment is reused while non-null, so later roomId and data are ignored until
        // restoreChatroom clears it.
        if (roomNotificationSettingsFragment == null) {
            roomNotificationSettingsFragment = new NotificationSettingsFragment(roomId, data);
        }
        showFragment(mainActivity, roomNotificationSettingsFragment);
    }

    public static void showMysteryMatch(SelvebexMainActivity mainActivity, SwipableConnectTabFragment swipableConnectTabFragment) {
        mysteryMatchFragment = new MysteryMatchFragment(swipableConnectTabFragment);
        showFragment(mainActivity, mysteryMatchFragment);
    }

    public static void showCompliment(SelvebexMainActivity mainActivity, SelvebexUser friend) {
        complimentFragment = ComplimentFragment.newInstance(friend);
        showFragment(mainActivity, complimentFragment);
    }

    public static void showMutualForUser(SelvebexMainActivity mainActivity, SelvebexUser friend, int position) {
        // Built from a user object, with the given position and false in place of the fixed 0 and
        // true that showMutual uses.
        mutualFragment = NewMutualFragment.newInstance(friend, position, false);
        FragmentManager fm = mainActivity.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.new_mutual_fragment_placeholder, mutualFragment);
        transaction.commitAllowingStateLoss();
    }

    public static void showProfile(SelvebexMainActivity mainActivity, SelvebexUser friend, Drawable profileDrawable) {
        profileFragment = ConnectUserFragment.newInstance(friend);
        // The preloaded drawable is set only when one is given.
        if (profileDrawable != null) {
            ((ConnectUserFragment) profileFragment).setProfileDrawable(profileDrawable);
        }
        showFragment(mainActivity, profileFragment);
    }

    public static void showChatRoomMessage(SelvebexMainActivity mainActivity, ChatRoomMessage message, String iconUrl, String roomName) {
        chatRoomMessageFragment = new ChatRoomMessageFragment();
        ((ChatRoomMessageFragment) chatRoomMessageFragment).setRoom(message, iconUrl, roomName);
        showFragment(mainActivity, chatRoomMessageFragment);
    }

    public static void showPrivateMessaging(SelvebexMainActivity mainActivity, UserFriendsiesPreview item) {
        privateMessagingFragment =
                PrivateMessagingFragment.newInstance(item.getUserId(), item.getFirstName(),
                        item.getSchool(), item.getImageUrl());
        showFragment(mainActivity, privateMessagingFragment);
    }

    public static void showChatroom(SelvebexMainActivity mainActivity, GroupChatRoom room, ChatroomsTab parentTab) {
        chatroomFragment = new ChatRoomConversationFragment(room, parentTab);
        showFragment(mainActivity, chatroomFragment);
    }

    public static void showChatroomOptions(SelvebexMainActivity mainActivity, GroupChatRoom room, ChatroomsTab parentTab, boolean showOptions) {
        // Uses the same chatroomFragment field as showChatroom, so restoreChatroom reopens
        // whichever of the two was shown last.
        chatroomFragment = new ChatRoomConversationFragment(room, parentTab, showOptions);
        showFragment(mainActivity, chatroomFragment);

    }

    public static void showAdminMessage(SelvebexMainActivity mainActivity, JSONObject response) {
        chitChatFragment = new ChitChatFragment();
        ((ChitChatFragment) chitChatFragment).showAdminMessage(response);
        showFragment(mainActivity, chitChatFragment);
    }

    public static void showSelectContacts(SelvebexMainActivity mainActivity, boolean showTooltip) {
        selectContactsFragment = new SelectContactsFragment();
        // showConfirm is called before the commit when a tooltip is wanted. The fragment is then
        // stacked over the overlay instead of replacing it.
        if (showTooltip) {
            ((SelectContactsFragment) selectContactsFragment).showConfirm();
        }
        addOverlay(mainActivity, selectContactsFragment);
    }

    /**
     * Only these fields count. The on-boarding, alert settings, mystery match, invite screen,
     * mixer invite, mystery match preferences, mixer, create group chat, room notification
     * settings, locked school and login fragments are not considered.
     */
    public static boolean hasAnyFragment() {
        return selectContactsFragment != null || accountFragment != null || pendingFragment != null
                || searchFragment != null || profileFragment != null
                || editProfileFragment != null || mutualFragment != null
                || chatroomFragment != null || chatRoomMessageFragment != null
                || privateMessagingFragment != null || chitChatFragment != null
                || pendingRequestsFragment != null || searchPreferencesFragment != null || complimentFragment != null || promoFragment != null;

    }

    public static void pause() {
        try {
            // Blocks the calling thread for 100 ms. An interruption is printed and otherwise
            // ignored.
            Thread.sleep(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void goBack(SelvebexMainActivity mainActivity) {
        // With TermsFragment open, back returns to settings through showAccountPage(0), which
        // skips the fade-in because a page is open. With settings open, or no account page,
        // everything hideAll covers is closed.
        if (accountFragment != null && !(accountFragment instanceof AccountFragments.SettingsFragment)) {
            showAccountPage(mainActivity, 0);
            return;
        }
        // otherwise close all fragments
        hideAll(mainActivity);
    }

    public static void showReportDialog(final SelvebexMainActivity mainActivity, final int userId) {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = UiUtils.createDialogBuilder(mainActivity);
        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setMessage("Report Content?")
                .setPositiveButton("Report", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Without a network connection only a toast is shown, and no report is
                        // sent.
                        if (!NetworkUtils.isNetworkAvailable(mainActivity)) {
                            Toast.makeText(mainActivity,
                                    "No Internet Connection.", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        // The confirmation toast appears before the request is sent, not after a
                        // response arrives.
                        Toast.makeText(mainActivity,
                                "User reported.", Toast.LENGTH_SHORT)
                                .show();
                        // The reporter's token and id come from the main activity; the reported id
                        // is the method's argument.
                        SelvebexServerCalls.reportUser(mainActivity.authToken, mainActivity.userId,
                                (userId), new JsonCallback() {
                            @Override
                            public void onResponse(JSONObject response, int code,
                                                   String... cookies) {
                                // the response is ignored
                            }
                        });
                        dialog.cancel();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        UiUtils.showStyledDialog(builder);
    }

    /**
     * This takes any fragment and adds it on top of the overlay
     * placeholder.
     */
    private static void addOverlay(SelvebexMainActivity mainActivity, Fragment fragment) {
        // add keeps the fragments already in the overlay, so the new one is drawn over them and
        // removing it shows them again.
        FragmentManager fm = mainActivity.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        transaction.add(R.id.overlay_placeholder, fragment);
        transaction.commit();
    }

    public static void showLoginFragment(SelvebexMainActivity mainActivity, String firstName) {
        loginFragment = new LoginFragment(firstName);
        FragmentManager fm = mainActivity.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        transaction.replace(R.id.login_fragment_placeholder, loginFragment);
        transaction.commitAllowingStateLoss();
        // The loading splash is hidden once the login transaction is queued.
        mainActivity.loadingSplashView.setVisibility(View.GONE);
    }

    public static void showEmailLogin(SelvebexMainActivity mainActivity, String code, String email) {
        emailLoginFragment = new ActivationFragment(code, email);
        FragmentManager fm = mainActivity.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        transaction.replace(R.id.login_fragment_placeholder, emailLoginFragment);
        transaction.commitAllowingStateLoss();
        mainActivity.loadingSplashView.setVisibility(View.GONE);
    }

    public static void showInviteScreen(SelvebexMainActivity mainActivity) {
        inviteScreenFragment = new InviteScreenFragment();
        showFragment(mainActivity, inviteScreenFragment);
    }

    public static void showOnBoarding(SelvebexMainActivity mainActivity, int section) {
        if (onBoardingFragment == null) {
            // The instance is reused while non-null, so a later section is ignored until
            // hideOnBoarding clears it.
            onBoardingFragment = new OnBoardingFragment(section);
        }
        showFragment(mainActivity, onBoardingFragment);
    }

    private static void removeFragment(SelvebexMainActivity mainActivity, Fragment f) {
        // A null fragment skips the transaction, but the keyboard is still hidden.
        if (f != null) {
            FragmentManager fm = mainActivity.getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(android.R.animator.fade_in,
                    android.R.animator.fade_out);
            transaction.remove(f);
            // Plain commit, so this throws if it runs after the activity has saved its state.
            transaction.commit();
        }
        UiUtils.hideKeyboard(mainActivity);
    }

    public static void showEmailLoginDefault(SelvebexMainActivity mainActivity, String code) {
        // An empty email is passed when none is known.
        showEmailLogin(mainActivity, code, "");
    }

    public static void hideInviteScreen(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, inviteScreenFragment);
        inviteScreenFragment = null;
    }

    public static void showMixer(SelvebexMainActivity mainActivity, String eventName) {
        // The instance is reused while non-null, so a later eventName is ignored until hideMixer
        // clears it.
        if (mixerFragment == null) {
            mixerFragment = new InviteMutualsFragment(eventName);
        }
        FragmentManager fm = mainActivity.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        transaction.replace(R.id.mixer_placeholder, mixerFragment);
        transaction.commit();
    }

    public static void showSelectContactsDefault(SelvebexMainActivity mainActivity) {
        showSelectContacts(mainActivity, false);
    }

    public static void hideSelectContacts(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, selectContactsFragment);
        selectContactsFragment = null;
    }

    public static void hideMixerInvite(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, mixerInviteFragment);
        mixerInviteFragment = null;
    }

    public static void hideAccountPage(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, accountFragment);
        accountFragment = null;
    }

    public static void showSearch(SelvebexMainActivity mainActivity) {
        searchFragment = new ConnectSearchFragment();
        showFragment(mainActivity, searchFragment);
    }

    public static void closeSearch(SelvebexMainActivity mainActivity) {
        DebugLog.logInfo("SelvebexFragmentUtils", "close search fragment" +
                (searchFragment == null ? " null" : " not null"));
        removeFragment(mainActivity, searchFragment);
        searchFragment = null;
    }

    public static void hideProfile(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, profileFragment);
        profileFragment = null;
        // The tabs pager refreshes even when no profile was open.
        mainActivity.tabsViewPager.refresh();
    }

    public static void hideOnBoarding(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, onBoardingFragment);
        onBoardingFragment = null;
    }

    public static void showEditProfile(SelvebexMainActivity mainActivity) {
        editProfileFragment = new EditProfileFragment();
        showFragment(mainActivity, editProfileFragment);
    }

    public static void hideEditProfile(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, editProfileFragment);
        // The flag is stored in the session preferences file under PROMPTED_SEARCH_PREFERENCES. It
        // defaults to false, so the first qualifying close prompts the user.
        SharedPreferences preferences =
                mainActivity.getSharedPreferences(mainActivity.getString(R.string.session_preferences),
                        Context.MODE_PRIVATE);
        final boolean hasPromptedSearchPreferences =
                preferences.getBoolean("PROMPTED_SEARCH_PREFERENCES", false);
        // editProfileFragment is read here before being nulled below, so reordering would drop
        // the first-use search preferences. The flag is set only after edit profile had actually
        // been shown.
        if (!hasPromptedSearchPreferences && editProfileFragment != null) {
            UiUtils.showToast("Choose who to search for!", mainActivity);
            showSearchPreferences(mainActivity);
            // don't prompt me about search preferences again
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("PROMPTED_SEARCH_PREFERENCES", true);
            // commit writes synchronously, so the flag is stored before search preferences can be
            // closed.
            editor.commit();
        }
        editProfileFragment = null;
    }

    public static void showAlertSettings(SelvebexMainActivity mainActivity) {
        // The instance is reused until hideAlertSettings clears it.
        if (alertSettingsFragment == null) {
            alertSettingsFragment = new AlertSettingsFragment();
        }
        showFragment(mainActivity, alertSettingsFragment);
    }

    public static void hideAlertSettings(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, alertSettingsFragment);
        alertSettingsFragment = null;
    }

    public static void restoreChatroom(SelvebexMainActivity mainActivity) {
        if (chatroomFragment != null) {
            // Puts the chatroom fragment back into the overlay, for example after notification
            // settings replaced it there.
            showFragment(mainActivity, chatroomFragment);
        }
        // Clearing this forces the next showRoomNotificationSettings to build a new fragment with
        // fresh data.
        roomNotificationSettingsFragment = null;
    }

    public static void hideCompliment(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, complimentFragment);
        complimentFragment = null;
    }

    public static void showSearchPreferences(SelvebexMainActivity mainActivity) {
        searchPreferencesFragment = new SearchPreferencesFragment();
        showFragment(mainActivity, searchPreferencesFragment);
    }

    public static void hideSearchPreferences(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, searchPreferencesFragment);
        searchPreferencesFragment = null;
    }

    public static void showMysteryMatchPreferences(SelvebexMainActivity mainActivity) {
        // The current user is captured when the fragment is built.
        mysteryMatchPreferencesFragment = new MysteryMatchPreferencesFragment(mainActivity.user);
        showFragment(mainActivity, mysteryMatchPreferencesFragment);
    }

    public static void hideMysteryMatchPreferences(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, mysteryMatchPreferencesFragment);
        mysteryMatchPreferencesFragment = null;
    }

    public static void hideMysteryMatch(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, mysteryMatchFragment);
        mysteryMatchFragment = null;
    }

    public static void showPromo(SelvebexMainActivity mainActivity) {
        final FragmentManager fm = mainActivity.getFragmentManager();
        // A new promo fragment goes into its own placeholder on each call, so the overlay is left
        // as it is.
        promoFragment = new PromoFragment();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(android.R.animator.fade_in,
                android.R.animator.fade_out);
        transaction.replace(R.id.promo_screen_placeholder, promoFragment);
        transaction.commitAllowingStateLoss();
    }

    public static void hidePromo(SelvebexMainActivity mainActivity) {
        if (promoFragment != null) {
            FragmentManager fm = mainActivity.getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(android.R.animator.fade_in,
                    android.R.animator.fade_out);
            transaction.remove(promoFragment);
            transaction.commitAllowingStateLoss();
            promoFragment = null;
        }
    }

    public static void showLaunchScreen(SelvebexMainActivity mainActivity) {
        launchFragment = new LaunchScreenFragment();
        FragmentManager fm = mainActivity.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The launch screen goes in without animation, and the loading splash is hidden right
        // away.
        transaction.replace(R.id.launch_screen_placeholder, launchFragment);
        transaction.commitAllowingStateLoss();
        mainActivity.loadingSplashView.setVisibility(View.GONE);
    }
}
