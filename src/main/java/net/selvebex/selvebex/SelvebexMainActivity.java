/*
 * Runs the app's tabbed main screen and the signed-in session around it. onCreate reads the saved
 * user id and auth token, then chooses between the launch screen, an email activation link and
 * login(). login() refreshes session data through DataPopulator, then sets up the tabs, toolbar,
 * real-time channel and on-boarding, and saves the credentials. Back presses go through
 * FragmentManagerHelper's static fragment references in a fixed order, and notification action
 * codes switch tabs or open screens; a code that arrives before login waits in
 * pendingNotificationAction. A GoogleApiClient connected in onStart supplies location, and the
 * many public fields hold state read and written by the views and helpers this activity is handed
 * to.
 */
package net.selvebex.selvebex;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.auxiliary.DataPopulator;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.auxiliary.KillswitchUtils;
import net.selvebex.selvebex.auxiliary.PusherUtils;
import net.selvebex.selvebex.framework.ChatRoom;
import net.selvebex.selvebex.framework.FriendsiesUserSummary;
import net.selvebex.selvebex.framework.SelvebexUser;
import net.selvebex.selvebex.framework.UserFriendsiesPreview;
import net.selvebex.selvebex.gcm.GcmUtils;
import net.selvebex.selvebex.ui.ChitChatTutorial;
import net.selvebex.selvebex.ui.ChooseDeptGroupSchool;
import net.selvebex.selvebex.ui.ChooseLocation;
import net.selvebex.selvebex.ui.SelvebexTabsToolbar;
import net.selvebex.selvebex.ui.SelvebexTabsViewPager;
import net.selvebex.selvebex.ui.InviteCard;
import net.selvebex.selvebex.ui.ReceivedRevealCard;
import net.selvebex.selvebex.ui.RevealCard;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONObject;

 /**
  * Acts as its own GoogleApiClient connection callback, connection-failure listener and location
  * listener; onCreate registers it with the client and startLocationUpdates registers it for
  * fixes.
  */
 public class SelvebexMainActivity
extends ActionBarActivity
implements GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener,
LocationListener
{
    private final String logTag = "SelvebexMainActivity";
    /**
     * Token passed to MixpanelAPI.getInstance in onCreate; the "App Open", "Session" and identify
     * calls in onResume and login all go through the instance it selects.
     */
    String mixpanelToken = "YOUR_MIXPANEL_TOKEN";
    MixpanelAPI mixpanel;
    AppEventsLogger appEventsLogger;
    private LinearLayout mainTabsContent;
    public SelvebexTabsViewPager tabsViewPager;
    public SelvebexTabsToolbar tabsToolbar;
    /**
     * Made visible in onCreate when saved credentials exist, so the splash covers the screen while
     * login() runs; hideSplash removes it at the end of a successful login.
     */
    public View loadingSplashView;
    public boolean chatRoomsBanned;
    public boolean mysteryMatchEnabled;
    public boolean promoCodeEnabled;
    public boolean valentinesDay;
    public String statusText;
    public String promoCodeMessage;
    public String profileText;
    public boolean profileLoaded = false;
    public View toolbarsView;
    public ChooseDeptGroupSchool deptGroupChooser;
    public ChooseLocation locationChooser;
    /**
     * Written by onLocationChanged, onResume and updateLocation; only updateLocation sends it to
     * the server, so newer fixes stay local until the next login.
     */
    private Location lastLocation;
    /**
     * Built in onCreate, connected in onStart and disconnected in onStop; onConnected starts
     * location updates once the connection is up.
     */
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    public boolean alertsLoaded = false;
    public boolean chatsLoaded;
    public boolean matchesLoaded;
    public long startTimeMillis;
    public boolean invitesLoaded;
    public String matchText;
    public String mysteryMatchPreference;
    public boolean tutorialDone = false;
    public boolean revealShown = false;
    public boolean cardShown = false;
    public boolean searchShown = false;
    public boolean filtersShown = false;
    public boolean locationShown = false;
    private Typeface typeface;
    public RevealCard revealCard;
    public ReceivedRevealCard receivedRevealCard;
    public ChitChatTutorial chitChatTutorial;
    /**
     * userId and authToken are read from the session preferences in onCreate, and only when both
     * are non-null is the activity treated as logged in. Every server call takes both, login()
     * writes them back, and clearSession removes them from storage but not from these fields.
     */
    public String userId;
    public String authToken;
    /**
     * Dereferenced without a null check by needsProfileSetup, hasCustomPhoto, notification action
     * 1 and the mode-0 branch of the toolbar listener, so it must be loaded before those run;
     * resolveStartupState sets it to null when leaving the auth screens.
     */
    public SelvebexUser user;
    /**
     * Either list, when non-null at login success, is handed to PusherUtils.addChatRooms before
     * the real-time connection is restarted.
     */
    public List<ChatRoom> globalChatRooms;
    public List<ChatRoom> localChatRooms;
    public List<FriendsiesUserSummary> pendingRequests;
    /**
     * onRestart rebuilds the whole activity when a logged-in session finds chitChats or
     * matchedItems null.
     */
    public ArrayList<GroupChatRoom> chitChats;
    public ArrayList<UserFriendsiesPreview> matchedItems;
    public AlertsFragment.AlertsAdapter alertsAdapter;
    public AlertsFragment.AlertsAdapter mutualAlertsAdapter;
    public List<ChooseLocation.Location2> popularCities;
    public List<ChooseLocation.Location2> allCities;
    /**
     * Last count given to setBadgeCount, kept alongside the toolbar badge.
     */
    public int pendingCount;
    /**
     * Notification action code kept from the launch intent; 0 means none. login() handles and
     * resets it on success, and onCreate drops it when there is no saved session, because the tabs
     * never get set up in that case.
     */
    private int pendingNotificationAction = 0;
    /**
     * File path of a picture waiting to be sent; uploadProfilePicture decodes it with
     * pictureRotation and always clears it afterwards, so each path is tried once.
     */
    public String pendingPicturePath;
    public int pictureRotation;
    public boolean inviteSent;
    public boolean inviteShown;
    public String inviteText;
    public int revealCount;
    public boolean chitChatActive;
    public String chatRoomsBannedMessage;
    public int selvebexScore;
    public String schoolName = null;
    public String pendingSchoolName = null;
    public int themeColor = Color.parseColor("#008cff");
    public boolean greekLifeEnabled;
    public boolean expandedTagsEnabled;
    /**
     * When true and the profile is already complete, login() opens the locked-school screen.
     */
    public boolean shouldFetchProfile = false;
    public final int requestCode = 1;
    public int userThreshold;
    public int numUsersAtSchool;
    public int extraStatCount;

    public ArrayList<String> classYears = new ArrayList<>();
    public boolean photoUploadPending = false;
    public String sexualPreference;
    public String yearPreference;
    public String searchRadius;
    public String tagCategory;
    public String tagName;
    /**
     * Consumed when the toolbar switches to mode 2: alerts are refreshed once more and the flag is
     * reset.
     */
    public boolean needsRefresh = false;
    /**
     * Starts at -1; showChitChatEnded sets it to 0 and to 1 when the user asks for the next
     * conversation. onRestart treats -1 in a logged-in session as missing state and starts a fresh
     * activity.
     */
    public int pendingChitChatState = -1;
    public int timesTriedSelvebex;
    private Button reloadVitalCallButton;
    private View vitalCallErrorLayout;
    /**
     * Identifier of the last activation link acted on; onCreate and onNewIntent skip a link whose
     * identifier equals it, so the same link does not reopen the email login twice.
     */
    private String lastIdentifier;
    public boolean matchShown = false;
    public String linkText;
    /**
     * Last toolbar mode, set by the mode listener; checkMysteryMatchStatus refreshes the mystery
     * match only while it is 0.
     */
    public int currentMode;
    public boolean messageShown = false;
    public String shareText;
    public String messageText;
    public String noteText;
    public boolean shareShown;
    public List<String> majorSearchTags;
    public List<String> interestSearchTags;
    public List<String> organizationSearchTags;
    public List<String> greekLifeSearchTags;
    public List<String> interestTagOptions = new ArrayList<>();
    public List<String> majorTagOptions = new ArrayList<>();
    public List<String> greekLifeTagOptions = new ArrayList<>();
    public List<String> organizationTagOptions = new ArrayList<>();
    public boolean hasPendingPicture = false;
    /**
     * True once saved credentials are found in onCreate or login() succeeds, false after
     * clearSession. It decides whether back steps through auth screens, whether onResume
     * reconnects PusherUtils and whether an activation link is refused.
     */
    private boolean loggedIn = false;
    /**
     * currentInviteBonusCount, inviteBonusThreshold, bonusTimeLeft and bonusThresholdReached are
     * refreshed from each successful invite response; login() derives invitesRemaining from the
     * first two.
     */
    public int currentInviteBonusCount;
    public int inviteBonusThreshold;
    public boolean bonusThresholdReached = false;
    public int invitesRemaining;
    public String bonusTimeLeft;
    public InviteCard inviteCard;
    public com.facebook.share.widget.AppInviteDialog shareButton;
    /**
     * Created in initFacebookShare and fed every onActivityResult, which is how the app-invite
     * dialog gets its result.
     */
    public CallbackManager callbackManager;
    public final String EMOJI_PREF_KEY = "EmojiPref";
    /**
     * Name of the preferences file that holds the "has_shown" flag read by hasShownOnBoarding and
     * set by markOnBoardingShown.
     */
    public final String EDIT_PROFILE_ON_BOARDING_KEY = "EditProfileOnBoarding";
    public String pendingLink;
    public String pendingCode;
    public String bonusText = "";
    /**
     * Keeps setGiftButtonVisible from attaching the fade animation more than once during the life
     * of this activity.
     */
    private boolean giftAnimationShown = false;
    /**
     * Each toolbar mode change and each openTab... call pushes the tab being left; popTabOrExit
     * pops it on back, and an empty stack lets back fall through to the default activity
     * behaviour.
     */
    public Stack<Integer> tabHistory = new Stack<>();
    public String notificationFrequency = "ALL";
    public boolean mysteryMatchRequested;
    public boolean mysteryMatchMuted;
    public boolean mysteryMatchMutualed;
    public String mysteryMatchUserId;
    public boolean mysteryMatchExpired;
    public boolean mysteryMatchViewed;
    public boolean mysteryMatchChanged;
    public boolean hasMysteryMatchFact;
    public boolean chatRoomsEnabled;
    public String otherUserSchool;
    public boolean lastChitchatGlobal;
    public String chitchatMessagePreview;
    public boolean chitchatPreviewUnread;
    public boolean meetBanned;
    public String meetBannedMessage;
    public boolean meetEnabled;
    public int inviteUnlockThreshold;
    public int inviteUnlockCount;
    public boolean showEditProfile;
    public boolean summerMode;
    public boolean showSummerTutorial;
    public boolean showAlumEmailPrompt;
    public boolean showAlumLocationTutorial;
    public String schoolShortName;
    public String featureInviteText;
    public boolean giveawayActive;
    public String giveawayInviteText;
    public String giveawayInviteSubtext;
    public String giveawayInviteImage;
    public boolean hideHookups;
    public boolean complimentsViewed;
    public boolean scrollToCompliments;
    public boolean splashPending;
    public boolean tagFilterEnabled;
    /**
     * Set at the start of login(); onResume applies a stored badge count only while it is true.
     */
    private boolean loginInProgress = false;

    /**
     * Maps a notification action code to a destination. Codes 9 and 10 open tab 0, codes 4, 6 and
     * 8 open tab 1, 5 opens tab 2, 12 and 13 open tab 3 and 2 opens tab 4. Codes 1, 7 and 11 open a
     * screen instead, and any other code does nothing. Every tab switch hides all overlay
     * fragments first.
     */
    private void handleNotificationAction(int action) {
        DebugLog.logInfo(this.logTag, "handleNotificationActions: " + action);
        switch (action)
        {
            // Opens the user's own profile on tab 0 through openTabWithUser, which also records
            // the tab being left; this needs user to be loaded.
            case 1: {
                openTabWithUser("" + this.user.getId(), this.user, false);
                break;
            }
            case 4: {
                FragmentManagerHelper.hideAll(this);
                this.tabsViewPager.setCurrentItem(1);
                break;
            }
            case 12:
            case 13: {
                FragmentManagerHelper.hideAll(this);
                this.tabsViewPager.setCurrentItem(3);
                ((ChatroomsTab)this.tabsViewPager.getMeetTab()).refreshRooms();
                break;
            }
            case 10: {
                FragmentManagerHelper.hideAll(this);
                this.tabsViewPager.setCurrentItem(0);
                break;
            }
            case 5: {
                FragmentManagerHelper.hideAll(this);
                this.tabsViewPager.setCurrentItem(2);
                break;
            }
            case 7: {
                FragmentManagerHelper.showEditProfile(this);
                break;
            }
            case 8: {
                FragmentManagerHelper.hideAll(this);
                this.tabsViewPager.setCurrentItem(1);
                break;
            }
            case 2: {
                FragmentManagerHelper.hideAll(this);
                this.tabsViewPager.setCurrentItem(4);
                ((MoreTab)this.tabsViewPager.getMoreTab()).showComplimentNotification();
                break;
            }
            case 11: {
                FragmentManagerHelper.showSelectContactsDefault(this);
                break;
            }
            case 6: {
                FragmentManagerHelper.hideAll(this);
                this.tabsViewPager.setCurrentItem(1);
                break;
            }
            case 9: {
                FragmentManagerHelper.hideAll(this);
                this.tabsViewPager.setCurrentItem(0);
                break;
            }
        }
    }

    /**
     * Back handling once no overlay claimed the press: each press does one step on the current
     * tab, and only when that tab has nothing left to undo does it return to the previous tab or
     * leave.
     */
    private void handleBackPressed() {
        DebugLog.logInfo(this.logTag, "back pressed for " + this.tabsViewPager.getCurrentItem());
        switch (this.tabsViewPager.getCurrentItem()) {
            case 0: {
                // On tab 0 the steps run in order: close an open search, then refresh an active
                // connect tab, then reset one that is still loading, then pop the tab history.
                if (FragmentManagerHelper.searchFragment != null) {
                    FragmentManagerHelper.closeSearch(this);
                    break;
                }
                if (this.tabsViewPager.isConnectTabActive()) {
                    this.tabsViewPager.refreshConnectTab();
                    break;
                }
                if (this.tabsViewPager.isConnectTabLoading()) {
                    this.tabsViewPager.resetConnectTab();
                    break;
                }
                this.popTabOrExit();
                break;
            }
            case 1: {
                // On tab 1 an open conversation goes back to the messaging list first.
                if (this.tabsViewPager.isMessagingTabActive()) {
                    this.tabsViewPager.showMessagingList(this);
                    break;
                }
                this.popTabOrExit();
                break;
            }
            default: {
                this.popTabOrExit();
                break;
            }
        }
    }

    /**
     * Returns to the previous tab. Example: moving from tab 0 to 3 and then to 1 leaves [0, 3] on
     * the stack, so back goes to 3, then to 0, and a third back reaches the default activity
     * behaviour.
     */
    private void popTabOrExit() {
        if (this.tabHistory.empty()) {
            // Called on super directly, because this class's own onBackPressed would route the
            // press through the fragment checks again.
            super.onBackPressed();
        } else {
            int previousTab = this.tabHistory.pop();
            this.tabsViewPager.setCurrentItem(previousTab);
        }
    }

    /**
     * The profile needs setup when any of photo, gender or year is missing; gender -1 and an empty
     * year string count as missing. Example: a photo, gender 1 and year "" return true.
     */
    private boolean needsProfileSetup() {
        boolean hasPhoto = !this.user.getImageUrls().isEmpty();
        boolean hasGender = this.user.getGender() != -1;
        boolean hasYear = this.user.getYear().length() > 0;
        return !hasPhoto || !hasGender || !hasYear;
    }

    /**
     * Looks only at the file name after the last slash of the primary image URL: ".../abc.jpg"
     * returns true, ".../default.png" returns false, and a URL with no slash returns true. No
     * image URLs at all returns false. login() uses this to pick on-boarding step 0 or 1.
     */
    private boolean hasCustomPhoto() {
        if (this.user.getImageUrls().isEmpty()) return false;
        String imageUrl = this.user.getImageUrl();
        int lastSlash = imageUrl.lastIndexOf("/");
        if (lastSlash == -1) {
            return true;
        }
        String fileName = imageUrl.substring(lastSlash + 1);
        return !fileName.contains("default.");
    }

    /**
     * Reads the flag written by markOnBoardingShown; false until either button of the
     * update-profile dialog has been pressed.
     */
    private boolean hasShownOnBoarding() {
        return this.getSharedPreferences(this.EDIT_PROFILE_ON_BOARDING_KEY, Context.MODE_PRIVATE).getBoolean("has_shown", false);
    }

    /**
     * Shows nothing unless the school has both expanded tags and greek life. The dialog
     * cannot be cancelled, so a button must be pressed. Both buttons mark onboarding as shown,
     * which makes login() skip the dialog from then on.
     */
    private void showUpdateProfileDialog() {
        if (this.expandedTagsEnabled && this.greekLifeEnabled) {
            AlertDialog.Builder builder = UiUtils.createDialogBuilder(this);
            // The positive button gets null here, and a View.OnClickListener is attached to it
            // after the dialog is shown. That replaces the dialog's own click handling, so
            // pressing Update does not close it at once; the handler opens on-boarding step 2 and
            // dismisses the dialog itself 300 ms later.
            builder.setTitle("Update Your Profile!").setMessage("Now you can search by majors, greek life, sports teams, and more!").setCancelable(false).setPositiveButton("Update", null).setNegativeButton("Not Now", new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    SelvebexMainActivity.this.markOnBoardingShown();
                    dialogInterface.cancel();
                }
            });
            final AlertDialog alertDialog = UiUtils.showStyledDialog(builder);
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    DebugLog.logInfo("SelvebexMainActivity", "positive button clicked");
                    SelvebexMainActivity.this.markOnBoardingShown();
                    FragmentManagerHelper.showOnBoarding(SelvebexMainActivity.this, 2);
                    new Handler().postDelayed(new Runnable(){

                        @Override
                        public void run() {
                            alertDialog.dismiss();
                        }
                    }, 300L);
                }
            });
        }
    }

    /**
     * Finishes this instance and starts a new one, which runs onCreate again and reads whatever
     * session is left in preferences; an exception from finish is ignored so the new start still
     * happens.
     */
    private void restartActivity() {
        try {
            this.finish();
        }
        catch (Exception exception) {
        }
        this.startActivity(new Intent(this, SelvebexMainActivity.class));
    }

    /**
     * Reports sent invites to the server. A 400 shows the server's "message" text, a 201 updates
     * the invite-bonus fields, and any other status shows a connection error. initFacebookShare
     * calls it with an empty list.
     */
    private void sendFacebookInvites(List<String> list) {
        SelvebexServerCalls.inviteFriendviaFB(this.authToken, this.userId, list, new JsonCallback(){

            @Override
            public void onResponse(JSONObject json, int statusCode, String ... headers) {
                if (statusCode == 400) {
                    try {
                        // If the 400 body has no "message" or is null, the catch shows a generic
                        // connection toast instead.
                        Toast.makeText(SelvebexMainActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    catch (Exception exception) {
                        Toast.makeText(SelvebexMainActivity.this, "Bad Connection.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (statusCode == 201) {
                    if (json != null) {
                        DebugLog.logInfo("SelvebexMainActivity", json.toString());
                    } else {
                        DebugLog.logInfo("SelvebexMainActivity", "json is null");
                    }
                    try {
                        // A null json reaches getInt here, and the catch below only logs, so the
                        // invite card and adapter then stay as they were.
                        int inviteBonusCount = json.getInt("current_invite_bonus_count");
                        int inviteBonusThreshold = json.getInt("invite_bonus_threshold");
                        String bonusTimeLeft = json.getString("bonus_time_left");
                        boolean thresholdReached = json.getBoolean("has_reached_invite_bonus_threshold");
                        SelvebexMainActivity.this.currentInviteBonusCount = inviteBonusCount;
                        SelvebexMainActivity.this.inviteBonusThreshold = inviteBonusThreshold;
                        SelvebexMainActivity.this.bonusTimeLeft = bonusTimeLeft;
                        SelvebexMainActivity.this.bonusThresholdReached = thresholdReached;
                        // The adapter and invite card are refreshed before any toast so they show
                        // the new count and threshold.
                        SelvebexMainActivity.this.alertsAdapter.notifyDataSetChanged();
                        SelvebexMainActivity.this.inviteCard.setText();
                        // Below the threshold only a success toast is shown. Once it is reached,
                        // alerts are refreshed, and the congratulation toast appears only when the
                        // toolbar is not in mode 2.
                        if (!thresholdReached) {
                            UiUtils.showToast("Invitation sent successfully!", SelvebexMainActivity.this);
                            return;
                        }
                        if (SelvebexMainActivity.this.tabsToolbar.mode == 2) {
                            SelvebexMainActivity.this.tabsViewPager.refreshAlerts();
                            return;
                        }
                        SelvebexMainActivity.this.tabsViewPager.refreshAlerts();
                        UiUtils.showToast("Congratulations you've unlocked batches of 5!", SelvebexMainActivity.this);
                        return;
                    }
                    catch (Exception exception) {
                        DebugLog.logInfo("SelvebexMainActivity", "Issue getting FB json");
                        return;
                    }
                }
                Toast.makeText(SelvebexMainActivity.this, "Bad Connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Back handling before login. It unwinds the auth screens one per press: launch screen alone,
     * then email login, signup, login, then the case where none of the auth fragments is open.
     */
    private void resolveStartupState() {
        // Only the launch screen is up, so back acts as on any tab: pop the history or leave.
        if (FragmentManagerHelper.launchFragment != null && FragmentManagerHelper.loginFragment == null && FragmentManagerHelper.signupFragment == null && FragmentManagerHelper.emailLoginFragment == null) {
            this.popTabOrExit();
            return;
        }
        if (FragmentManagerHelper.emailLoginFragment != null) {
            // The fragment reference is read before hideEmailLogin, so its phone number can
            // prefill the login screen that replaces it.
            ActivationFragment activationFragment = FragmentManagerHelper.emailLoginFragment;
            FragmentManagerHelper.hideEmailLogin(this);
            FragmentManagerHelper.showLoginFragment(this, activationFragment.getPhoneNumber());
            return;
        }
        if (FragmentManagerHelper.signupFragment != null) {
            // Likewise the signup email is read before closeSignup and prefills the login screen.
            SignupFragment signupFragment = FragmentManagerHelper.signupFragment;
            FragmentManagerHelper.closeSignup(this);
            FragmentManagerHelper.showLoginFragment(this, signupFragment.getEmail());
            return;
        }
        if (FragmentManagerHelper.loginFragment != null) {
            // Closing login reveals the launch content again when the launch screen is still
            // there.
            FragmentManagerHelper.closeLogin(this);
            if (FragmentManagerHelper.launchFragment != null) {
                FragmentManagerHelper.launchFragment.showContent();
                return;
            }
        } else {
            // No auth fragment is open, so everything is closed defensively, the launch content is
            // shown, and the user and any pending link or code are dropped.
            FragmentManagerHelper.hideEmailLogin(this);
            FragmentManagerHelper.closeSignup(this);
            FragmentManagerHelper.closeLogin(this);
            if (FragmentManagerHelper.launchFragment != null) {
                FragmentManagerHelper.launchFragment.showContent();
            }
            this.user = null;
            this.pendingLink = null;
            this.pendingCode = null;
            return;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        DebugLog.logInfo(this.logTag, "onLocationChanged");
        this.lastLocation = location;
    }

    /**
     * Routes the picture to the first open fragment in this order: edit profile, on-boarding,
     * private messaging, chat room. A null uri or no open target does nothing. The rotation is
     * passed through unchanged.
     */
    public void uploadPictureFromUri(Uri uri, int rotation) {
        DebugLog.logInfo(this.logTag, "Uploading new picture from Uri");
        DebugLog.logInfo(this.logTag, "Rotation: " + rotation);
        if (!(uri == null)) {
            DebugLog.logInfo(this.logTag, "Going to process image upload");
            // Edit profile and on-boarding both go through UiUtils.prepareCroppedPhoto, which is
            // handed this activity and the rotation.
            if (FragmentManagerHelper.editProfileFragment != null) {
                UiUtils.prepareCroppedPhoto(uri, this, rotation);
            } else if (FragmentManagerHelper.onBoardingFragment != null) {
                UiUtils.prepareCroppedPhoto(uri, this, rotation);
            } else if (FragmentManagerHelper.privateMessagingFragment != null) {
                PrivateMessagingFragment privateMessagingFragment = (PrivateMessagingFragment)FragmentManagerHelper.privateMessagingFragment;
                privateMessagingFragment.cropAndSend(uri, rotation);
            } else if (FragmentManagerHelper.chatroomFragment != null) {
                DebugLog.logInfo(this.logTag, "uploading picture to group chat");
                ChatRoomConversationFragment chatRoomConversationFragment = (ChatRoomConversationFragment)FragmentManagerHelper.chatroomFragment;
                chatRoomConversationFragment.uploadCroppedPicture(uri, rotation);
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        this.startLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Shows the server's "message" for every response, but only status 202 clears the stored
     * session and restarts the activity. A null body or a missing message goes to the catch and
     * shows the error toast.
     */
    public void deactivateAccount(String reason) {
        DebugLog.logInfo(this.logTag, "Deactivating.");
        SelvebexServerCalls.deleteAccount(this.authToken, this.userId, reason, new JsonCallback() {

            @Override
            public void onResponse(JSONObject json, int statusCode, String ... headers) {
                try {
                    DebugLog.logInfo("SelvebexMainActivity", json.toString());
                    Toast.makeText(SelvebexMainActivity.this, json.getString("message"), Toast.LENGTH_LONG).show();
                    if (statusCode == 202) {
                        SelvebexMainActivity.this.clearSession();
                        SelvebexMainActivity.this.restartActivity();
                    }
                    return;
                }
                catch (Exception exception) {
                    DebugLog.logWarning("SelvebexMainActivity", "error deactivating account");
                    UiUtils.showToast("Error deactivating account. Please try again or contact us.", SelvebexMainActivity.this);
                    return;
                }
            }

        });
    }

    /**
     * Order matters: overlays are hidden and the connect tab refreshed before the current tab is
     * pushed, so back returns to the tab the user was on, and then tab 0 switches to show the
     * given user.
     */
    public void openTabWithUser(String userId, SelvebexUser user, boolean shouldShow) {
        FragmentManagerHelper.hideAll(this);
        this.tabsViewPager.refreshConnectTab();
        this.tabHistory.add(this.tabsViewPager.getCurrentItem());
        this.tabsViewPager.setCurrentItem(0);
        this.tabsViewPager.updateConnectUser(userId, user, shouldShow);
    }

    /**
     * "Chat Now" hides every overlay and opens the admin message screen for prompt; "Close" only
     * cancels the dialog.
     */
    public void showChatNowDialog(String message, final JSONObject prompt) {
        AlertDialog.Builder builder = UiUtils.createDialogBuilder(this);
        builder.setMessage(message).setPositiveButton("Chat Now", new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                FragmentManagerHelper.hideAll(SelvebexMainActivity.this);
                FragmentManagerHelper.showAdminMessage(SelvebexMainActivity.this, prompt);
            }
        }).setNegativeButton("Close", new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Same steps as openTabWithUser, but only the id is passed, with null in place of a user
     * object.
     */
    public void openTabWithKey(String userId, boolean shouldShow) {
        FragmentManagerHelper.hideAll(this);
        this.tabsViewPager.refreshConnectTab();
        this.tabHistory.add(this.tabsViewPager.getCurrentItem());
        this.tabsViewPager.setCurrentItem(0);
        this.tabsViewPager.updateConnectUser(userId, null, shouldShow);
    }

    /**
     * The unread alerts count, shown on the alerts tab's button.
     */
    public void setBadgeCount(int count) {
        this.pendingCount = count;
        this.tabsToolbar.setAlertsBadgeCount(count);
    }

    /**
     * Same navigation as openTabWithUser, but calls refreshConnectUser instead of updateConnectUser.
     */
    public void openProfileTab(String userId, SelvebexUser user, boolean shouldShow) {
        FragmentManagerHelper.hideAll(this);
        this.tabsViewPager.refreshConnectTab();
        this.tabHistory.add(this.tabsViewPager.getCurrentItem());
        this.tabsViewPager.setCurrentItem(0);
        this.tabsViewPager.refreshConnectUser(userId, user, shouldShow);
    }

    public void setGiftButtonVisible(boolean visible) {
        // The gift button may not exist yet, for example before the toolbar references are set, in
        // which case nothing happens.
        LinearLayout linearLayout = this.tabsToolbar.giftButton;
        if (linearLayout != null) {
            if (visible) {
                linearLayout.setVisibility(View.VISIBLE);
                // The fade animation is only attached the first time
                if (!this.giftAnimationShown) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in_out);
                    linearLayout.setAnimation(animation);
                    this.giftAnimationShown = true;
                }
            } else {
                linearLayout.setVisibility(View.GONE);
            }
        } else {
            return;
        }
    }

    /**
     * Same destination order as uploadPictureFromUri, but the picture comes from
     * pendingPicturePath decoded into a Bitmap. An unreadable file is skipped silently for edit
     * profile and on-boarding but shows an error toast for the two messaging screens.
     */
    public void uploadProfilePicture() {
        DebugLog.logInfo(this.logTag, "Uploading new picture");
        DebugLog.logInfo(this.logTag, "null? " + (this.pendingPicturePath == null));
        DebugLog.logInfo(this.logTag, "Rotation: " + this.pictureRotation);
        if (!(this.pendingPicturePath == null)) {
            Bitmap bitmap = BitmapFactory.decodeFile(new File(this.pendingPicturePath).getAbsolutePath());
            if (FragmentManagerHelper.editProfileFragment != null) {
                if (bitmap != null) {
                    UiUtils.prepareProfilePhoto(bitmap, this, this.pictureRotation);
                }
            } else if (FragmentManagerHelper.onBoardingFragment != null) {
                if (bitmap != null) {
                    UiUtils.prepareProfilePhoto(bitmap, this, this.pictureRotation);
                }
            } else if (FragmentManagerHelper.privateMessagingFragment != null) {
                if (bitmap != null) {
                    PrivateMessagingFragment privateMessagingFragment = (PrivateMessagingFragment)FragmentManagerHelper.privateMessagingFragment;
                    privateMessagingFragment.sendBitmap(bitmap, this.pictureRotation);
                } else {
                    UiUtils.showToast("An error occurred, please try again.", this);
                }
            } else if (FragmentManagerHelper.chatroomFragment != null) {
                if (bitmap != null) {
                    ChatRoomConversationFragment chatRoomConversationFragment = (ChatRoomConversationFragment)FragmentManagerHelper.chatroomFragment;
                    chatRoomConversationFragment.uploadPicture(bitmap, this.pictureRotation);
                } else {
                    UiUtils.showToast("An error occurred, please try again.", this);
                }
            }
        }
        this.pendingPicturePath = null;
    }

    /**
     * Status 401 logs out, 400 only logs, and 200 updates mysteryMatchEnabled and
     * mysteryMatchPreference; any other status shows an error toast. The toolbar listener calls
     * this when mode 0 is chosen while the feature is still off.
     */
    public void checkMysteryMatchStatus() {
        DebugLog.logInfo("SelvebexMainActivity", "checking mm status");
        SelvebexServerCalls.getMysteryMatchStatus(this.authToken, this.userId, new JsonCallback(){

            @Override
            public void onResponse(JSONObject json, int statusCode, String ... headers) {
                boolean enabled = true;
                if (statusCode == 401) {
                    UiUtils.showToast("Session expired. Please login again.", SelvebexMainActivity.this);
                    SelvebexMainActivity.this.logout();
                    return;
                }
                if (statusCode == 400) {
                    DebugLog.logInfo("SelvebexMainActivity", "getMysteryMatchStatus bad request");
                    return;
                }
                if (statusCode == 200) {
                    try {
                        DebugLog.logInfo("SelvebexMainActivity", " getMysteryMatchStatus updating variables");
                        // Any value other than 1 disables the feature; for example, 0 or 2 give
                        // false.
                        if (1 != json.getInt("is_enabled")) {
                            enabled = false;
                        }
                        SelvebexMainActivity.this.mysteryMatchEnabled = enabled;
                        SelvebexMainActivity.this.mysteryMatchPreference = json.getString("mystery_match_preference");
                        DebugLog.logInfo("SelvebexMainActivity", " mmEnabled " + SelvebexMainActivity.this.mysteryMatchEnabled);
                        DebugLog.logInfo("SelvebexMainActivity", " mmPref " + SelvebexMainActivity.this.mysteryMatchPreference);
                        if (SelvebexMainActivity.this.mysteryMatchEnabled) {
                            // JSONObject.getString returns the text "null" for a JSON null, so
                            // this refreshes the mystery match in mode 0 only when no preference
                            // has been chosen yet.
                            if (SelvebexMainActivity.this.currentMode == 0 && SelvebexMainActivity.this.mysteryMatchEnabled && SelvebexMainActivity.this.mysteryMatchPreference.equals("null")) {
                                DebugLog.logInfo("SelvebexMainActivity", "refresh MM");
                                try {
                                    SelvebexMainActivity.this.tabsViewPager.refreshMysteryMatch();
                                    return;
                                }
                                catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                                return;
                            }
                        }
                        return;
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                        return;
                    }
                }
                UiUtils.showToast("Error checking mystery match status", SelvebexMainActivity.this);
            }

        });
    }

    /**
     * Runs after saved credentials are found, after the reload button and for activation links
     * while logged in. DataPopulator.refreshSession loads the session; success sets up the whole
     * main screen, while failure and offline both show the reload error layout.
     */
    public void login() {
        DebugLog.logInfo("SelvebexMainActivity", "login method");
        // Start time for the elapsed-time log written at the end of a successful login.
        final long startMillis = System.currentTimeMillis();
        this.loginInProgress = true;
        DataPopulator.refreshSession(this, true, new DataPopulator.DataCallback(){

            @Override
            public void onSuccess() {
                // Runs asynchronously, so search preferences may arrive after the tabs are already
                // set up.
                SelvebexMainActivity.this.fetchSearchPreferences();
                // The device token is sent only while the user allows notifications, and its
                // response is ignored.
                if (NotificationManagerCompat.from(SelvebexMainActivity.this).areNotificationsEnabled()) {
                    SelvebexServerCalls.updateDeviceToken(SelvebexMainActivity.this.authToken, SelvebexMainActivity.this.userId, GcmUtils.registrationId, new JsonCallback(){

                        @Override
                        public void onResponse(JSONObject json, int statusCode, String ... headers) {
                        }

                    });
                }
                SelvebexMainActivity.this.updateLocation();
                DebugLog.logInfo(SelvebexMainActivity.this.logTag, "populate session success");
                // Rooms are added before the disconnect and reconnect, so the restarted real-time
                // connection runs after they are registered.
                if (SelvebexMainActivity.this.localChatRooms != null) {
                    PusherUtils.addChatRooms(SelvebexMainActivity.this.localChatRooms);
                }
                if (SelvebexMainActivity.this.globalChatRooms != null) {
                    PusherUtils.addChatRooms(SelvebexMainActivity.this.globalChatRooms);
                }
                PusherUtils.disconnect(SelvebexMainActivity.this);
                PusherUtils.reconnect(SelvebexMainActivity.this);
                ((SelvebexApplication)SelvebexMainActivity.this.getApplication()).trackUserSignIn(SelvebexMainActivity.this.userId);
                SelvebexMainActivity.this.mixpanel.identify(SelvebexMainActivity.this.userId);
                DebugLog.logInfo(SelvebexMainActivity.this.logTag, "tabs setup within login");
                // The pager is set up before toolbar references and before any tab switch; the
                // notification action handled at the end of this method relies on the tabs
                // existing.
                SelvebexMainActivity.this.tabsViewPager.setup(SelvebexMainActivity.this);
                SelvebexMainActivity.this.tabsToolbar.setReferences();
                SelvebexMainActivity.this.tabsViewPager.setCurrentItem(0);
                SelvebexMainActivity.this.tabsToolbar.setMode(0);
                // Incomplete profiles go to on-boarding step 0 without a custom photo and step 1
                // with one. Complete profiles get the one-time update dialog until
                // markOnBoardingShown has run.
                if (SelvebexMainActivity.this.needsProfileSetup()) {
                    if (!SelvebexMainActivity.this.hasCustomPhoto()) {
                        FragmentManagerHelper.showOnBoarding(SelvebexMainActivity.this, 0);
                    } else {
                        FragmentManagerHelper.showOnBoarding(SelvebexMainActivity.this, 1);
                    }
                } else if (!SelvebexMainActivity.this.hasShownOnBoarding()) {
                    SelvebexMainActivity.this.showUpdateProfileDialog();
                }
                // Example: a threshold of 10 with 3 counted invites leaves 7 remaining, which
                // inviteCard.setText then displays.
                SelvebexMainActivity.this.invitesRemaining = SelvebexMainActivity.this.inviteBonusThreshold - SelvebexMainActivity.this.currentInviteBonusCount;
                SelvebexMainActivity.this.inviteCard.setText();
                DebugLog.logInfo("User Stat", "" + SelvebexMainActivity.this.numUsersAtSchool);
                DebugLog.logInfo("User Stat", "" + SelvebexMainActivity.this.userThreshold);
                if (!SelvebexMainActivity.this.needsProfileSetup() && SelvebexMainActivity.this.shouldFetchProfile) {
                    FragmentManagerHelper.showLockedSchool(SelvebexMainActivity.this);
                }
                // All auth screens and the launch screen are closed here, because login may have
                // started from any of them.
                FragmentManagerHelper.closeSignup(SelvebexMainActivity.this);
                FragmentManagerHelper.closeLogin(SelvebexMainActivity.this);
                FragmentManagerHelper.hideEmailLogin(SelvebexMainActivity.this);
                FragmentManagerHelper.hideLaunchScreen(SelvebexMainActivity.this);
                SelvebexMainActivity.this.tabsViewPager.showMessagingList(SelvebexMainActivity.this);
                // Credentials and school name are saved with commit, which writes synchronously,
                // so a restart right after login finds them in onCreate.
                SharedPreferences sharedPreferences = SelvebexMainActivity.this.getSharedPreferences(SelvebexMainActivity.this.getString(R.string.session_preferences), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(SelvebexMainActivity.this.getString(R.string.user_id), SelvebexMainActivity.this.userId);
                editor.putString(SelvebexMainActivity.this.getString(R.string.auth_token), SelvebexMainActivity.this.authToken);
                editor.putString(SelvebexMainActivity.this.getString(R.string.school_name), SelvebexMainActivity.this.schoolName);
                editor.commit();
                SelvebexMainActivity.this.timesTriedSelvebex = sharedPreferences.getInt("num_times_tried_selvebex", 0);
                SelvebexMainActivity.this.hideSplash();
                UiUtils.hideKeyboard(SelvebexMainActivity.this);
                DebugLog.logElapsed(SelvebexMainActivity.this.logTag, startMillis, 0);
                SelvebexMainActivity.this.loggedIn = true;
                // A notification action kept from the launch intent is handled once the tabs exist.
                if (SelvebexMainActivity.this.pendingNotificationAction != 0) {
                    SelvebexMainActivity.this.handleNotificationAction(SelvebexMainActivity.this.pendingNotificationAction);
                    SelvebexMainActivity.this.pendingNotificationAction = 0;
                }
            }

            @Override
            public void onFailure() {
                DebugLog.logInfo(SelvebexMainActivity.this.logTag, "populate session failed");
                // The error layout appears after the platform's short animation time; its reload
                // button hides it again and calls login() once more.
                vitalCallErrorLayout.postDelayed(new Runnable(){

                    @Override
                    public void run() {
                        vitalCallErrorLayout.setVisibility(View.VISIBLE);
                    }
                }, SelvebexMainActivity.this.getResources().getInteger(android.R.integer.config_shortAnimTime));
            }

            @Override
            public void onOffline() {
                vitalCallErrorLayout.postDelayed(new Runnable(){

                    @Override
                    public void run() {
                        vitalCallErrorLayout.setVisibility(View.VISIBLE);
                    }
                }, SelvebexMainActivity.this.getResources().getInteger(android.R.integer.config_shortAnimTime));
            }

        });
    }

    /**
     * Uses commit, so the flag is on disk before the next login() reads it.
     */
    public void markOnBoardingShown() {
        SharedPreferences.Editor editor = this.getSharedPreferences(this.EDIT_PROFILE_ON_BOARDING_KEY, Context.MODE_PRIVATE).edit();
        editor.putBoolean("has_shown", true);
        editor.commit();
    }

    /**
     * Marks the activity logged out, stops the real-time connection and removes credentials and
     * cached profile and filter values from the session preferences. The userId and authToken
     * fields keep their values, which logout still needs for its server call.
     */
    public void clearSession() {
        this.loggedIn = false;
        PusherUtils.disconnect(this);
        SharedPreferences.Editor editor = this.getSharedPreferences(this.getString(R.string.session_preferences), Context.MODE_PRIVATE).edit();
        editor.remove(this.getString(R.string.user_id));
        editor.remove(this.getString(R.string.auth_token));
        editor.remove(this.getString(R.string.filter_genders));
        editor.remove(this.getString(R.string.filter_years));
        editor.remove(this.getString(R.string.filter_departments));
        editor.remove(this.getString(R.string.filter_affiliations));
        editor.remove(this.getString(R.string.filter_countries));
        editor.remove(this.getString(R.string.filter_states));
        editor.remove(this.getString(R.string.has_compliments));
        editor.remove(this.getString(R.string.has_overheards));
        editor.remove(this.getString(R.string.has_pictures));
        editor.remove(this.getString(R.string.features_saved));
        editor.remove(this.getString(R.string.school_field));
        editor.remove(this.getString(R.string.gender_field));
        editor.remove(this.getString(R.string.year_field));
        editor.remove(this.getString(R.string.departments_and_groups));
        editor.commit();
    }

    public void updateLocation() {
        // Asks the fused provider for its most recent fix instead of waiting for the update
        // stream; a null result only logs.
        this.lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.googleApiClient);
        if (this.lastLocation != null) {
            double latitude = this.lastLocation.getLatitude();
            double longitude = this.lastLocation.getLongitude();
            DebugLog.logInfo(this.logTag, "latitude " + latitude + " longitude " + longitude);
            // Coordinates travel as Double.toString text, for example 40.5 becomes "40.5". Status
            // 401 logs out, 400 and 204 only log, and other statuses are ignored.
            SelvebexServerCalls.updateLocation(this.authToken, this.userId, Double.toString(latitude), Double.toString(longitude), new JsonCallback(){

                @Override
                public void onResponse(JSONObject json, int statusCode, String ... headers) {
                    if (statusCode == 401) {
                        Toast.makeText(SelvebexMainActivity.this.getApplicationContext(), "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                        SelvebexMainActivity.this.logout();
                    } else {
                        if (statusCode == 400) {
                            DebugLog.logInfo("SelvebexMainActivity", "Failed to update Lat/Lon");
                            return;
                        }
                        if (statusCode == 204) {
                            DebugLog.logInfo("SelvebexMainActivity", "Updated Lat/Longitude");
                            return;
                        }
                    }
                }

            });
            return;
        }
        DebugLog.logInfo(this.logTag, "Location is Null");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the first open fragment in the order edit profile, on-boarding, chat
        // room, private messaging. It is always passed to callbackManager as well, so Facebook
        // dialog results arrive whatever screen is open.
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.logInfo(this.logTag, "onActivityResult");
        if (FragmentManagerHelper.editProfileFragment != null) {
            DebugLog.logInfo(this.logTag, "onActivityResult going to Edit Profile Fragment");
            FragmentManagerHelper.editProfileFragment.onActivityResult(requestCode, resultCode, data);
        } else if (FragmentManagerHelper.onBoardingFragment != null) {
            DebugLog.logInfo(this.logTag, "onActivityResult going to Edit Profile OnBoarding Fragment");
            FragmentManagerHelper.onBoardingFragment.onActivityResult(requestCode, resultCode, data);
        } else if (FragmentManagerHelper.chatroomFragment != null) {
            DebugLog.logInfo(this.logTag, "onActivityResult going to Chatroom Fragment");
            FragmentManagerHelper.chatroomFragment.onActivityResult(requestCode, resultCode, data);
        } else if (FragmentManagerHelper.privateMessagingFragment != null) {
            FragmentManagerHelper.privateMessagingFragment.onActivityResult(requestCode, resultCode, data);
        }
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Each press is handled by the first match in this chain, from the auth screens down
        // through overlays and choosers to the tab logic, so the order decides what closes first.
        if (!this.loggedIn) {
            this.resolveStartupState();
        } else if (FragmentManagerHelper.onBoardingFragment != null) {
            OnBoardingFragment onBoardingFragment = (OnBoardingFragment)FragmentManagerHelper.onBoardingFragment;
            onBoardingFragment.onBackClicked();
        } else if (FragmentManagerHelper.mutualFragment != null) {
            FragmentManagerHelper.hideMutual(this);
        } else if (FragmentManagerHelper.privateMessagingFragment != null) {
            PrivateMessagingFragment privateMessagingFragment = (PrivateMessagingFragment)FragmentManagerHelper.privateMessagingFragment;
            // An open emoji popup takes the press; only when there is none does back go on to the
            // tab logic.
            if (!privateMessagingFragment.closeEmojiPopup()) {
                this.handleBackPressed();
            }
        } else if (FragmentManagerHelper.chitChatFragment != null) {
            ChitChatFragment chitChatFragment = (ChitChatFragment)FragmentManagerHelper.chitChatFragment;
            if (!chitChatFragment.dismissEmojiPopup()) {
                this.handleBackPressed();
            }
        } else if (FragmentManagerHelper.chatroomFragment != null) {
            ChatRoomConversationFragment chatRoomConversationFragment = (ChatRoomConversationFragment)FragmentManagerHelper.chatroomFragment;
            chatRoomConversationFragment.onBackPressed();
        } else if (FragmentManagerHelper.editProfileFragment != null) {
            // As the edit-profile back button: the first close opens search preferences.
            FragmentManagerHelper.hideEditProfile(this);
        } else if (FragmentManagerHelper.searchPreferencesFragment != null) {
            SearchPreferencesFragment searchPreferencesFragment = (SearchPreferencesFragment)FragmentManagerHelper.searchPreferencesFragment;
            searchPreferencesFragment.onSaveClicked();
        } else if (this.deptGroupChooser.getVisibility() == View.VISIBLE) {
            this.deptGroupChooser.dismiss();
            this.deptGroupChooser.setVisibility(View.GONE);
        } else if (this.locationChooser.getVisibility() == View.VISIBLE) {
            this.locationChooser.dismiss();
            // 8 is the value of View.GONE.
            this.locationChooser.setVisibility(8);
        } else if (FragmentManagerHelper.alertSettingsFragment != null) {
            FragmentManagerHelper.hideAlertSettings(this);
        } else if (FragmentManagerHelper.hasAnyFragment()) {
            FragmentManagerHelper.goBack(this);
        } else {
            this.handleBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to every view inflated afterwards.
        this.setTheme(R.style.AppTheme);
        // Passing null keeps any saved fragment state from being restored, so the screen is always
        // rebuilt from preferences and the server.
        super.onCreate(null);
        DebugLog.logInfo(this.logTag, "onCreate");
        long startMillis = System.currentTimeMillis();
        this.setContentView(R.layout.main);
        this.mixpanel = MixpanelAPI.getInstance(this, this.mixpanelToken);
        this.appEventsLogger = AppEventsLogger.newLogger(this);
        this.toolbarsView = this.findViewById(R.id.toolbars);
        UiUtils.applyTypefaceRecursively(this.toolbarsView, UiUtils.getLightTypeface(this.getApplicationContext()));
        // The client is only built here; onStart connects it.
        this.googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        this.createLocationRequest();
        this.initFacebookShare();
        Intent intent = this.getIntent();
        DebugLog.logInfo(this.logTag, "intent: " + intent.toString());
        int notificationAction = 0;
        // A launch intent without extras throws here, and the catch leaves the action at 0.
        try {
            notificationAction = intent.getExtras().getInt(this.getString(R.string.action));
        }
        catch (Exception exception) {
        }
        // A link is looked at only when no notification action came with the intent.
        boolean isViewIntent = false;
        if (intent != null) {
            if (notificationAction != 0) {
                this.pendingNotificationAction = notificationAction;
            } else {
                isViewIntent = intent.getAction() != null && intent.getAction().indexOf(Intent.ACTION_VIEW) != -1;
            }
        }
        this.revealCard = (RevealCard)this.findViewById(R.id.reveal_card);
        this.receivedRevealCard = (ReceivedRevealCard)this.findViewById(R.id.received_reveal_card);
        this.loadingSplashView = this.findViewById(R.id.loading_splash);
        KillswitchUtils.setActivity(this);
        this.chitChatTutorial = (ChitChatTutorial)this.findViewById(R.id.chitchat_tutorial);
        this.vitalCallErrorLayout = this.findViewById(R.id.vital_call_error_layout);
        UiUtils.applyTypefaceRecursively(this.vitalCallErrorLayout, UiUtils.getLightTypeface(this.getApplicationContext()));
        this.reloadVitalCallButton = (Button)this.findViewById(R.id.reload_vital_call);
        this.reloadVitalCallButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                SelvebexMainActivity.this.vitalCallErrorLayout.setVisibility(View.GONE);
                SelvebexMainActivity.this.login();
            }
        });
        this.deptGroupChooser = (ChooseDeptGroupSchool)this.findViewById(R.id.dept_group_chooser);
        this.locationChooser = (ChooseLocation)this.findViewById(R.id.location_chooser);
        SharedPreferences sharedPreferences = this.getSharedPreferences(this.getString(R.string.session_preferences), Context.MODE_PRIVATE);
        this.userId = sharedPreferences.getString(this.getString(R.string.user_id), null);
        this.authToken = sharedPreferences.getString(this.getString(R.string.auth_token), null);
        this.inviteCard = (InviteCard)this.findViewById(R.id.invite_card);
        // Both credentials must be saved for the activity to count as logged in; otherwise the
        // launch screen is shown further down.
        if (!(this.userId == null || this.authToken == null)) {
            this.loggedIn = true;
            this.loadingSplashView.setVisibility(View.VISIBLE);
        }
        this.typeface = UiUtils.getLightTypeface(this.getApplicationContext());
        this.mainTabsContent = (LinearLayout)this.findViewById(R.id.main_tabs_content);
        this.tabsViewPager = (SelvebexTabsViewPager)this.findViewById(R.id.tabs_view_pager);
        this.tabsToolbar = (SelvebexTabsToolbar)this.findViewById(R.id.tabs_toolbar);
        this.tabsToolbar.setModeChanger(new SelvebexTabsToolbar.ModeChangeListener(){

            @Override
            public void onModeChanged(int newMode) {
                // Pushes the tab being left before switching, so back returns to it through
                // popTabOrExit.
                SelvebexMainActivity.this.tabHistory.add(SelvebexMainActivity.this.tabsViewPager.getCurrentItem());
                SelvebexMainActivity.this.tabsViewPager.setCurrentItem(newMode);
                SelvebexMainActivity.this.tabsViewPager.refreshAlerts();
                SelvebexMainActivity.this.currentMode = newMode;
                DebugLog.logInfo("SelvebexMainActivity", "mode changed " + SelvebexMainActivity.this.currentMode);
                if (newMode == 2) {
                    if (SelvebexMainActivity.this.needsRefresh) {
                        SelvebexMainActivity.this.tabsViewPager.refreshAlerts();
                        SelvebexMainActivity.this.needsRefresh = false;
                    }
                    SelvebexMainActivity.this.setGiftButtonVisible(true);
                } else if (newMode == 0 && !SelvebexMainActivity.this.mysteryMatchEnabled && !SelvebexMainActivity.this.user.getYear().equals("")) {
                    DebugLog.logInfo("SelvebexMainActivity", " checking get MM status");
                    SelvebexMainActivity.this.checkMysteryMatchStatus();
                }
                if (newMode != 0) {
                    DebugLog.logInfo("SelvebexMainActivity", "Turning on search button");
                    // The search button is visible only in mode 0 and hidden for every other mode.
                    SelvebexMainActivity.this.tabsToolbar.searchButton.setVisibility(View.GONE);
                } else {
                    SelvebexMainActivity.this.tabsToolbar.searchButton.setVisibility(View.VISIBLE);
                }
                UiUtils.hideKeyboard(SelvebexMainActivity.this);
            }

        });
        // Pops every entry on the framework fragment back stack.
        this.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        GcmUtils.init(this);
        if (isViewIntent) {
            Uri uri = intent.getData();
            String identifier = uri.getQueryParameter("identifier");
            String email = uri.getQueryParameter("email");
            // A link without an identifier or email, or one already acted on, leads to the normal
            // start: login when logged in, otherwise the launch screen.
            if (identifier == null || email == null || this.lastIdentifier != null && this.lastIdentifier.equals(identifier)) {
                if (this.loggedIn) {
                    this.login();
                } else {
                    FragmentManagerHelper.showLaunchScreen(this);
                }
                return;
            } else if (this.loggedIn) {
                // An activation link opened while logged in is refused with a toast, and the
                // session still logs in.
                UiUtils.showToast("This link is for activation only, please log out to activate an account.", this);
                this.login();
            } else {
                DebugLog.logInfo("SelvebexMainActivity", "email: " + email);
                FragmentManagerHelper.showLaunchScreen(this);
                // Not logged in: the email login opens over the launch screen with the link's
                // email and identifier, and the identifier is remembered.
                FragmentManagerHelper.showEmailLogin(this, email, identifier);
                this.lastIdentifier = identifier;
            }
        } else if (this.loggedIn) {
            DebugLog.logInfo("SelvebexMainActivity", "calling login from create");
            this.login();
        } else {
            FragmentManagerHelper.showLaunchScreen(this);
            // Without a session the tabs are never set up, so a kept notification action is
            // dropped.
            this.pendingNotificationAction = 0;
        }
        DebugLog.logElapsed(this.logTag, startMillis, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Swallow the menu key
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            Uri uri = intent.getData();
            // The check is a substring match on the whole URI text, so "create_account" anywhere
            // in it counts.
            if (uri != null && uri.toString().contains("create_account")) {
                String identifier = uri.getQueryParameter("identifier");
                String email = uri.getQueryParameter("email");
                if (this.loggedIn) {
                    UiUtils.showToast("This link is for activation only, please log out to activate an account.", this);
                } else {
                    if (identifier != null && email != null && (this.lastIdentifier == null || !this.lastIdentifier.equals(identifier))) {
                        FragmentManagerHelper.showLaunchScreen(this);
                        FragmentManagerHelper.showEmailLogin(this, email, identifier);
                        this.lastIdentifier = identifier;
                    } else if (this.loggedIn) {
                        this.login();
                    } else {
                        FragmentManagerHelper.showLaunchScreen(this);
                    }
                }
                return;
            }
        }
        catch (Exception exception) {
        }
        try {
            DebugLog.logInfo(this.logTag, "notification intent: " + intent.toString());
            DebugLog.logInfo(this.logTag, "notification extras: " + intent.getExtras());
            // Intents without extras throw here and are ignored by the catch; an unknown code
            // reaches handleNotificationAction and does nothing there.
            int action = intent.getExtras().getInt(this.getString(R.string.action));
            DebugLog.logInfo(this.logTag, "notification action: " + action);
            this.handleNotificationAction(action);
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume: the real-time connection is dropped and the badge receiver
        // registered there is removed, so neither runs while the activity is paused.
        PusherUtils.disconnect(this);
        this.unregisterReceiver(GcmUtils.badgeReceiver);
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        DebugLog.logInfo("SelvebexMainActivity", "onRestart");
        // Returning to a logged-in activity whose chat state or match lists are missing starts a
        // fresh instance rather than showing partial data.
        if (this.loggedIn && (this.pendingChitChatState == -1 || this.matchedItems == null || this.chitChats == null)) {
            DebugLog.logInfo("SelvebexMainActivity", "restarting app by making fresh activity");
            this.finish();
            this.startActivity(new Intent(this, SelvebexMainActivity.class));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location updates restart here only when the client is already connected; on a first
        // start onConnected does it instead.
        if (this.googleApiClient.isConnected()) {
            this.startLocationUpdates();
            DebugLog.logInfo(this.logTag, "Location update resumed");
            this.lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.googleApiClient);
        }
        DebugLog.logInfo(this.logTag, "onResume");
        AppEventsLogger.activateApp(this, this.getString(R.string.facebook_app_id));
        this.mixpanel.track("App Open");
        // Track a new "Session" event once 30 minutes have passed since the last one
        SharedPreferences sharedPreferences = this.getSharedPreferences(this.getString(R.string.session_preferences), Context.MODE_PRIVATE);
        // The stored value is in seconds since the epoch. Example: last session at 1000000 and now
        // at 1001800 gives 1800, which fires "Session" and stores 1001800; at 1001799 nothing
        // fires.
        if ((System.currentTimeMillis() / 1000L) - sharedPreferences.getInt("last_mixpanel_session", 0) >= 1800L) {
            this.mixpanel.track("Session");
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("last_mixpanel_session", (int)(System.currentTimeMillis() / 1000L));
            editor.commit();
        }

        GcmUtils.checkPlayServices();
        // Registered on every resume and unregistered in onPause, so each call here is matched by
        // exactly one unregister.
        this.registerReceiver(GcmUtils.badgeReceiver
                , new IntentFilter(getResources().getString(R.string.alerts_badge_broadcast)));
        if (this.loggedIn) {
            PusherUtils.reconnect(this);
            if (this.loginInProgress) {
                // A badge count saved as text is applied once and then removed from preferences.
                // Text that does not parse only logs, but it is still removed.
                String badgeCount = sharedPreferences.getString(this.getString(R.string.badge_count), null);
                if (badgeCount != null) {
                    try {
                        this.setBadgeCount(Integer.parseInt(badgeCount));
                    }
                    catch (Exception exception) {
                        DebugLog.logWarning(this.logTag, "getting badge count broke");
                    }
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.remove(this.getString(R.string.badge_count));
                    editor.commit();
                }
            }
        }
        NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted once the screen is in the foreground.
        notificationManager.cancelAll();
        UiUtils.hideKeyboard(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes nothing into outState; onCreate ignores saved state anyway by passing null to
        // super.onCreate.
        DebugLog.logInfo(this.logTag, "onSaveInstanceState");
    }

    @Override
    public void onStart()  {
        // Connects location, resyncs the toolbar mode with the current pager item, writes the
        // active flag that onStop resets, and cancels the notification posted with id 1.
        super.onStart();
        this.googleApiClient.connect();
        this.tabsToolbar.setMode(this.tabsViewPager.getCurrentItem());
        SharedPreferences.Editor editor = this.getSharedPreferences(this.getString(R.string.session_preferences), Context.MODE_PRIVATE).edit();
        editor.putBoolean(this.getString(R.string.active), true);
        editor.commit();
        NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
    }

    @Override
    public void onStop()  {
        // Reverses onStart: the location client disconnects and the active flag is stored as
        // false.
        super.onStop();
        this.googleApiClient.disconnect();
        DebugLog.logInfo("SelvebexMainActivity", "onStop");
        SharedPreferences.Editor editor = this.getSharedPreferences(this.getString(R.string.session_preferences), Context.MODE_PRIVATE).edit();
        editor.putBoolean(this.getString(R.string.active), false);
        editor.commit();
    }

    /**
     * Fixes are delivered to onLocationChanged with the settings from createLocationRequest; the
     * client must be connected, which is why only onConnected and onResume after its isConnected
     * check call this.
     */
    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(this.googleApiClient, this.locationRequest, this);
        DebugLog.logInfo(this.logTag, "Location update started ");
    }

    /**
     * Updates come every 10 s and never faster than every 5 s.
     */
    protected void createLocationRequest() {
        this.locationRequest = new LocationRequest();
        this.locationRequest.setInterval(10000L);
        this.locationRequest.setFastestInterval(5000L);
        this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Must run before any onActivityResult, since that method uses callbackManager; onCreate calls
     * it early. A successful invite reports to the server with an empty id list, errors show the
     * exception text, and a cancel does nothing.
     */
    public void initFacebookShare() {
        this.callbackManager = CallbackManager.Factory.create();
        this.shareButton = new com.facebook.share.widget.AppInviteDialog(this);
        this.shareButton.registerCallback(this.callbackManager, new FacebookCallback<com.facebook.share.widget.AppInviteDialog.Result>(){

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException facebookException) {
                UiUtils.showToast(facebookException.toString(), SelvebexMainActivity.this.getApplicationContext());
            }

            @Override
            public void onSuccess(com.facebook.share.widget.AppInviteDialog.Result result) {
                SelvebexMainActivity.this.sendFacebookInvites(new ArrayList<String>());
            }
        });
    }

    /**
     * Status 401 logs out. On 200, each of the five preferences is copied, and a JSON null becomes
     * a Java null. Any other status falls back to "any" for sex and year and null for the rest.
     */
    public void fetchSearchPreferences() {
        SelvebexServerCalls.getSearchPreferences(this.authToken, this.userId, new JsonCallback() {

            @Override
            public void onResponse(JSONObject json, int statusCode, String ... headers) {
                if (statusCode == 401) {
                    UiUtils.showToast("Session expired. Please login again.", SelvebexMainActivity.this);
                    SelvebexMainActivity.this.logout();
                    return;
                }
                if (statusCode == 200) {
                    try {
                        DebugLog.logInfo("SelvebexMainActivity", json.toString());
                        // If "search_preferences" is missing, the catch leaves all five fields
                        // unchanged; a later failure keeps the fields already copied.
                        JSONObject preferences = json.getJSONObject("search_preferences");
                        if (preferences.isNull("sexual_preference")) {
                            SelvebexMainActivity.this.sexualPreference = null;
                        } else {
                            SelvebexMainActivity.this.sexualPreference = preferences.getString("sexual_preference");
                        }
                        if (preferences.isNull("year_preference")) {
                            SelvebexMainActivity.this.yearPreference = null;
                        } else {
                            SelvebexMainActivity.this.yearPreference = preferences.getString("year_preference");
                        }
                        if (preferences.isNull("radius")) {
                            SelvebexMainActivity.this.searchRadius = null;
                        } else {
                            SelvebexMainActivity.this.searchRadius = preferences.getString("radius");
                        }
                        if (preferences.isNull("tag_category")) {
                            SelvebexMainActivity.this.tagCategory = null;
                        } else {
                            SelvebexMainActivity.this.tagCategory = preferences.getString("tag_category");
                        }
                        if (preferences.isNull("tag_name")) {
                            SelvebexMainActivity.this.tagName = null;
                            return;
                        }
                        SelvebexMainActivity.this.tagName = preferences.getString("tag_name");
                        return;
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                        return;
                    }
                } else {
                    SelvebexMainActivity.this.sexualPreference = "any";
                    SelvebexMainActivity.this.yearPreference = "any";
                    SelvebexMainActivity.this.searchRadius = null;
                    SelvebexMainActivity.this.tagCategory = null;
                    SelvebexMainActivity.this.tagName = null;
                    return;
                }
            }
        });
    }

    public String getAuthToken() {
        return this.authToken;
    }

    public void hideSplash() {
        if (this.loadingSplashView != null) {
            this.loadingSplashView.setVisibility(View.GONE);
            return;
        }
    }

    public boolean isLoggedIn() {
        return this.loggedIn;
    }

    /**
     * clearSession and restartActivity run before the server logout. The call still works because
     * the userId and authToken fields are not cleared, and its response is ignored.
     */
    public void logout() {
        DebugLog.logInfo("SelvebexMainActivity", "Logging out.");
        this.clearSession();
        this.restartActivity();
        SelvebexServerCalls.logout(this.authToken, this.userId, new JsonCallback() {

            @Override
            public void onResponse(JSONObject json, int statusCode, String ... headers) {
            }
        });
    }

    /**
     * Does anything only while the ChitChat screen is open. It sets the state to 0, clears the
     * messaging tab, closes the screen and offers a next conversation.
     */
    public void showChitChatEnded() {
        if (FragmentManagerHelper.chitChatFragment != null) {
            this.pendingChitChatState = 0;
            this.tabsViewPager.clearMessagingTab();
            FragmentManagerHelper.hideChitChat(this);
            AlertDialog.Builder builder = UiUtils.createDialogBuilder(this);
            builder.setMessage("Your ChitChat has ended.").setPositiveButton("Next Conversation", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Without a network only a toast appears and the state stays 0. Otherwise the
                    // state becomes 1 and a new chat is requested, and the response is only
                    // logged.
                    if (!NetworkUtils.isNetworkAvailable(SelvebexMainActivity.this)) {
                        Toast.makeText(SelvebexMainActivity.this, "No Internet Connection.", Toast.LENGTH_SHORT).show();
                    } else {
                        SelvebexMainActivity.this.pendingChitChatState = 1;
                        SelvebexMainActivity.this.tabsViewPager.clearMessagingTab();
                        SelvebexServerCalls.startChitChat(SelvebexMainActivity.this.authToken, SelvebexMainActivity.this.userId, new JsonCallback() {

                            @Override
                            public void onResponse(JSONObject json, int statusCode, String ... headers) {
                                if (json != null) {
                                    DebugLog.logInfo("SelvebexMainActivity", "startChitChat: " + json.toString());
                                }
                            }
                        });
                    }
                }
            }).setNegativeButton("Close", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                }
            });
            builder.create().show();
            return;
        }

    }

    public String getSessionUserId() {
        return this.userId;
    }

}
