package net.selvebex.selvebex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.framework.SelvebexUser;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The connect tab's card stack. Users come from the server (nearby users, or a batch of ids
 * handed in through setBatch / setPendingTag) and are shown two at a time as UserCardViews: the
 * top card, which can be dragged sideways, and the bottom card behind it. A card dragged far
 * enough is swiped away (reported to the server as a swipe) and the stack moves on; it refills
 * from the nearby users when it runs low, unless it holds a fixed batch.
 */
public class SwipableConnectTabFragment extends Fragment {

    private final String logTag = "SwipableConnectTabFragment";

    /** How many users one nearby request asks for. */
    private static final int BATCH_SIZE = 20;
    /** The stack refills once no more than this many users are left behind the top card. */
    private static final int REFILL_THRESHOLD = 3;

    private SelvebexMainActivity activity;

    private final List<SelvebexUser> users = new ArrayList<SelvebexUser>();
    private int currentIndex = 0;

    // A user id to show first (setPendingTag), and whether new users follow it.
    private String pendingTag;
    private boolean lookForNewUsers = true;

    // A batch of user ids to show (setBatch); a fixed batch is shown alone, with the hint border.
    private List<String> batchIds;
    private boolean fixedBatch = false;

    // Filters from the connect filter panel; null or "any" means no filter. They are kept for the
    // card stacks that ConnectTab builds later.
    private static String schoolFilter;
    private static String genderFilter;
    private static String yearFilter;
    private static List<SelvebexUser.DepartmentOrGroup> deptGroupFilter;

    private boolean loading = false;
    private boolean noMoreUsers = false;
    // Bumped by loadUsers; replies to requests of an earlier stack are ignored.
    private int loadGeneration = 0;

    private final HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

    private FrameLayout cardsContainer;
    private View progressView;
    private View endOfBatchLayout;
    private TextView endOfBatchText;
    private View topLayout;

    private UserCardView topCard;
    private UserCardView bottomCard;
    private SelvebexUser topCardUser;
    private SelvebexUser bottomCardUser;

    // Drag state of the top card.
    private boolean dragging = false;
    private float dragOriginX;

    public SwipableConnectTabFragment() {
        super();
    }

    /**
     * Shows the user with the given id first. With shouldClear, new users follow that card;
     * without it, the stack holds only that user.
     */
    public void setPendingTag(String tag, boolean shouldClear) {
        this.pendingTag = tag;
        this.lookForNewUsers = shouldClear;
        this.batchIds = null;
        this.fixedBatch = false;
    }

    /**
     * Shows the users of the given ids. A fixed batch is the whole stack, drawn with the hint
     * border; otherwise nearby users follow it.
     */
    public void setBatch(List<String> userIds, boolean isFixed) {
        this.batchIds = userIds;
        this.fixedBatch = isFixed;
        this.pendingTag = null;
    }

    /**
     * Reloads the stack from the server when asked to (or when it is empty), otherwise redraws the
     * two cards, e.g. after the detail view changed a user's counts.
     */
    public void updateCards(boolean reload) {
        if (getView() == null) {
            return;
        }
        if (reload || users.isEmpty()) {
            loadUsers();
        } else {
            bindCards(true);
        }
    }

    /**
     * True while the stack shows a batch or a single user instead of the nearby users.
     */
    public boolean isOpen() {
        return batchIds != null || pendingTag != null;
    }

    /**
     * Leaves a batch or single-user stack and goes back to the nearby users.
     */
    public void onCardsHidden() {
        pendingTag = null;
        batchIds = null;
        fixedBatch = false;
        lookForNewUsers = true;
        if (getView() != null) {
            loadUsers();
        }
    }

    /**
     * The id of the user on the top card, or -1 when no card is shown.
     */
    public int getCurrentUserId() {
        if (currentIndex < users.size()) {
            return users.get(currentIndex).getId();
        }
        return -1;
    }

    public void applyFilters(String school, String gender, String order, List<SelvebexUser.DepartmentOrGroup> deptGroups) {
        schoolFilter = school;
        genderFilter = gender;
        yearFilter = order;
        deptGroupFilter = deptGroups;
        if (getView() != null) {
            loadUsers();
        }
    }

    /**
     * At the end of the stack, looks for users again (leaving a finished batch), and redraws the
     * end-of-batch view.
     */
    public void refreshEndOfBatchState() {
        if (getView() == null) {
            return;
        }
        if (currentIndex >= users.size() && !loading) {
            if (isOpen()) {
                onCardsHidden();
            } else {
                noMoreUsers = false;
                fetchNearbyUsers();
            }
        }
        updateEndOfBatchView();
    }

    /**
     * The mystery match's entry view, at the top of the stack.
     */
    public View getTopLayout() {
        return topLayout;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public List<SelvebexUser> getUsers() {
        return users;
    }

    public UserCardView getTopCard() {
        return topCard;
    }

    /**
     * Null while no user waits behind the top card.
     */
    public UserCardView getBottomCard() {
        if (bottomCard == null || bottomCard.getVisibility() != View.VISIBLE) {
            return null;
        }
        return bottomCard;
    }

    /**
     * Offers the daily mystery match when the school has it and a preference is set: the entry
     * view starts it.
     */
    public void setupMysteryMatch() {
        if (topLayout == null || activity == null) {
            return;
        }
        if (activity.mysteryMatchEnabled && hasMysteryMatchPreference()) {
            topLayout.setVisibility(View.VISIBLE);
            topLayout.setEnabled(true);
            topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManagerHelper.showMysteryMatch(activity, SwipableConnectTabFragment.this);
                }
            });
        } else {
            topLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With mystery match on and no preference chosen yet, shows the mystery match intro and the
     * preference screen; otherwise sets up the mystery match entry.
     */
    public void showTutorialIfNeeded() {
        if (activity == null) {
            return;
        }
        if (activity.mysteryMatchEnabled && !hasMysteryMatchPreference()) {
            if (topLayout != null) {
                topLayout.setVisibility(View.GONE);
            }
            Intent intent = new Intent(activity, MysteryMatchIntro.class);
            intent.putExtra("school", activity.schoolName);
            activity.startActivity(intent);
            FragmentManagerHelper.showMysteryMatchPreferences(activity);
        } else {
            setupMysteryMatch();
        }
    }

    private boolean hasMysteryMatchPreference() {
        return activity.mysteryMatchPreference != null && !activity.mysteryMatchPreference.equals("null");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logInfo(logTag, "onCreateView");
        View view = inflater.inflate(R.layout.swipable_connect_tab, container, false);
        activity = (SelvebexMainActivity) getActivity();

        cardsContainer = (FrameLayout) view.findViewById(R.id.swipable_cards_container);
        progressView = view.findViewById(R.id.swipable_progress);
        endOfBatchLayout = view.findViewById(R.id.end_of_batch_layout);
        endOfBatchText = (TextView) view.findViewById(R.id.end_of_batch_text);
        topLayout = view.findViewById(R.id.mystery_match_top_layout);
        UiUtils.applyTypefaceRecursively(view, UiUtils.getLightTypeface(activity.getApplicationContext()));

        // The bottom card is added first, so it is drawn behind the top card.
        bottomCard = new UserCardView(activity);
        bottomCard.setImageCache(imageCache);
        bottomCard.setVisibility(View.GONE);
        cardsContainer.addView(bottomCard, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        topCard = new UserCardView(activity);
        topCard.setImageCache(imageCache);
        topCard.setVisibility(View.GONE);
        cardsContainer.addView(topCard, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        topCard.setOnTouchListener(cardTouchListener);

        endOfBatchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshEndOfBatchState();
            }
        });
        topLayout.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadUsers();
        setupMysteryMatch();
    }

    /**
     * Starts the stack over: the pending user or the batch first, else the nearby users.
     */
    private void loadUsers() {
        users.clear();
        currentIndex = 0;
        noMoreUsers = false;
        loadGeneration++;
        loading = false;
        topCardUser = null;
        bottomCardUser = null;
        bindCards(false);

        if (pendingTag != null) {
            fetchUsersBatch(Collections.singletonList(pendingTag), !lookForNewUsers);
        } else if (batchIds != null) {
            fetchUsersBatch(batchIds, fixedBatch);
        } else {
            fetchNearbyUsers();
        }
    }

    private void fetchUsersBatch(List<String> ids, final boolean onlyThese) {
        if (ids.isEmpty()) {
            if (onlyThese) {
                noMoreUsers = true;
                updateEndOfBatchView();
            } else {
                fetchNearbyUsers();
            }
            return;
        }
        setLoading(true);
        final int generation = loadGeneration;
        SelvebexServerCalls.getUsersBatch(activity.authToken, activity.userId, ids, new JsonCallback() {
            @Override
            public void onResponse(JSONObject json, int statusCode, String... args) {
                if (!isAdded() || generation != loadGeneration) {
                    return;
                }
                setLoading(false);
                if (statusCode == 401) {
                    UiUtils.showToast("Session expired. Please login again.", activity);
                    activity.logout();
                    return;
                }
                if (statusCode == 200) {
                    addUsers(json, false);
                } else {
                    logMessage(json);
                }
                if (onlyThese) {
                    noMoreUsers = true;
                    bindCards(false);
                } else {
                    bindCards(false);
                    fetchNearbyUsers();
                }
            }
        });
    }

    private void fetchNearbyUsers() {
        if (loading || noMoreUsers) {
            return;
        }
        setLoading(true);
        final int generation = loadGeneration;
        SelvebexServerCalls.getNearbyUsers(activity.authToken, activity.userId, BATCH_SIZE, new JsonCallback() {
            @Override
            public void onResponse(JSONObject json, int statusCode, String... args) {
                if (!isAdded() || generation != loadGeneration) {
                    return;
                }
                setLoading(false);
                if (statusCode == 401) {
                    UiUtils.showToast("Session expired. Please login again.", activity);
                    activity.logout();
                    return;
                }
                int added = 0;
                if (statusCode == 200) {
                    added = addUsers(json, true);
                } else {
                    logMessage(json);
                }
                // Nothing new came back, so the stack ends after the users it holds.
                if (added == 0) {
                    noMoreUsers = true;
                }
                bindCards(false);
            }
        });
    }

    /**
     * Appends the users of the reply that the stack does not hold yet; with filter, only those
     * matching the filters. Returns how many were added.
     */
    private int addUsers(JSONObject json, boolean filter) {
        int added = 0;
        try {
            JSONArray array = json.getJSONArray("users");
            for (int i = 0; i < array.length(); i++) {
                SelvebexUser user = new SelvebexUser(array.getJSONObject(i));
                if (holdsUser(user.getId()) || (filter && !matchesFilters(user))) {
                    continue;
                }
                users.add(user);
                added++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logWarning(logTag, "users json error");
        }
        return added;
    }

    /**
     * False for a stack that holds only the users handed in.
     */
    private boolean refills() {
        if (pendingTag != null) {
            return lookForNewUsers;
        }
        if (batchIds != null) {
            return !fixedBatch;
        }
        return true;
    }

    private boolean holdsUser(int id) {
        for (SelvebexUser each : users) {
            if (each.getId() == id) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesFilters(SelvebexUser user) {
        if (UiUtils.isMeaningfulString(schoolFilter) && !schoolFilter.equalsIgnoreCase(user.getSchool())) {
            return false;
        }
        if ("Male".equals(genderFilter) && user.getGender() != 1) {
            return false;
        }
        if ("Female".equals(genderFilter) && user.getGender() != 0) {
            return false;
        }
        if (UiUtils.isMeaningfulString(yearFilter) && !yearFilter.equals(user.getYear())) {
            return false;
        }
        if (deptGroupFilter != null && !deptGroupFilter.isEmpty()) {
            for (SelvebexUser.DepartmentOrGroup deptGroup : deptGroupFilter) {
                for (SelvebexUser.SelvebexTag tag : user.getAllTags()) {
                    if (deptGroup.value != null && deptGroup.value.equals(tag.tagName)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    private void logMessage(JSONObject json) {
        try {
            DebugLog.logInfo(logTag, json.getString("message"));
        } catch (Exception e) {
            DebugLog.logInfo(logTag, "no users in reply");
        }
    }

    private void setLoading(boolean isLoading) {
        loading = isLoading;
        if (progressView != null) {
            progressView.setVisibility(isLoading && currentIndex >= users.size() ? View.VISIBLE : View.GONE);
        }
        updateEndOfBatchView();
    }

    /**
     * Puts users[currentIndex] on the top card and the next user on the bottom card. A card
     * already showing its user is only rebound when force is set.
     */
    private void bindCards(boolean force) {
        if (topCard == null) {
            return;
        }
        if (currentIndex < users.size()) {
            SelvebexUser user = users.get(currentIndex);
            if (force || topCardUser != user || topCard.getVisibility() != View.VISIBLE) {
                topCard.setUser(user);
                topCard.setHintBatch(fixedBatch && batchIds != null);
                topCardUser = user;
            }
            topCard.setTranslationX(0);
            topCard.setRotation(0);
            topCard.setVisibility(View.VISIBLE);
        } else {
            topCard.setVisibility(View.GONE);
            topCardUser = null;
        }

        if (currentIndex + 1 < users.size()) {
            SelvebexUser user = users.get(currentIndex + 1);
            if (force || bottomCardUser != user || bottomCard.getVisibility() != View.VISIBLE) {
                bottomCard.setUser(user);
                bottomCard.setHintBatch(fixedBatch && batchIds != null);
                bottomCardUser = user;
            }
            bottomCard.setVisibility(View.VISIBLE);
        } else {
            bottomCard.setVisibility(View.GONE);
            bottomCardUser = null;
        }

        if (currentIndex + 2 < users.size()) {
            prefetchImage(users.get(currentIndex + 2));
        }
        updateEndOfBatchView();
    }

    private void updateEndOfBatchView() {
        if (endOfBatchLayout == null) {
            return;
        }
        boolean atEnd = currentIndex >= users.size() && !loading;
        endOfBatchLayout.setVisibility(atEnd ? View.VISIBLE : View.GONE);
        if (atEnd) {
            endOfBatchText.setText(isOpen() ? "That's everyone in this batch.\nTap to see more people."
                    : "No more people nearby right now.\nTap to look again.");
        }
    }

    /**
     * Loads a coming user's picture into the cache the cards read from.
     */
    private void prefetchImage(SelvebexUser user) {
        final String url = user.getImageUrl();
        if (!UiUtils.isValidString(url) || imageCache.containsKey(url)) {
            return;
        }
        Glide.with(activity.getApplicationContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                imageCache.put(url, resource);
            }
        });
    }

    /**
     * Drags the top card sideways. UserCardView hands a horizontal move over to its own touch
     * events, so this listener sees the drag even when it started on a button.
     */
    private final View.OnTouchListener cardTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            UserCardView card = (UserCardView) v;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = true;
                    dragOriginX = event.getRawX();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging) {
                        dragging = true;
                        dragOriginX = card.getLastEventX();
                    }
                    float deltaX = event.getRawX() - dragOriginX;
                    card.setTranslationX(deltaX);
                    card.setRotation(deltaX / card.getWidth() * 15f);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    float distance = card.getTranslationX();
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(distance) > card.getWidth() / 3f) {
                        swipeAway(card, distance > 0);
                    } else {
                        card.animate().translationX(0).rotation(0).setDuration(150).start();
                    }
                    return true;
            }
            return false;
        }
    };

    private void swipeAway(final UserCardView card, boolean toRight) {
        float target = (toRight ? 1.5f : -1.5f) * card.getWidth();
        card.setOnTouchListener(null);
        card.animate().translationX(target).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                onCardSwiped();
            }
        }).start();
    }

    /**
     * Reports the swiped user, moves the stack on (the bottom card becomes the top card) and
     * refills it when it runs low.
     */
    private void onCardSwiped() {
        if (!isAdded() || currentIndex >= users.size()) {
            return;
        }
        SelvebexUser swiped = users.get(currentIndex);
        SelvebexServerCalls.userSwiped(activity.authToken, activity.userId, swiped.getId(), new JsonCallback() {
            @Override
            public void onResponse(JSONObject json, int statusCode, String... args) {
                if (statusCode == 401 && isAdded()) {
                    UiUtils.showToast("Session expired. Please login again.", activity);
                    activity.logout();
                }
            }
        });
        currentIndex++;

        // The old top card goes behind and will show the user after the new top card.
        UserCardView oldTop = topCard;
        topCard = bottomCard;
        bottomCard = oldTop;
        SelvebexUser oldTopUser = topCardUser;
        topCardUser = bottomCardUser;
        bottomCardUser = oldTopUser;
        cardsContainer.removeView(bottomCard);
        cardsContainer.addView(bottomCard, 0);
        bottomCard.setTranslationX(0);
        bottomCard.setRotation(0);
        topCard.setOnTouchListener(cardTouchListener);
        bindCards(false);

        if (refills() && users.size() - currentIndex <= REFILL_THRESHOLD) {
            fetchNearbyUsers();
        }
    }
}
