/*
 * Shows one user's profile card: name with an abbreviated surname and class year, school (with an
 * inline location icon in summer mode), a flame marker, photo, tag icons, reveal message, and
 * three connection buttons for friends, date and hookup. A SelvebexUser is attached through the
 * three-argument constructor or setUser, which registers an update listener and calls bindUser to
 * fill every view; later updates from that user re-run onItemSelected(-1) so the button images
 * follow the user's counts. Button taps either open reveal cards held by the activity or call
 * sendConnectRequest, which disables the button, posts a toggle to the server, refreshes the
 * user's counts from the reply and re-enables the button. Each button's tag holds the drawable id
 * it was last given, and the click handlers read that tag to choose the next action. Horizontal
 * drags past the touch slop are taken over by onInterceptTouchEvent.
 */
package net.selvebex.selvebex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.HashMap;

import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.framework.SelvebexUser;
import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.ui.UiCallback;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONObject;

public class UserCardView
extends FrameLayout
implements net.selvebex.selvebex.ui.UiCallback {
    /**
     * Tag for the debug log lines written while handling toggle responses.
     */
    private final String logTag = "UserCardView";
    private SelvebexMainActivity activity;
    /**
     * Created lazily on the first bind that misses the cache and reused on later rebinds, so a
     * cache hit can clear a Glide load still pending on the same target.
     */
    private BitmapImageViewTarget glideTarget;
    /**
     * Loaded once and kept across rebinds, so swapping users does not reload the typeface.
     */
    private Typeface cardTypeface;
    public ImageButton friendsButton;
    public ImageButton dateButton;
    public ImageButton hookupButton;
    /**
     * Raw screen coordinates of the last down event, or of the last move that was intercepted;
     * read through getLastEventX and getLastEventY.
     */
    private int lastEventX;
    private int lastEventY;
    private View borderView;
    private android.view.ViewConfiguration viewConfig;
    /**
     * Scaled distance in pixels that a horizontal move must exceed before this card intercepts the
     * gesture.
     */
    private int touchSlop;
    private View imageAndInfoView;
    private TextView nameView;
    private TextView schoolView;
    private ImageView flameView;
    private View progressSpinner;
    private ImageView userImageView;
    /**
     * Id of the logged-in session user, copied from the activity in bindUser and passed with every
     * toggle and reveal-card call, together with authToken.
     */
    private String userId;
    private String authToken;
    private TextView revealMessageView;
    LinearLayout tagsInfo;
    ImageView majorIcon;
    ImageView greekIcon;
    ImageView sportsIcon;
    ImageView interestsIcon;
    LinearLayout numComplimentsLayout;
    TextView numCompliments;

    private SelvebexUser user;
    /**
     * Map from image URL to an already loaded bitmap, supplied by setImageCache; null means every
     * bind loads through Glide.
     */
    private HashMap<String,Bitmap> imageCache;

    /**
     * Any update pushed by the bound user redraws all three buttons from that user's current
     * counts.
     */
    private SelvebexUser.UserUpdateListener userListener = new net.selvebex.selvebex.framework.SelvebexUser.UserUpdateListener() {
        @Override
        public void onUserUpdated(SelvebexUser user) {
            onItemSelected(-1);
        }
    };

    /**
     * Framework constructors only inflate the layout; no user is bound, so activity, the buttons
     * and borderView stay null until setUser runs.
     */
    public UserCardView(Context context) {
        super(context);
        viewConfig = android.view.ViewConfiguration.get(getContext());
        touchSlop = viewConfig.getScaledTouchSlop();
        inflateLayout(context);
    }

    public UserCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewConfig = android.view.ViewConfiguration.get(getContext());
        touchSlop = viewConfig.getScaledTouchSlop();

        inflateLayout(context);
    }

    /**
     * Binds immediately; the context must be a SelvebexMainActivity because bindUser casts
     * getContext() to it.
     */
    public UserCardView(Context context, SelvebexUser user) {
        super(context);
        viewConfig = android.view.ViewConfiguration.get(getContext());
        touchSlop = viewConfig.getScaledTouchSlop();
        inflateLayout(context);

        this.user = user;
        user.setUserUpdateListener(userListener);
        bindUser();
    }

    /**
     * Looks up every child view and fills it from the current user; the context cast fails for any
     * other activity type, and user must be non-null because its getters are called before any
     * null check.
     */
    private void bindUser() {
        SelvebexMainActivity activity = (SelvebexMainActivity) getContext();
        this.activity = activity;
        String authToken = activity.getAuthToken();
        this.authToken = authToken;
        String userId = activity.getSessionUserId();
        this.userId = userId;
        boolean imageInCache = false;

        if(cardTypeface == null) {
            cardTypeface = net.selvebex.selvebex.ui.UiUtils.getLightTypeface(activity.getApplicationContext());
        }

        nameView = (TextView) findViewById(R.id.card_name_info);
        nameView.setTransformationMethod(null);
        String year = user.getYear();
        String lastName = user.getLastName();

        // The surname is cut to its initial and a dot, so "Smith" becomes "S."; an empty surname
        // stays empty.
        if(lastName.length() > 0) {
            lastName = lastName.charAt(0) + ".";
        }

        nameView.setTypeface(cardTypeface, Typeface.BOLD);
        if(!net.selvebex.selvebex.ui.UiUtils.isValidString(year)) {
            nameView.setText(user.getFullName());
        } else {
            // Only four- or two-character years produce a suffix: "2019" and "19" both give "
            // '19", so Jane Smith shows as "Jane S. '19"; any other length shows no year.
            String gradYearTemp = "";

            if ( year.length() == 4 ) {
                gradYearTemp = " '" + year.substring(2);
            } else if (year.length() == 2) {
                gradYearTemp = " '" + year;
            }

            nameView.setText(user.getFirstName() + " " +lastName + gradYearTemp);
        }

        schoolView = (TextView) findViewById(R.id.card_school_info);
        schoolView.setTransformationMethod(null);
        schoolView.setTypeface(cardTypeface, Typeface.BOLD);

        // The seven placeholder characters start three characters after the school name, so the
        // span from school length + 3 to + 10 covers exactly them; the icon's bounds come from
        // those characters' text bounds, with height set to width * 0.8 / 1.3, e.g. a 26 px wide
        // run gives a 16 px tall icon.
        if (activity.summerMode && UiUtils.isValidString(user.getSummerLocationShortName())) {
            // the "IIIIIII" placeholder characters are covered by the location icon span
            String summerIconTemp = user.getSchool() + "   IIIIIII" + user.getSummerLocationShortName();
            SpannableString ss = new SpannableString(summerIconTemp);
            Drawable d = getResources().getDrawable(R.drawable.summer_location_icon_white);
            Rect r = new Rect();
            schoolView.getPaint().getTextBounds(summerIconTemp, user.getSchool().length() + 3, user.getSchool().length() + 10, r);
            d.setBounds(r.left, r.top, r.right, (int)(r.width() * 0.8 / 1.3) + r.top);
            ss.setSpan(new ImageSpan(d,DynamicDrawableSpan.ALIGN_BASELINE),
                    user.getSchool().length() + 3, user.getSchool().length() + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            schoolView.setText(ss);
        } else {
            schoolView.setText(user.getSchool());
        }

        flameView = (ImageView) findViewById(R.id.flame);
        if(user.isHot()) {
            flameView.setVisibility(VISIBLE);
        } else {
            flameView.setVisibility(GONE);
        }

        progressSpinner = findViewById(R.id.user_progress_spinner);
        // Hidden at first; it is handed to the image loader below, and the Glide target hides it
        // again once the bitmap is ready.
        progressSpinner.setVisibility(View.GONE);

        userImageView = (ImageView) findViewById(R.id.user_image);
        // Cleared so the previous user's photo does not stay visible on a reused card while the
        // new one loads.
        userImageView.setImageDrawable(null);

        net.selvebex.selvebex.auxiliary.DebugLog.logInfo("Cache", "Image Cache is null: " + ((this.imageCache == null) ? true : false));
        // check if we have the image in our cache
        Bitmap image = null;
        if ( this.imageCache != null ) {
            image = this.imageCache.get(user.getImageUrl());
        }
        // A cache hit shows the bitmap directly and skips the network load below.
        if(image != null) {
            // Clearing the reused target cancels an earlier load so it cannot later replace the
            // cached bitmap with another user's photo.
            if(glideTarget != null) {
                Glide.clear(glideTarget);
            }
            userImageView.setImageBitmap(image);
            imageInCache = true;
        } else {
            if(glideTarget == null) {
                // Hides the spinner when the bitmap arrives, then plays the supplied animation or,
                // if there is none or it declines, sets the bitmap directly.
                glideTarget = new BitmapImageViewTarget(userImageView) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        progressSpinner.setVisibility(View.GONE);
                        if (glideAnimation == null || !glideAnimation.animate(resource, this)) {
                            this.setResource(resource);
                        }
                    }
                };
            }
        }
        if(!imageInCache && user != null) {
            net.selvebex.selvebex.ui.UiUtils.loadImageUrlIntoWithView(activity, glideTarget, user.getImageUrl(), progressSpinner);
        }

        imageAndInfoView = findViewById(R.id.image_and_info);
        // Tapping the photo area hands the user and the currently shown drawable to the activity's
        // tab pager, so a loaded photo is reused instead of fetched again.
        imageAndInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(user != null) {
                    Drawable image = userImageView.getDrawable();
                    activity.tabsViewPager.updateConnectAvatar(user, image);
                }
                net.selvebex.selvebex.auxiliary.DebugLog.logInfo("UserCardView", "attempted connect card flip");
            }
        });

        friendsButton = (ImageButton) findViewById(R.id.friends_button);
        hookupButton = (ImageButton) findViewById(R.id.hookup_button);

        // Only visibility changes; the hookup listeners are still attached below.
        if ( activity.hideHookups ) {
            hookupButton.setVisibility(GONE);
        }

        dateButton = (ImageButton) findViewById(R.id.date_button);

        if(user != null) {
            // Runs before the listeners are attached, giving every button an image and a
            // drawable-id tag that the click handlers cast and compare.
            onItemSelected(-1);
            setupButtonListeners();
        }

        setupRevealMessage();

        borderView = findViewById(R.id.border);

        tagsInfo = (LinearLayout) findViewById(R.id.tags_info);
        majorIcon = (ImageView) findViewById(R.id.major_icon);
        greekIcon = (ImageView) findViewById(R.id.greek_icon);
        sportsIcon = (ImageView) findViewById(R.id.sports_icon);
        interestsIcon = (ImageView) findViewById(R.id.interests_icon);

        // Each tag icon is shown only when the matching list on the user is non-empty.
        if ( user != null ) {
            if (user.getMajors().isEmpty()) {
                majorIcon.setVisibility(GONE);
            } else {
                majorIcon.setVisibility(VISIBLE);
            }

            if (user.getGreekLife().isEmpty()) {
                greekIcon.setVisibility(GONE);
            } else {
                greekIcon.setVisibility(VISIBLE);
            }

            if (user.getOrganizations().isEmpty()) {
                sportsIcon.setVisibility(GONE);
            } else {
                sportsIcon.setVisibility(VISIBLE);
            }

            if (user.getInterests().isEmpty()) {
                interestsIcon.setVisibility(GONE);
            } else {
                interestsIcon.setVisibility(VISIBLE);
            }
        } else {
            majorIcon.setVisibility(GONE);
            greekIcon.setVisibility(GONE);
            sportsIcon.setVisibility(GONE);
            interestsIcon.setVisibility(GONE);
        }

        numComplimentsLayout = (LinearLayout) findViewById(R.id.num_compliments_layout);
        numCompliments = (TextView) findViewById(R.id.num_compliments);
        // The compliments row is always hidden by a bind.
        numComplimentsLayout.setVisibility(GONE);
    }

    private void inflateLayout(Context context) {
        inflate(context, R.layout.user_card, this);
    }

    /**
     * All three buttons share one pattern with type codes friends 0, date 1, hookup 2, checked in
     * this order on click: own card gives a toast, no network gives a toast, an unselected state
     * with no reveal from the other side sends a request, a reveal-button state with a reveal from
     * the other side opens the received-reveal card, and anything else withdraws. Example: friends
     * count 1, tag friends_pending, other side not revealed falls to the last branch, shows the
     * unselected image and sends a toggle.
     */
    private void setupButtonListeners() {
        friendsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( user.getId() == activity.user.getId() ) {
                    net.selvebex.selvebex.ui.UiUtils.showToast("You cannot connect with yourself.", activity);
                } else if(!NetworkUtils.isNetworkAvailable(activity)) {
                    net.selvebex.selvebex.ui.UiUtils.showToast("No Internet Connection.", activity);
                } else if ( (user.getFriendsCount() == 0 || (Integer)friendsButton.getTag() == R.drawable.friends_unselected)
                        && user.getOtherRevealedFriends() == 0 ) {
                    // The pending image and tag are set before the request so the tap shows at
                    // once; a 400 reply redraws the button from the unchanged counts.
                    friendsButton.setImageResource(R.drawable.friends_pending);
                    friendsButton.setTag(R.drawable.friends_pending);
                    sendConnectRequest(0);
                } else if ( (user.getFriendsCount() == 0 || (Integer)friendsButton.getTag() == R.drawable.friend_reveal_button)
                        && user.getOtherRevealedFriends() == 1 ) {
                    activity.receivedRevealCard.show(user, userId, authToken, 0, UserCardView.this);
                } else {
                    // Withdrawal also updates the image up front; the server reply then decides
                    // the final state through onItemSelected.
                    friendsButton.setImageResource(R.drawable.friends_unselected);
                    friendsButton.setTag(R.drawable.friends_unselected);
                    sendConnectRequest(0);
                }
            }
        });
        // Long press opens the reveal card unless this is the user's own card, a reveal was
        // already sent, or the connection is already mutual (count 2); returning true stops a
        // click from also firing.
        friendsButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if ( user.getId() == activity.user.getId() ) {
                    net.selvebex.selvebex.ui.UiUtils.showToast("You cannot connect with yourself.", activity);
                } else if ( user.getRevealedFriends() == 1 ) {
                    net.selvebex.selvebex.ui.UiUtils.showToast("You already sent a reveal.", activity);
                } else if ( user.getFriendsCount() != 2 ) {
                    activity.revealCard.show(user, userId, authToken, 0, UserCardView.this);
                }

                return true;
            }
        });

        // Same decision order as the friends button, using hookup counts and type code 2.
        hookupButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( user.getId() == activity.user.getId() ) {
                    net.selvebex.selvebex.ui.UiUtils.showToast("You cannot connect with yourself.", activity);
                } else if(!NetworkUtils.isNetworkAvailable(activity)) {
                    net.selvebex.selvebex.ui.UiUtils.showToast("No Internet Connection.", activity);
                } else if ( (user.getHookupCount() == 0 || (Integer)hookupButton.getTag() == R.drawable.hookup_unselected)
                        && user.getOtherRevealedHookups() == 0 ) {
                    hookupButton.setImageResource(R.drawable.hookup_pending);
                    hookupButton.setTag(R.drawable.hookup_pending);
                    sendConnectRequest(2);
                } else if ( (user.getHookupCount() == 0 || (Integer)hookupButton.getTag() == R.drawable.hookup_reveal_button)
                        && user.getOtherRevealedHookups() == 1 ) {
                    activity.receivedRevealCard.show(user, userId, authToken, 2, UserCardView.this);
                } else {
                    hookupButton.setImageResource(R.drawable.hookup_unselected);
                    hookupButton.setTag(R.drawable.hookup_unselected);
                    sendConnectRequest(2);
                }
            }
        });
        // Same rules as the friends long press, using hookup reveals and type code 2.
        hookupButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if ( user.getId() == activity.user.getId() ) {
                    net.selvebex.selvebex.ui.UiUtils.showToast("You cannot connect with yourself.", activity);
                } else if ( user.getRevealedHookups() == 1 ) {
                    net.selvebex.selvebex.ui.UiUtils.showToast("You already sent a reveal.", activity);
                } else if ( user.getHookupCount() != 2 ) {
                    activity.revealCard.show(user, userId, authToken, 2, UserCardView.this);
                }
                return true;
            }
        });

        // Same decision order as the friends button, using date counts and type code 1.
        dateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( user.getId() == activity.user.getId() ) {
                    net.selvebex.selvebex.ui.UiUtils.showToast("You cannot connect with yourself.", activity);
                } else if(!NetworkUtils.isNetworkAvailable(activity)) {
                    net.selvebex.selvebex.ui.UiUtils.showToast("No Internet Connection.", activity);
                } else if ( (user.getDateCount() == 0 || (Integer)dateButton.getTag() == R.drawable.date_unselected)
                        && user.getOtherRevealedDates() == 0 ) {
                    dateButton.setImageResource(R.drawable.date_pending);
                    dateButton.setTag(R.drawable.date_pending);
                    sendConnectRequest(1);
                } else if ( (user.getDateCount() == 0 || (Integer)dateButton.getTag() == R.drawable.date_reveal_button)
                        && user.getOtherRevealedDates() == 1 ) {
                    activity.receivedRevealCard.show(user, userId, authToken, 1, UserCardView.this);
                } else {
                    dateButton.setImageResource(R.drawable.date_unselected);
                    dateButton.setTag(R.drawable.date_unselected);
                    sendConnectRequest(1);
                }
            }
        });
        // Same rules as the friends long press, using date reveals and type code 1.
        dateButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if ( user.getId() == activity.user.getId() ) {
                    net.selvebex.selvebex.ui.UiUtils.showToast("You cannot connect with yourself.", activity);
                } else if ( user.getRevealedDates() == 1 ) {
                    net.selvebex.selvebex.ui.UiUtils.showToast("You already sent a reveal.", activity);
                } else if ( user.getDateCount() != 2 ) {
                    activity.revealCard.show(user, userId, authToken, 1, UserCardView.this);
                }
                return true;
            }
        });
    }

    // typeSelected: 0 friends, 1 date, 2 hookup, -1 all
    @Override
    public void onItemSelected(int typeSelected) {
        if(typeSelected == 0 || typeSelected == -1) {
            switch(user.getFriendsCount()) {
                case(0):
                    friendsButton.setImageResource(R.drawable.friends_unselected);
                    friendsButton.setTag(R.drawable.friends_unselected);
                    break;
                case(1):
                    if (user.getRevealedFriends() == 1) {
                        friendsButton.setImageResource(R.drawable.revealed_friend);
                        friendsButton.setTag(R.drawable.revealed_friend);
                    } else {
                        friendsButton.setImageResource(R.drawable.friends_pending);
                        friendsButton.setTag(R.drawable.friends_pending);
                    }
                    break;
                case(2):
                    friendsButton.setImageResource(R.drawable.friends_mutual);
                    friendsButton.setTag(R.drawable.friends_mutual);
                    break;
            }
        }

        if(typeSelected == 2 || typeSelected == -1) {
            switch(user.getHookupCount()) {
                case(0):
                    hookupButton.setImageResource(R.drawable.hookup_unselected);
                    hookupButton.setTag(R.drawable.hookup_unselected);
                    break;
                case(1):
                    if (user.getRevealedHookups() == 1) {
                        hookupButton.setImageResource(R.drawable.revealed_hookup);
                        hookupButton.setTag(R.drawable.revealed_hookup);
                    } else {
                        hookupButton.setImageResource(R.drawable.hookup_pending);
                        hookupButton.setTag(R.drawable.hookup_pending);
                    }
                    break;
                case(2):
                    hookupButton.setImageResource(R.drawable.hookup_mutual);
                    hookupButton.setTag(R.drawable.hookup_mutual);
                    // On a mutual hookup both reveal flags on the user are reset to 0; the friends
                    // branch does not do this.
                    user.revealedHookups = 0;
                    user.otherRevealedHookups = 0;
                    break;
            }
        }

        if(typeSelected == 1 || typeSelected == -1) {
            switch(user.getDateCount()) {
                case(0):
                    dateButton.setImageResource(R.drawable.date_unselected);
                    dateButton.setTag(R.drawable.date_unselected);
                    break;
                case(1):
                    if (user.getRevealedDates() == 1) {
                        dateButton.setImageResource(R.drawable.revealed_date);
                        dateButton.setTag(R.drawable.revealed_date);
                    } else {
                        dateButton.setImageResource(R.drawable.date_pending);
                        dateButton.setTag(R.drawable.date_pending);
                    }
                    break;
                case(2):
                    dateButton.setImageResource(R.drawable.date_mutual);
                    dateButton.setTag(R.drawable.date_mutual);
                    // Same reset for a mutual date.
                    user.revealedDates = 0;
                    user.otherRevealedDates = 0;
                    break;
            }
        }
    }

    @Override
    public void onItemToggled(int typeSelected, boolean turnOn) {
        switch(typeSelected) {
            case(0):
                friendsButton.setEnabled(turnOn);
                break;
            case(1):
                dateButton.setEnabled(turnOn);
                break;
            case(2):
                hookupButton.setEnabled(turnOn);
                break;
        }
    }

    /**
     * Checks the network itself because it is public and may be called without the click handler's
     * check. The button stays disabled from here until the response arrives, blocking repeated
     * taps.
     */
    public void sendConnectRequest(int requestType) {
        if(!NetworkUtils.isNetworkAvailable(activity)) {
            net.selvebex.selvebex.ui.UiUtils.showToast("No Internet Connection.", activity);
            return;
        }
        onItemToggled(requestType, false);
        // Captured so the response updates the user that was tapped, even if setUser binds another
        // user to this card before the reply comes back.
        final SelvebexUser targetUser = user;
        String toggleType = "friends";

        // Maps type codes to the server's toggle names; an unknown code keeps the "friends"
        // default.
        switch(requestType) {
            case(0):
                toggleType = "friends";
                break;
            case(1):
                toggleType = "date";
                break;
            case(2):
                toggleType = "hookup";
                break;
        }

        final String finalToggleType = toggleType;
        SelvebexServerCalls.toggleSelvebex(authToken, userId, user.getId(), finalToggleType, new JsonCallback() {
            @Override
            public void onResponse(JSONObject json, int statusCode, String... args) {
                // A 401 ends the session: toast, then the activity logs out.
                if (statusCode == 401) {
                    net.selvebex.selvebex.ui.UiUtils.showToast("Session expired. Please login again.", UserCardView.this.activity);
                    activity.logout();
                } else if(statusCode == 400){
                    String alertMessage, errorCode;
                    try {
                        alertMessage = json.getString("message");
                        errorCode = "";
                        if ( json.has("error_code") ) {
                            errorCode = json.getString("error_code");
                        }
                        if ( errorCode.equals("CLICK_LIMIT_REACHED") ) {
                            AlertDialog.Builder dialog = net.selvebex.selvebex.ui.UiUtils.createDialogBuilder(activity);
                            dialog.setMessage(alertMessage).setCancelable(false)
                                    .setPositiveButton("Invite", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            FragmentManagerHelper.showSelectContactsDefault(activity);
                                        }
                                    })
                                    .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            net.selvebex.selvebex.ui.UiUtils.showStyledDialog(dialog);
                        } if ( errorCode.equals("UNCLICK_LIMIT_REACHED") ) {
                            AlertDialog.Builder dialog = net.selvebex.selvebex.ui.UiUtils.createDialogBuilder(activity);
                            dialog.setMessage(alertMessage).setCancelable(false)
                                    .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                            net.selvebex.selvebex.ui.UiUtils.showStyledDialog(dialog);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Redraws the buttons from the user's unchanged counts, replacing the pending
                    // or unselected image set when the button was tapped.
                    onItemSelected(-1);
                } else if (statusCode == 200) {
                    try {
                        DebugLog.logInfo(logTag, json.toString());
                        boolean isMutualFriends;
                        boolean isMutualHookup;
                        boolean isMutualDate;
                        if ( targetUser.getFriendsCount() == 2 )
                            isMutualFriends = true;
                        else
                            isMutualFriends = false;
                        if ( targetUser.getHookupCount() == 2 )
                            isMutualHookup = true;
                        else
                            isMutualHookup = false;
                        if ( targetUser.getDateCount() == 2 )
                            isMutualDate = true;
                        else
                            isMutualDate = false;
                        // The three reply objects replace the user's connection counts, the other
                        // side's reveal flags and this user's reveal flags.
                        targetUser.updateSummaryCounts(json.getJSONObject("friendsies"));
                        targetUser.updateOtherRevealedCounts(json.getJSONObject("other_has_revealed"));
                        targetUser.updateYouRevealedCounts(json.getJSONObject("you_have_revealed"));
                        // At most one mutual screen is shown per reply, checked in order friends,
                        // hookup, date; e.g. a hookup count going from 1 to 2 opens it with type
                        // 2.
                        if ( !isMutualFriends && targetUser.getFriendsCount() == 2 )
                            FragmentManagerHelper.showMutualForUser(activity, targetUser, 0);
                        else if ( !isMutualHookup && targetUser.getHookupCount() == 2 )
                            FragmentManagerHelper.showMutualForUser(activity, targetUser, 2);
                        else if ( !isMutualDate && targetUser.getDateCount() == 2 )
                            FragmentManagerHelper.showMutualForUser(activity, targetUser, 1);
                        onItemSelected(-1);
                    } catch (Exception e) {
                        // If parsing fails the buttons are not redrawn, and they keep whatever
                        // image was set when tapped.
                        DebugLog.logWarning(logTag, "json error on toggling selvebex");
                    }
                }
                // Re-enables the button after every response whatever its status; statuses other
                // than 200 and 400 do not redraw the images.
                onItemToggled(requestType, true);
            }
        });
    }

    public int getLastEventX() {
        return lastEventX;
    }

    public int getLastEventY() {
        return lastEventY;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                DebugLog.logInfo("UserCardView", "cancel or up event");
                break;
            case MotionEvent.ACTION_DOWN:
                lastEventX = (int) ev.getRawX();
                lastEventY = (int) ev.getRawY();
                DebugLog.logInfo("UserCardView", "down event");
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = (int) (ev.getRawX() - lastEventX);
                int deltaY = (int) (ev.getRawY() - lastEventY);
                if (Math.abs(deltaX) > touchSlop) {
                    lastEventX = (int) ev.getRawX();
                    lastEventY = (int) ev.getRawY();
                    return true;
                }
        }

        return false;
    }

    /**
     * Shows the teal border when true and the white one otherwise, using the themed drawable
     * lookup on API 21 and above. borderView and activity are set in bindUser, so this needs a
     * bound user first.
     */
    public void setHintBatch(boolean isHint) {
        if (isHint) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                borderView.setBackground(activity.getResources().getDrawable(R.drawable.teal_border, activity.getTheme()));
            } else
                borderView.setBackground(activity.getResources().getDrawable(R.drawable.teal_border));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                borderView.setBackground(activity.getResources().getDrawable(R.drawable.white_border, activity.getTheme()));
            } else
                borderView.setBackground(activity.getResources().getDrawable(R.drawable.white_border));
        }
    }

    /**
     * Only stored; it is read on the next bindUser, so it must be set before setUser for that bind
     * to use it.
     */
    public void setImageCache(HashMap<String,Bitmap> imageCache) {
        this.imageCache = imageCache;
    }

    /**
     * Detaches the listener from the previous user so its updates no longer redraw this card, then
     * attaches to the new one and rebinds every view; user must be non-null.
     */
    public void setUser(SelvebexUser user) {
        if ( this.user != null ) {
            this.user.setUserUpdateListener(null);
        }
        this.user = user;
        this.user.setUserUpdateListener(userListener);
        bindUser();
    }

    /**
     * Hides the text view when the reveal message is an empty string and otherwise shows it; the
     * message must be non-null because equals is called on it.
     */
    public void setupRevealMessage() {
        revealMessageView = (TextView) findViewById(R.id.reveal_message_text_view);
        revealMessageView.setTransformationMethod(null);
        if (user.getRevealMessage().equals("")) {
            revealMessageView.setVisibility(View.GONE);
        } else {
            revealMessageView.setText(user.getRevealMessage());
            revealMessageView.setVisibility(View.VISIBLE);
        }
    }
}
