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

/**
 * Static holders for the fragments on screen. Each hide method removes its fragment and nulls the
 * field, and hasAnyFragment reads those fields.
 */
public class FragmentManagerHelper {
    public static InviteMutualsFragment mixerFragment;
    public static Fragment chatroomFragment;
    public static Fragment connectFragment;
    public static Fragment promptFragment;

    public static Fragment helpFragment;
    public static Fragment introFragment;
    public static Fragment friendsFragment;
    public static Fragment fadeFragment;
    public static Fragment mainTabFragment;
    public static Fragment messageFragment;
    public static Fragment mutualFragment;
    public static Fragment mutualListFragment;
    public static Fragment notificationsFragment;
    public static Fragment overlayFragment;
    public static Fragment pendingFragment;
    public static Fragment profileFragment;
    public static Fragment searchFragment;
    public static Fragment searchPromptFragment;
    public static Fragment splashFragment;
    public static Fragment swipableFragment;
    public static Fragment tutorialFragment;
    public static Fragment userFragment;

    public static Fragment chatroomListFragment;

    public static Fragment promoFragment = null;
    public static LaunchScreenFragment launchFragment = null;
    public static LoginFragment loginFragment = null;
    public static SignupFragment signupFragment = null;
    public static ActivationFragment emailLoginFragment = null;
    public static LockedSchoolFragment loadingFragment = null;

    public static void hideLaunchScreen(SelvebexMainActivity mainActivity) {
        // The soft input mode is reset even when no launch fragment is present.
        mainActivity.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (launchFragment != null) {
            final FragmentManager fm = mainActivity.getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(launchFragment);
            // Allowing state loss keeps this from throwing after the activity state is saved, but
            // the removal may not survive a restore.
            transaction.commitAllowingStateLoss();
            launchFragment = null;
        }
    }

    public static void showLogin(SelvebexMainActivity mainActivity) {
        // The empty string is passed on to LoginFragment as the first name.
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

    public static void showLoading(SelvebexMainActivity mainActivity) {
        // The loading fragment is reused until hideLoading clears it. It goes into the shared
        // overlay placeholder.
        if (loadingFragment == null) {
            loadingFragment = new LockedSchoolFragment();
        }
        showFragment(mainActivity, loadingFragment);
    }

    public static void hideLoading(SelvebexMainActivity mainActivity) {
        if (loadingFragment != null) {
            FragmentManager fm = mainActivity.getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(loadingFragment);
            transaction.commitAllowingStateLoss();
            // Unlike removeFragment, this neither animates nor hides the keyboard.
            loadingFragment = null;
        }
    }

    public static void hideMixer(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, mixerFragment);
        mixerFragment = null;
    }

    public static void showFade(SelvebexMainActivity mainActivity) {
        if (fadeFragment == null) {
            // The instance is reused until hideFade clears it.
            fadeFragment = new CreateGroupChatFragment();
        }
        FragmentManager fm = mainActivity.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        // This shares mixer_placeholder with showMixer, so each replaces the other there. The
        // replaced one's field stays set.
        transaction.replace(R.id.mixer_placeholder, fadeFragment);
        transaction.commit();
    }

    public static void hideFade(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, fadeFragment);
        fadeFragment = null;
    }

    public static void closeLogin(SelvebexMainActivity mainActivity) {
        DebugLog.logInfo("SelvebexFragmentUtils", "close login");
        if (loginFragment != null) {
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


    /**
     * Plain commit throws if the activity state is already saved.
     */
    public static void hideMutual(SelvebexMainActivity mainActivity) {
        if (mutualFragment != null) {
            final FragmentManager fm = mainActivity.getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(mutualFragment);
            transaction.commit();
            mutualFragment = null;
            // The feedback dialog appears after every removal of a mutual fragment, never when
            // none was shown.
            FeedbackUtils.showFeedbackDialog(mainActivity);
        }
    }

    public static void hideMutualList(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, mutualListFragment);
        mutualListFragment = null;
    }

    public static void showOverlay(SelvebexMainActivity mainActivity) {
        // A null response is handed to the admin message view.
        final JSONObject data = null;
        showAdminMessage(mainActivity, data);
    }

    public static void hideOverlay(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, overlayFragment);
        overlayFragment = null;
    }

    public static void hideChatroom(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, chatroomFragment);
        chatroomFragment = null;
    }

    public static void hideConnect(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, connectFragment);
        connectFragment = null;
    }

    public static void showHelp(SelvebexMainActivity mainActivity) {
        helpFragment = new AlertsFragment2();
        showFragment(mainActivity, helpFragment);
    }

    public static void hideHelp(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, helpFragment);
        helpFragment = null;
    }

    /**
     * Order matters: hideSearchPrompt may open the tutorial on first use, and hideTutorial later
     * in this method removes it again. Friends, notifications, swipable, splash, prompt, mixer,
     * fade, message, loading and login fragments are left alone.
     */
    public static void hideAll(SelvebexMainActivity mainActivity) {
        hideInvite(mainActivity);
        hideMainTab(mainActivity);
        hidePending(mainActivity);
        closeSearch(mainActivity);
        hideProfile(mainActivity);
        hideSearchPrompt(mainActivity);
        hideMutual(mainActivity);
        hideChatroom(mainActivity);
        hideConnect(mainActivity);
        hideMutualList(mainActivity);
        hideOverlay(mainActivity);
        hideHelp(mainActivity);
        hideUser(mainActivity);
        hideTutorial(mainActivity);
        hideChatroomList(mainActivity);
        hidePromo(mainActivity);
    }

    /**
     * Index 0 opens settings, 2 terms, 3 FAQ and 4 deactivate; 1 and any other value fall back to
     * settings. A new instance is always created.
     */
    public static void showMainTab(SelvebexMainActivity mainActivity, int index) {
        boolean noReplaceAnimation = true;
        switch (index) {
            case 0:
                // Settings fades in only when no account page was open. Switching back from
                // another page uses no_change for entry.
                if (mainTabFragment == null) {
                    noReplaceAnimation = false;
                }
                mainTabFragment = new AccountFragments.SettingsFragment();
                break;
            case 2:
                mainTabFragment = new AccountFragments.TermsFragment();
                break;
            case 3:
                mainTabFragment = new AccountFragments.FaqFragment();
                break;
            case 4:
                mainTabFragment = new AccountFragments.DeactivateFragment();
                break;
            default:
                mainTabFragment = new AccountFragments.SettingsFragment();
                noReplaceAnimation = false;
        }
        replaceOverlay(mainActivity, mainTabFragment, noReplaceAnimation);
        UiUtils.hideKeyboard(mainActivity);
    }

    /**
     * Every overlay shares overlay_placeholder, so showing one replaces whatever is there. The
     * replaced fragment's static field stays non-null until its own hide method runs.
     */
    private static void showFragment(SelvebexMainActivity mainActivity, Fragment f) {
        replaceOverlay(mainActivity, f, false);
    }

    private static void replaceOverlay(SelvebexMainActivity mainActivity, Fragment f,
                                       boolean noReplaceAnimation) {
        final FragmentManager fm = mainActivity.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (noReplaceAnimation) {
            transaction.setCustomAnimations(R.animator.no_change, android.R.animator.fade_out);
        } else {
            transaction.setCustomAnimations(android.R.animator.fade_in,
                    android.R.animator.fade_out);
        }
        transaction.replace(R.id.overlay_placeholder, f);
        // This commit throws IllegalStateException if called after the activity state is saved.
        transaction.commit();
    }

    public static void showPrompt(SelvebexMainActivity mainActivity, String message) {
        promptFragment = new MixerInviteFragment(message);
        // add stacks the prompt over the current overlay instead of replacing it.
        addOverlay(mainActivity, promptFragment);
    }

    public static void showSignup(SelvebexMainActivity mainActivity, String email, String referCode) {
        signupFragment = new SignupFragment(email, referCode);
        FragmentManager fm = mainActivity.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        transaction.replace(R.id.login_fragment_placeholder, signupFragment);
        transaction.commitAllowingStateLoss();
        // The splash view is hidden only after the login placeholder has a fragment queued.
        mainActivity.loadingSplashView.setVisibility(View.GONE);
    }

    public static void showMutual(SelvebexMainActivity mainActivity, String firstName, String userId, String openEndedQuestion, String imageUrl) {
        mutualFragment =
                NewMutualFragment.newInstance(firstName, userId, openEndedQuestion, imageUrl, 0, true);
        FragmentManager fm = mainActivity.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.new_mutual_fragment_placeholder, mutualFragment);
        transaction.commitAllowingStateLoss();
    }

    public static void showMutualWithExtra(SelvebexMainActivity mainActivity, String firstName, String userId, String openEndedQuestion, String imageUrl, String extra) {
        mutualFragment =
                NewMutualFragment.newInstance(firstName, userId, openEndedQuestion, imageUrl, extra, 0, true);
        FragmentManager fm = mainActivity.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.new_mutual_fragment_placeholder, mutualFragment);
        transaction.commitAllowingStateLoss();
    }

    public static void showMessage(SelvebexMainActivity mainActivity, String roomId, JSONObject data) {
        // The fragment is reused while non-null, so later roomId and data are ignored until
        // restoreChatroom clears it.
        if (messageFragment == null) {
            messageFragment = new NotificationSettingsFragment(roomId, data);
        }
        showFragment(mainActivity, messageFragment);
    }

    public static void showSwipable(SelvebexMainActivity mainActivity, SwipableConnectTabFragment swipableConnectTabFragment) {
        swipableFragment = new MysteryMatchFragment(swipableConnectTabFragment);
        showFragment(mainActivity, swipableFragment);
    }

    public static void showUser(SelvebexMainActivity mainActivity, SelvebexUser friend) {
        userFragment = ComplimentFragment.newInstance(friend);
        showFragment(mainActivity, userFragment);
    }

    public static void showMutualForUser(SelvebexMainActivity mainActivity, SelvebexUser friend, int position) {
        mutualFragment = NewMutualFragment.newInstance(friend, position, false);
        FragmentManager fm = mainActivity.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.new_mutual_fragment_placeholder, mutualFragment);
        transaction.commitAllowingStateLoss();
    }

    public static void showProfile(SelvebexMainActivity mainActivity, SelvebexUser friend, Drawable profileDrawable) {
        profileFragment = ConnectUserFragment.newInstance(friend);
        // The drawable is set only when given. Without it the fragment keeps whatever newInstance
        // produced.
        if (profileDrawable != null) {
            ((ConnectUserFragment) profileFragment).setProfileDrawable(profileDrawable);
        }
        showFragment(mainActivity, profileFragment);
    }

    public static void showConnect(SelvebexMainActivity mainActivity, ChatRoomMessage message, String iconUrl, String roomName) {
        connectFragment = new ChatRoomMessageFragment();
        ((ChatRoomMessageFragment) connectFragment).setRoom(message, iconUrl, roomName);
        showFragment(mainActivity, connectFragment);
    }

    public static void showMutualListItem(SelvebexMainActivity mainActivity, UserFriendsiesPreview item) {
        mutualListFragment =
                PrivateMessagingFragment.newInstance(item.getUserId(), item.getFirstName(),
                        item.getSchool(), item.getImageUrl());
        showFragment(mainActivity, mutualListFragment);
    }

    public static void showChatroom(SelvebexMainActivity mainActivity, GroupChatRoom room, ChatroomsTab parentTab) {
        chatroomFragment = new ChatRoomConversationFragment(room, parentTab);
        showFragment(mainActivity, chatroomFragment);
    }

    public static void showChatroomOptions(SelvebexMainActivity mainActivity, GroupChatRoom room, ChatroomsTab parentTab, boolean showOptions) {
        chatroomFragment = new ChatRoomConversationFragment(room, parentTab, showOptions);
        showFragment(mainActivity, chatroomFragment);

    }

    public static void showAdminMessage(SelvebexMainActivity mainActivity, JSONObject response) {
        overlayFragment = new ChitChatFragment();
        ((ChitChatFragment) overlayFragment).showAdminMessage(response);
        showFragment(mainActivity, overlayFragment);
    }

    public static void showInvite(SelvebexMainActivity mainActivity, boolean showTooltip) {
        introFragment = new SelectContactsFragment();
        if (showTooltip) {
            ((SelectContactsFragment) introFragment).showConfirm();
        }
        addOverlay(mainActivity, introFragment);
    }

    /**
     * Only these fields count. The friends, notifications, swipable, splash, prompt, chatroom
     * list, mixer, fade, message, loading and login fragments are not considered.
     */
    public static boolean hasAnyFragment() {
        return introFragment != null || mainTabFragment != null || pendingFragment != null
                || searchFragment != null || profileFragment != null
                || searchPromptFragment != null || mutualFragment != null
                || chatroomFragment != null || connectFragment != null
                || mutualListFragment != null || overlayFragment != null
                || helpFragment != null || tutorialFragment != null || userFragment != null || promoFragment != null;

    }

    /**
     * This blocks the calling thread for 100 ms. Any interruption is printed and swallowed.
     */
    public static void pause() {
        try {
            Thread.sleep(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From any account page other than settings, back returns to settings without a fade-in. From
     * settings, or with no account page, everything in hideAll closes.
     */
    public static void goBack(SelvebexMainActivity mainActivity) {
        if (mainTabFragment != null && !(mainTabFragment instanceof AccountFragments.SettingsFragment)) {
            showMainTab(mainActivity, 0);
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
                        // Offline, nothing is sent and no report is recorded.
                        if (!NetworkUtils.isNetworkAvailable(mainActivity)) {
                            Toast.makeText(mainActivity,
                                    "No Internet Connection.", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        // The confirmation is shown before the request finishes. Because the
                        // response is ignored, a failed report is never surfaced.
                        Toast.makeText(mainActivity,
                                "User reported.", Toast.LENGTH_SHORT)
                                .show();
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
        FragmentManager fm = mainActivity.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        // add, unlike replace, keeps earlier overlay fragments attached underneath.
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

    public static void showSplash(SelvebexMainActivity mainActivity) {
        splashFragment = new InviteScreenFragment();
        showFragment(mainActivity, splashFragment);
    }

    public static void showFriends(SelvebexMainActivity mainActivity, int position) {
        if (friendsFragment == null) {
            friendsFragment = new OnBoardingFragment(position);
        }
        showFragment(mainActivity, friendsFragment);
    }

    private static void removeFragment(SelvebexMainActivity mainActivity, Fragment f) {
        // A null fragment is skipped, but the keyboard is still hidden.
        if (f != null) {
            FragmentManager fm = mainActivity.getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(android.R.animator.fade_in,
                    android.R.animator.fade_out);
            transaction.remove(f);
            transaction.commit();
        }
        UiUtils.hideKeyboard(mainActivity);
    }

    public static void showEmailLoginDefault(SelvebexMainActivity mainActivity, String code) {
        // An empty email is passed on to ActivationFragment.
        showEmailLogin(mainActivity, code, "");
    }

    public static void hideSplash(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, splashFragment);
        splashFragment = null;
    }

    public static void showMixer(SelvebexMainActivity mainActivity, String eventName) {
        if (mixerFragment == null) {
            // The instance is reused, so eventName only applies when it is first created.
            mixerFragment = new InviteMutualsFragment(eventName);
        }
        FragmentManager fm = mainActivity.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        transaction.replace(R.id.mixer_placeholder, mixerFragment);
        transaction.commit();
    }

    public static void showInviteDefault(SelvebexMainActivity mainActivity) {
        showInvite(mainActivity, false);
    }

    public static void hideInvite(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, introFragment);
        introFragment = null;
    }

    public static void hidePrompt(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, promptFragment);
        promptFragment = null;
    }

    public static void hideMainTab(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, mainTabFragment);
        mainTabFragment = null;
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
        // The tabs are refreshed even when no profile was open.
        mainActivity.tabsViewPager.refresh();
    }

    public static void hideFriends(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, friendsFragment);
        friendsFragment = null;
    }

    public static void showSearchPrompt(SelvebexMainActivity mainActivity) {
        searchPromptFragment = new EditProfileFragment();
        showFragment(mainActivity, searchPromptFragment);
    }

    public static void hideSearchPrompt(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, searchPromptFragment);
        SharedPreferences preferences =
                mainActivity.getSharedPreferences(mainActivity.getString(R.string.session_preferences),
                        Context.MODE_PRIVATE);
        final boolean hasPromptedSearchPreferences =
                preferences.getBoolean("PROMPTED_SEARCH_PREFERENCES", false);
        // searchPromptFragment is read here before being nulled below, so reordering would drop
        // the first-use tutorial. The flag is set only after the prompt had actually been shown.
        if (!hasPromptedSearchPreferences && searchPromptFragment != null) {
            UiUtils.showToast("Choose who to search for!", mainActivity);
            showTutorial(mainActivity);
            // don't prompt me about search preferences again
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("PROMPTED_SEARCH_PREFERENCES", true);
            // commit writes synchronously, so the flag is stored before the tutorial can be
            // closed.
            editor.commit();
        }
        searchPromptFragment = null;
    }

    public static void showNotifications(SelvebexMainActivity mainActivity) {
        if (notificationsFragment == null) {
            notificationsFragment = new AlertSettingsFragment();
        }
        showFragment(mainActivity, notificationsFragment);
    }

    public static void hideNotifications(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, notificationsFragment);
        notificationsFragment = null;
    }

    public static void restoreChatroom(SelvebexMainActivity mainActivity) {
        // The kept chatroom fragment is put back in the overlay placeholder.
        if (chatroomFragment != null) {
            showFragment(mainActivity, chatroomFragment);
        }
        // Clearing this forces the next showMessage to build a new fragment with fresh data.
        messageFragment = null;
    }

    public static void hideUser(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, userFragment);
        userFragment = null;
    }

    public static void showTutorial(SelvebexMainActivity mainActivity) {
        tutorialFragment = new SearchPreferencesFragment();
        showFragment(mainActivity, tutorialFragment);
    }

    public static void hideTutorial(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, tutorialFragment);
        tutorialFragment = null;
    }

    public static void showChatroomList(SelvebexMainActivity mainActivity) {
        // The user object is taken from the activity at creation time.
        chatroomListFragment = new MysteryMatchPreferencesFragment(mainActivity.user);
        showFragment(mainActivity, chatroomListFragment);
    }

    public static void hideChatroomList(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, chatroomListFragment);
        chatroomListFragment = null;
    }

    public static void hideSwipable(SelvebexMainActivity mainActivity) {
        removeFragment(mainActivity, swipableFragment);
        swipableFragment = null;
    }

    public static void showPromo(SelvebexMainActivity mainActivity) {
        final FragmentManager fm = mainActivity.getFragmentManager();
        promoFragment = new PromoFragment();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(android.R.animator.fade_in,
                android.R.animator.fade_out);
        // The promo uses its own placeholder, so it does not replace the overlay fragments.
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
        // The launch screen has its own placeholder and no animation.
        transaction.replace(R.id.launch_screen_placeholder, launchFragment);
        transaction.commitAllowingStateLoss();
        mainActivity.loadingSplashView.setVisibility(View.GONE);
    }
}
