/*
 * Shows the detail screen for one other user: a photo pager, name, school, tag sections, a
 * compliments list, and three connect buttons (friends, date, hookup) whose icons follow per-type
 * counts on the SelvebexUser. The user arrives as a parcelable argument from newInstance and is
 * read back in onCreate. onCreateView builds the header view, sets the initial icons through
 * onItemSelected(-1), and only then attaches the click listeners, which read the icon tags. A tap
 * sets an optimistic icon and calls sendToggleRequest, whose server callback updates the user's
 * counts and calls onItemSelected again. The reveal cards are handed this fragment as their
 * UiCallback, and two nested classes page the user's images with one fragment per URL.
 */
package net.selvebex.selvebex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.framework.SelvebexUser;
import net.selvebex.selvebex.framework.Murmur;
import com.viewpagerindicator.CirclePageIndicator;
import net.selvebex.selvebex.ui.TagLayout;
import net.selvebex.selvebex.ui.UiCallback;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONObject;

/**
 * Connect types use one code throughout: 0 friends, 1 date, 2 hookup, as in onItemToggled and
 * sendToggleRequest. In onItemSelected, -1 means all three. A per-type count of 0 shows the
 * unselected icon, 1 the pending or revealed icon, and 2 the mutual icon. Each button's tag holds
 * the drawable id it currently shows, so click handlers can read the visible state back.
 */
public class ConnectUserFragment extends Fragment implements UiCallback {

    /**
     * Tag passed to DebugLog for timing and JSON warnings.
     */
    private final String logTag = "ConnectUserFragment";

    /**
     * The displayed user, read from the arguments in onCreate. Button handlers and the toggle
     * callback both read and change its counts.
     */
    private SelvebexUser user;
    /**
     * Set from the activity's session user id, so this is the viewer's id, not the displayed
     * user's. It is sent with toggle, reveal and murmur calls.
     */
    private String userId;
    private String authToken;

    /**
     * Cached once per fragment instance in onCreateView. It holds the light typeface, which is
     * applied with the BOLD style.
     */
    private Typeface boldTypeface;

    private ImageButton backButton;
    private View messageButton;
    private View complimentButton;

    /**
     * Public like hookupButton and dateButton. Each is assigned in onCreateView, and its tag
     * stores the drawable id currently shown.
     */
    public ImageView friendsButton;
    public ImageView hookupButton;
    public ImageView dateButton;

    private SelvebexMainActivity mainActivity;
    private ViewGroup rootView;

    private LinearLayout majorsLayout;
    private TagLayout majorTagLayout;

    private LinearLayout interestsLayout;
    private TagLayout interestsTagLayout;
    private LinearLayout greekLifeLayout;
    private TagLayout greekLifeTagLayout;

    private LinearLayout groupsLayout;
    private TagLayout groupsTagLayout;

    private TextView distanceView;

    private TextView revealMessageView;
    private boolean awaitingResponse = false;

    /**
     * Placeholder for the first image page. It must be set before onCreateView, because the
     * adapter captures the reference when it is built there.
     */
    private Drawable profileDrawable;

    private ImageButton reportButton;


    private final long animationDelay = 250L;

    // Factory method to pass in data
    public static ConnectUserFragment newInstance(SelvebexUser user) {
        // The user travels in the arguments bundle under "user_data", the same key onCreate reads,
        // so the fragment can be recreated from its arguments.
        ConnectUserFragment fragment = new ConnectUserFragment();
        Bundle args = new Bundle();
        args.putParcelable("user_data", user);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs rootView and user set, so it runs late in onCreateView. Each section gets a different
     * category code for addUserTags (1 majors, 0 interests, 2 greek life, 3 groups) and is hidden
     * with GONE when that category yields no tags. Touch is disabled because the tags are only for
     * display here.
     */
    private void setupTagLayouts() {
        majorsLayout = (LinearLayout) rootView.findViewById(R.id.majors);
        majorTagLayout = (TagLayout) rootView.findViewById(R.id.major_tag_layout);
        majorTagLayout.setTouchEnabled(false);
        majorTagLayout.addUserTags(user, 1);
        if (majorTagLayout.getSelvebexTags().isEmpty()) {
            majorsLayout.setVisibility(View.GONE);
        }

        interestsLayout = (LinearLayout) rootView.findViewById(R.id.interests);
        interestsTagLayout = (TagLayout) rootView.findViewById(R.id.interests_tag_layout);
        interestsTagLayout.setTouchEnabled(false);
        interestsTagLayout.addUserTags(user, 0);
        if (interestsTagLayout.getSelvebexTags().isEmpty()) {
            interestsLayout.setVisibility(View.GONE);
        }

        greekLifeLayout = (LinearLayout) rootView.findViewById(R.id.greek_life);
        greekLifeTagLayout = (TagLayout) rootView.findViewById(R.id.greek_life_tag_layout);
        greekLifeTagLayout.setTouchEnabled(false);
        greekLifeTagLayout.addUserTags(user, 2);
        if (greekLifeTagLayout.getSelvebexTags().isEmpty()) {
            greekLifeLayout.setVisibility(View.GONE);
        }

        groupsLayout = (LinearLayout) rootView.findViewById(R.id.groups);
        groupsTagLayout = (TagLayout) rootView.findViewById(R.id.groups_tag_layout);
        groupsTagLayout.setTouchEnabled(false);
        groupsTagLayout.addUserTags(user, 3);
        if (groupsTagLayout.getSelvebexTags().isEmpty()) {
            groupsLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Reads the counts once. It is called only from onCreateView, so the button keeps the
     * visibility it had when the view was built, even after later toggles in this fragment.
     */
    private void updateMessageButton() {
        // Messaging is only available once at least one connection is mutual
        if (user.getFriendsCount() == 2 || user.getHookupCount() == 2 || user.getDateCount() == 2) {
            messageButton.setVisibility(View.VISIBLE);
        } else {
            messageButton.setVisibility(View.GONE);
        }
    }

    private void setupClickListeners() {
        // Taps follow three branches, using the count, the current icon tag and whether the other
        // side revealed. With no reveal from the other side and nothing chosen (count 0 or
        // unselected icon), the icon turns pending. It turns unselected when something is chosen
        // and the icon is not the reveal button, or when the other side's reveal flag is not 1.
        // Otherwise the received-reveal card opens and no request is sent. For example, count 0
        // with otherRevealed 1 fails the first test and the second, so the card opens.
        friendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids are compared with ==, while the compliment button compares string forms
                // against mainActivity.userId.
                if (user.getId() == mainActivity.user.getId()) {
                    UiUtils.showToast("You cannot connect with yourself.", mainActivity);
                }
                else if (!NetworkUtils.isNetworkAvailable(mainActivity)) {
                    UiUtils.showToast("No Internet Connection.", mainActivity);
                } else {
                    // This is reset to false inside sendToggleRequest before the request is
                    // posted.
                    awaitingResponse = true;
                    // When the count is 0, short-circuiting skips the tag cast. Otherwise the tag
                    // must already hold an Integer, which onItemSelected(-1) in onCreateView sets
                    // for counts 0 to 2.
                    if ((user.getFriendsCount() == 0 || ((Integer) friendsButton.getTag()) == R.drawable.friends_unselected) && user.getOtherRevealedFriends() == 0) {
                        // The icon changes before the server answers. sendToggleRequest later
                        // replaces it through onItemSelected(-1) on 200 or 400 responses.
                        friendsButton.setImageResource(R.drawable.friends_pending);
                        friendsButton.setTag(R.drawable.friends_pending);
                    } else if ((user.getFriendsCount() != 0 && (((Integer) friendsButton.getTag()) != R.drawable.friend_reveal_button)) || user.getOtherRevealedFriends() != 1) {
                        friendsButton.setImageResource(R.drawable.friends_unselected);
                        friendsButton.setTag(R.drawable.friends_unselected);
                    } else {
                        // Type 0 is passed with this fragment as the UiCallback. The early return
                        // means no toggle request goes out from this path.
                        mainActivity.receivedRevealCard.show(user, userId, authToken, 0, ConnectUserFragment.this);
                        return;
                    }
                    sendToggleRequest(0);
                }
            }
        });

        // A long press starts a reveal instead of a toggle. It is refused for one's own profile or
        // when a reveal was already sent, and it is skipped silently when the pair is already
        // mutual. Returning true consumes the event, so the normal click does not also fire.
        friendsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (user.getId() == mainActivity.user.getId()) {
                    UiUtils.showToast("You cannot connect with yourself.", mainActivity);
                }
                else if (user.getRevealedFriends() == 1) {
                    UiUtils.showToast("You already sent a reveal.", mainActivity);
                } else if (user.getFriendsCount() != 2) {
                    mainActivity.revealCard.show(user, userId, authToken, 0, ConnectUserFragment.this);
                }
                return true;
            }
        });


        // Same three-branch logic as the friends button, but with hookup counts, tags and
        // drawables and type code 2. The wrapped condition groups the same way as the friends one:
        // (count != 0 && tag != reveal button) || otherRevealed != 1.
        hookupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.getId() == mainActivity.user.getId()) {
                    UiUtils.showToast("You cannot connect with yourself.", mainActivity);
                }
                else if (!NetworkUtils.isNetworkAvailable(mainActivity)) {
                    UiUtils.showToast("No Internet Connection.", mainActivity);
                } else {
                    awaitingResponse = true;
                    if ((user.getHookupCount() == 0 || ((Integer) hookupButton.getTag()) == R.drawable.hookup_unselected) && user.getOtherRevealedHookups() == 0) {
                        hookupButton.setImageResource(R.drawable.hookup_pending);
                        hookupButton.setTag(R.drawable.hookup_pending);
                    } else if ((user.getHookupCount() != 0 && (((Integer) hookupButton.getTag()) != R.drawable.hookup_reveal_button)
                            || user.getOtherRevealedHookups() != 1)) {
                        hookupButton.setImageResource(R.drawable.hookup_unselected);
                        hookupButton.setTag(R.drawable.hookup_unselected);
                    } else {
                        mainActivity.receivedRevealCard.show(user, userId, authToken, 2, ConnectUserFragment.this);
                        return;
                    }

                    sendToggleRequest(2);
                }
            }
        });

        // Same reveal rules as the friends long press, using hookup fields and type 2.
        hookupButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (user.getId() == mainActivity.user.getId()) {
                    UiUtils.showToast("You cannot connect with yourself.", mainActivity);
                }
                else if (user.getRevealedHookups() == 1) {
                    UiUtils.showToast("You already sent a reveal.", mainActivity);
                } else if (user.getHookupCount() != 2) {
                    mainActivity.revealCard.show(user, userId, authToken, 2, ConnectUserFragment.this);
                }
                return true;
            }
        });

        // Same three-branch logic as the friends button, with date fields and type code 1. Date is
        // coded 1 even though its handlers come after hookup's.
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.getId() == mainActivity.user.getId()) {
                    UiUtils.showToast("You cannot connect with yourself.", mainActivity);
                }
                else if (!NetworkUtils.isNetworkAvailable(mainActivity)) {
                    UiUtils.showToast("No Internet Connection.", mainActivity);
                } else {
                    awaitingResponse = true;
                    if ((user.getDateCount() == 0 || ((Integer) dateButton.getTag()) == R.drawable.date_unselected) && user.getOtherRevealedDates() == 0) {
                        dateButton.setImageResource(R.drawable.date_pending);
                        dateButton.setTag(R.drawable.date_pending);
                    } else if ((user.getDateCount() != 0 && (((Integer) dateButton.getTag()) != R.drawable.date_reveal_button))
                            || user.getOtherRevealedDates() != 1) {
                        dateButton.setImageResource(R.drawable.date_unselected);
                        dateButton.setTag(R.drawable.date_unselected);
                    } else {
                        mainActivity.receivedRevealCard.show(user, userId, authToken, 1, ConnectUserFragment.this);
                        return;
                    }

                    sendToggleRequest(1);
                }
            }
        });

        // Same reveal rules as the friends long press, using date fields and type 1.
        dateButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (user.getId() == mainActivity.user.getId()) {
                    UiUtils.showToast("You cannot connect with yourself.", mainActivity);
                }
                else if (user.getRevealedDates() == 1) {
                    UiUtils.showToast("You already sent a reveal.", mainActivity);
                } else if (user.getDateCount() != 2) {
                    mainActivity.revealCard.show(user, userId, authToken, 1, ConnectUserFragment.this);
                }
                return true;
            }
        });

    }

    /**
     * The reveal message is hidden when it equals the empty string and shown otherwise. Clearing
     * the transformation method keeps the text exactly as given, without any transformation from
     * the layout style such as all caps.
     */
    public void setupRevealMessage(){
        revealMessageView = (TextView)rootView.findViewById(R.id.reveal_message_text_view);
        revealMessageView.setTransformationMethod(null);
        if (user.getRevealMessage().equals("")){
            revealMessageView.setVisibility(View.GONE);
        } else {
            revealMessageView.setText(user.getRevealMessage());
            revealMessageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemSelected(int type){
        if (type == 0 || type == -1){
            switch (user.getFriendsCount()) {
                case 0:
                    friendsButton.setImageResource(R.drawable.friends_unselected);
                    friendsButton.setTag(R.drawable.friends_unselected);
                    break;
                case 1:
                    if (user.getRevealedFriends() == 1) {
                        friendsButton.setImageResource(R.drawable.revealed_friend);
                        friendsButton.setTag(R.drawable.revealed_friend);
                    } else {
                        friendsButton.setImageResource(R.drawable.friends_pending);
                        friendsButton.setTag(R.drawable.friends_pending);
                    }
                    break;
                case 2:
                    friendsButton.setImageResource(R.drawable.friends_mutual);
                    friendsButton.setTag(R.drawable.friends_mutual);
                    break;
            }
        }
        if (type == 2 || type == -1) {
            switch (user.getHookupCount()) {
                case 0:
                    hookupButton.setImageResource(R.drawable.hookup_unselected);
                    hookupButton.setTag(R.drawable.hookup_unselected);
                    break;
                case 1:
                    if (user.getRevealedHookups() == 1) {
                        hookupButton.setImageResource(R.drawable.revealed_hookup);
                        hookupButton.setTag(R.drawable.revealed_hookup);
                    } else {
                        hookupButton.setImageResource(R.drawable.hookup_pending);
                        hookupButton.setTag(R.drawable.hookup_pending);
                    }
                    break;
                case 2:
                    hookupButton.setImageResource(R.drawable.hookup_mutual);
                    hookupButton.setTag(R.drawable.hookup_mutual);
                    // Once hookups are mutual, both reveal flags on the user are reset to 0. The
                    // friends case has no such reset.
                    user.revealedHookups = 0;
                    user.otherRevealedHookups = 0;
                    break;
            }
        }
        if (type == 1 || type == -1) {
            switch (user.getDateCount()) {
                case 0:
                    dateButton.setImageResource(R.drawable.date_unselected);
                    dateButton.setTag(R.drawable.date_unselected);
                    break;
                case 1:
                    if (user.getRevealedDates() == 1) {
                        dateButton.setImageResource(R.drawable.revealed_date);
                        dateButton.setTag(R.drawable.revealed_date);
                    } else {
                        dateButton.setImageResource(R.drawable.date_pending);
                        dateButton.setTag(R.drawable.date_pending);
                    }
                    break;
                case 2:
                    dateButton.setImageResource(R.drawable.date_mutual);
                    dateButton.setTag(R.drawable.date_mutual);
                    // Same reset of both reveal flags as the hookup case, applied to dates.
                    user.revealedDates = 0;
                    user.otherRevealedDates = 0;
                    break;
            }
        }
    }

    @Override
    public void onItemToggled(int type, boolean enable){
        switch (type) {
            case 0:
                friendsButton.setEnabled(enable);
                break;
            case 1:
                dateButton.setEnabled(enable);
                break;
            case 2:
                hookupButton.setEnabled(enable);
                break;
        }
    }

    /**
     * Takes effect only if called before onCreateView builds the image adapter.
     */
    public void setProfileDrawable(Drawable drawable) {
        profileDrawable = drawable;
    }

    public SelvebexUser getUser() {
        return user;
    }

    /**
     * Public so other callers can toggle a type directly. It rechecks the network, disables the
     * button, and maps the type to the server string; unknown codes fall back to "friends". In the
     * reply, 401 logs out, and 400 shows a dialog for the two known limit codes and then redraws
     * from the unchanged counts, which undoes the optimistic icon. On 200 it applies the new
     * counts and redraws. Any other status skips the redraw, leaving the click handler's icon in
     * place. The button is re-enabled after every reply.
     */
    public void sendToggleRequest(final int type) {
        if (!NetworkUtils.isNetworkAvailable(mainActivity)) {
            UiUtils.showToast("No Internet Connection.", mainActivity);
            return;
        }

        onItemToggled(type, false);

        // Post to the selvebex server to set the connect
        awaitingResponse = false;
        String newType = "friends";
        switch (type) {
            case 0:
                newType = "friends";
                break;
            case 1:
                newType = "date";
                break;
            case 2:
                newType = "hookup";
                break;
        }

        SelvebexServerCalls.toggleSelvebex(authToken, userId, user.getId(), newType, new JsonCallback() {
            @Override
            public void onResponse(JSONObject result, int statusCode, String ... addend) {
                if (statusCode == 401) {
                    UiUtils.showToast("Session expired. Please login again.", mainActivity);
                    mainActivity.logout();
                } else if (statusCode == 400){
                    try {
                        // getString throws when "message" is missing. The catch then skips both
                        // dialogs, but the redraw below still runs.
                        String message = result.getString("message");
                        String errorCode = "";
                        if (result.has("error_code")) {
                            errorCode = result.getString("error_code");
                        }

                        // This dialog offers an invite path through the contacts screen. The
                        // unclick limit dialog below only offers a dismiss button.
                        if (errorCode.equals("CLICK_LIMIT_REACHED")) {
                            AlertDialog.Builder builder = UiUtils.createDialogBuilder(mainActivity);
                            builder.setMessage(message)
                                    .setCancelable(false)
                                    .setPositiveButton("Invite", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            FragmentManagerHelper.showSelectContactsDefault(mainActivity);
                                        }
                                    }).setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            UiUtils.showStyledDialog(builder);
                        }

                        if (errorCode.equals("UNCLICK_LIMIT_REACHED")) {
                            AlertDialog.Builder builder = UiUtils.createDialogBuilder(mainActivity);
                            builder.setMessage(message)
                                    .setCancelable(false)
                                    .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                            UiUtils.showStyledDialog(builder);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The user's counts were not changed on this path, so this restores the icons
                    // to their last confirmed state.
                    onItemSelected(-1);
                } else if (statusCode == 200) {
                    try {
                        // Mutual state is captured before the update so a newly mutual type can be
                        // detected by comparing before and after.
                        boolean wasFriendsMutual = user.getFriendsCount() == 2;
                        boolean wasHookupMutual = user.getHookupCount() == 2;
                        boolean wasDateMutual = user.getDateCount() == 2;

                        // If any of the three objects is missing, getJSONObject throws. Updates
                        // applied before that point stay on the user, and the redraw is skipped.
                        JSONObject friendsies = result.getJSONObject("friendsies");
                        user.updateSummaryCounts(friendsies);
                        JSONObject otherHasRevealed = result.getJSONObject("other_has_revealed");
                        user.updateOtherRevealedCounts(otherHasRevealed);
                        JSONObject youHaveRevealed = result.getJSONObject("you_have_revealed");
                        user.updateYouRevealedCounts(youHaveRevealed);

                        // At most one mutual screen is shown per reply, checked in the order
                        // friends, hookup, date, and each is passed its own type code.
                        if (!wasFriendsMutual && user.getFriendsCount() == 2) {
                            FragmentManagerHelper.showMutualForUser(mainActivity, user, 0);
                        } else if (!wasHookupMutual && user.getHookupCount() == 2) {
                            FragmentManagerHelper.showMutualForUser(mainActivity, user, 2);
                        } else if (!wasDateMutual && user.getDateCount() == 2) {
                            FragmentManagerHelper.showMutualForUser(mainActivity, user, 1);
                        }

                        onItemSelected(-1);
                    } catch (Exception e) {
                        DebugLog.logWarning(logTag, "json error on toggling selvebex");
                    }
                }

                // Runs for every status, including 401 and unhandled codes, so the button is never
                // left disabled after a reply.
                onItemToggled(type, true);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects newInstance to have supplied the user, since the next line dereferences it.
        user = (SelvebexUser) (getArguments() != null ? getArguments().getParcelable("user_data") : null);
        // Any later change to the user object redraws all three buttons through
        // onItemSelected(-1).
        user.setUserUpdateListener(new net.selvebex.selvebex.framework.SelvebexUser.UserUpdateListener() {
            @Override
            public void onUserUpdated(net.selvebex.selvebex.framework.SelvebexUser newUser) {
                onItemSelected(-1);
            }
        });
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        // The activity must be a SelvebexMainActivity. The session id and auth token are read here
        // for use by every handler and adapter below.
        mainActivity = ((SelvebexMainActivity)getActivity());
        authToken = mainActivity.getAuthToken();
        userId = mainActivity.getSessionUserId();
        long startTime = System.currentTimeMillis();
        // The outer layout holds the list, back button, message button and distance text. The
        // profile header is a separate view added to the list as a header view.
        rootView = (ViewGroup)inflater.inflate(R.layout.connect_user_overall, container, false);
        DebugLog.logInfo(logTag, "elapsed1: " + (System.currentTimeMillis() - startTime) + "ms");
        final ListView connectList = (ListView) rootView.findViewById(R.id.connect_list);

        // Create new view with compliments added
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.connect_user, null, false);
        DebugLog.logInfo(logTag, "elapsed2: " + (System.currentTimeMillis() - startTime) + "ms");

        if (boldTypeface == null) {
            boldTypeface = UiUtils.getLightTypeface(mainActivity.getApplicationContext());
        }
        DebugLog.logInfo(logTag, "elapsed3: " + (System.currentTimeMillis() - startTime) + "ms");
        UiUtils.applyTypefaceRecursively(layout, UiUtils.getLightTypeface(mainActivity.getApplicationContext()));

        // Populate fields in this view
        TextView nameView = (TextView) layout.findViewById(R.id.name_info);
        nameView.setTypeface(UiUtils.getLightTypeface(mainActivity.getApplicationContext()), Typeface.BOLD);
        final String year = user.getYear();
        String lastName = user.getLastName();
        // Shortens the last name to its initial plus a period, and leaves an empty last name as it
        // is.
        if (lastName.length() > 0) {
            lastName = lastName.charAt(0) + ".";
        }
        // An invalid year shows the full name. Otherwise a 4-character year keeps its last two
        // digits and a 2-character year is used as it is. For example, last name "Kim" with year
        // "2019" gives "<first> K. '19". Any other year length adds no suffix.
        if (!UiUtils.isValidString(year)) {
            nameView.setText(user.getFullName());
        } else {
            String yearStr = "";
            if (year.length() == 4) {
                yearStr = " '" + year.substring(2);
            } else if (year.length() == 2) {
                yearStr = " '" + year;
            }
            nameView.setText(user.getFirstName() + " " + lastName + yearStr);
        }

        TextView schoolView = (TextView) layout.findViewById(R.id.school_info);
        schoolView.setTransformationMethod(null);
        schoolView.setTypeface(boldTypeface, Typeface.BOLD);
        schoolView.setText(user.getSchool());

        TextView complimentsTextView = (TextView) layout.findViewById(R.id.connect_compliments);
        complimentsTextView.setTypeface(UiUtils.getLightTypeface(mainActivity.getApplicationContext()), Typeface.BOLD);
        // A null murmur list counts as 0, which shows the singular "Compliment" label. Otherwise
        // the label carries the count, such as "Compliments (3)".
        int complimentCount = user.getMurmurs() == null ? 0 : user.getMurmurs().size();
        if (complimentCount == 0) {
            complimentsTextView.setText("Compliment");
        } else {
            complimentsTextView.setText("Compliments (" + user.getMurmurs().size() + ")");
        }

        // Pull in about me info
        TextView aboutTextView = (TextView) layout.findViewById(R.id.connect_about_info);

        // The literal text "null" is treated as missing, like a real null. In that case the view
        // keeps its layout visibility.
        if (user.getAboutMe() != null && !user.getAboutMe().equals("null")) {
            aboutTextView.setText(user.getAboutMe());
            aboutTextView.setVisibility(View.VISIBLE);
        }

        DebugLog.logInfo(logTag, "elapsed4: " + (System.currentTimeMillis() - startTime) + "ms");

        ViewPager imagesViewPager = (ViewPager) layout.findViewById(R.id.user_images);
        // The image adapter gets the profile drawable as the first page's placeholder. Tapping any
        // image closes the detail view, the same action as the back button.
        imagesViewPager.setAdapter(new UserImagesAdapter(getFragmentManager(), user, profileDrawable, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Get rid of this screen, go back to tabs
                ((ConnectTab) mainActivity.tabsViewPager.getConnectTab()).hideDetail();
            }
        }));

        // Set indicator for image view, to navigate between pictures
        CirclePageIndicator circlePageIndicator = (CirclePageIndicator)layout.findViewById(R.id.indicator);
        circlePageIndicator.setViewPager(imagesViewPager);
        // Snap makes the indicator jump between pages instead of following the swipe.
        circlePageIndicator.setSnap(true);

        reportButton = (ImageButton)layout.findViewById(R.id.report);
        reportButton.setOnClickListener(new View.OnClickListener(){
                   @Override
                   public void onClick(View v) {
                       FragmentManagerHelper.showReportDialog(mainActivity, user.getId());
                   }
               });

        messageButton = rootView.findViewById(R.id.message_button);
        ((TextView)messageButton).setTypeface(UiUtils.getLightTypeface(getActivity().getApplicationContext()));
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.tabsViewPager.showMessagingForUser(mainActivity, user);
            }
        });

        // The compliment button sits in the header, while the message button sits in the outer
        // layout.
        complimentButton = layout.findViewById(R.id.compliment_button);
        complimentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Self detection here compares the string form of the id with the activity's
                // userId, unlike the connect buttons, which compare ids directly.
                if (("" + user.getId()).equals(mainActivity.userId)) {
                    UiUtils.showToast("You can't compliment yourself.", mainActivity);
                } else {
                    FragmentManagerHelper.showCompliment(mainActivity, user);
                }
            }
        });

        // Own profile: the button is dimmed but stays clickable, and a tap only shows the toast
        // above.
        if (("" + user.getId()).equals(mainActivity.userId)) {
            complimentButton.setAlpha(0.3f);
        }

        backButton = (ImageButton)rootView.findViewById(R.id.connect_detail_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ConnectTab) mainActivity.tabsViewPager.getConnectTab()).hideDetail();
            }
        });

        // All three buttons must be assigned before onItemSelected(-1), which sets their icons and
        // tags. That in turn must precede setupClickListeners, whose handlers cast the tags to
        // Integer.
        friendsButton = (ImageView)layout.findViewById(R.id.friends_button);
        hookupButton = (ImageView)layout.findViewById(R.id.hookup_button);
        // When the activity's hideHookups flag is set, the hookup button is hidden, though its
        // listener is still attached.
        if (((SelvebexMainActivity)ConnectUserFragment.this.getActivity()).hideHookups){
            hookupButton.setVisibility(View.GONE);
        }
        dateButton = (ImageView)layout.findViewById(R.id.date_button);
        onItemSelected(-1);

        updateMessageButton();
        setupClickListeners();

        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        connectList.addHeaderView(layout);

        // The array is sized to the murmur count, so toArray fills it in place. With a null list,
        // the empty array is used.
        Murmur[] tempArray = new Murmur[complimentCount];
        Murmur[] murmurs = user.getMurmurs() == null ? tempArray : user.getMurmurs().toArray(tempArray);

        MurmurAdapter adapter = new MurmurAdapter(mainActivity, authToken, userId, murmurs, user.getImageUrl());
        connectList.setDividerHeight(0);
        connectList.setAdapter(adapter);
        // Tapping a sender tag opens that sender's profile, unless the sender is the user already
        // shown.
        adapter.setTagClickListener(new MurmurAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(String senderId) {
                if (!senderId.equals("" + user.getId())) {
                    mainActivity.openTabWithUser(senderId, null, false);
                }
            }
        });

        distanceView = (TextView)rootView.findViewById(R.id.distance_from_user);
        // Distance is shown only for other users and only when the value is not the literal text
        // "null". Otherwise the view keeps its layout text.
        if (user.getId() != mainActivity.user.getId() && !"null".equals(user.getDistance())){
            distanceView.setText(user.getDistance() + " away");
        }

        setupTagLayouts();
        setupRevealMessage();

        // One-shot request from the activity, cleared after use. The scroll is posted so it runs
        // after onCreateView returns and the list is attached. The target is capped at position 7,
        // which counts the header: with 3 murmurs the count is 4 and the list scrolls to 4, while
        // with 20 it stops at 7.
        if (((SelvebexMainActivity)ConnectUserFragment.this.getActivity()).scrollToCompliments){
            Handler handler = new Handler();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    int count = connectList.getAdapter().getCount();
                    connectList.smoothScrollToPosition((count < 7)? count: 7);
                }
            });
            ((SelvebexMainActivity)ConnectUserFragment.this.getActivity()).scrollToCompliments = false;
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        SelvebexApplication application = (SelvebexApplication) getActivity().getApplication();
        // Reports this screen to the application's screen tracking each time the fragment starts.
        application.trackScreen("Detail View for the Connect Tab");
    }

    /**
     * Adapter for configuring Fragments for each user image.
     */
    public static class UserImagesAdapter extends android.support.v13.app.FragmentStatePagerAdapter {

        /**
         * Page count and URLs come from the user's image URL list, read on each call.
         */
        private SelvebexUser user;
        private Drawable placeholder;
        private View.OnClickListener clickListener;

        public UserImagesAdapter(FragmentManager fm, SelvebexUser user, Drawable placeholder, View.OnClickListener clickListener) {
            super(fm);
            this.user = user;
            this.placeholder = placeholder;
            this.clickListener = clickListener;
        }

        @Override
        public Fragment getItem(int position) {
            // A new page fragment is built per position. The listener and placeholder are set
            // right after creation, before the fragment adds its views, so onCreateView and
            // onActivityCreated see them.
            ProfilePictureFragment fragment = ProfilePictureFragment.newInstance(user.getImageUrls().get(position));
            fragment.setImageClickListener(clickListener);
            // Only the first page gets the placeholder, so it shows the drawable already at hand
            // while other pages load from their URLs.
            if (position == 0) {
                fragment.setPlaceholder(placeholder);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return user.getImageUrls().size();
        }
    }

    /**
     * Fragment to display a view pager image with a progress bar.
     */
    public static class ProfilePictureFragment extends Fragment {

        /**
         * Read from the arguments in onCreate, so it survives recreation, unlike the listener and
         * placeholder, which are plain fields set by the adapter.
         */
        private String url;
        private Drawable placeholder;
        private View.OnClickListener imageClickListener;
        private ImageView imageView;
        private View progressView;

        static ProfilePictureFragment newInstance(String url) {
            ProfilePictureFragment instance = new ProfilePictureFragment();
            Bundle args = new Bundle();
            args.putString("url", url);
            instance.setArguments(args);
            return instance;
        }

        public void setPlaceholder(Drawable placeholder) {
            this.placeholder = placeholder;
        }

        public void setImageClickListener(View.OnClickListener clickListener) {
            this.imageClickListener = clickListener;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            if (placeholder != null) {
                imageView.setImageDrawable(placeholder);
                progressView.setVisibility(View.GONE);
            } else {
                com.bumptech.glide.request.target.BitmapImageViewTarget target = new com.bumptech.glide.request.target.BitmapImageViewTarget(imageView) {

                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                        progressView.setVisibility(View.GONE);
                        if (glideAnimation == null || !glideAnimation.animate(resource, this)) {
                            setResource(resource);
                        }
                    }
                };
                UiUtils.loadImageUrlIntoWithView(getActivity(), target, url, progressView);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            url = getArguments() != null ? getArguments().getString("url") : null;
        }

        @SuppressLint("InflateParams")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated without a parent, hence the InflateParams suppression. The click listener
            // is attached only if the adapter set one before this point.
            View view = inflater.inflate(R.layout.profile_picture_fragment, null);
            imageView = (ImageView)view.findViewById(R.id.profile_picture);
            if (imageClickListener != null) {
                imageView.setOnClickListener(imageClickListener);
            }
            progressView = view.findViewById(R.id.profile_picture_progress);
            return view;
        }
    }
}
