/*
 * Lets the signed-in user edit their profile: reorder, add and delete up to six pictures, write an
 * about-me text, and pick tags in four categories, then sends the changes to the server.
 * onCreateView builds the screen inside an OverlayContainer, binds the picture grid and tag
 * layouts from activity.user, and wires the update button to updateProfile. Picture changes are
 * saved right away: a drop in the draggable grid or a confirmed delete changes activity.user's
 * image list and calls uploadPictures, whose response refills that list and the adapter. A second
 * grid of six placeholder slots hides the slots already covered by pictures; tapping a visible
 * slot opens a camera or gallery chooser, and cameraPending or galleryPending tells
 * onActivityResult where the result goes. Text, gender, year and tags are sent only through
 * updateProfile, which writes the profile the server echoes back into activity.user.
 */
package net.selvebex.selvebex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selvebex.selvebex.api.ApiRequest;
import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.camera.CameraIntentCallback;
import net.selvebex.selvebex.camera.CameraIntentHelper;
import net.selvebex.selvebex.camera.Gallery;
import net.selvebex.selvebex.camera.crop.CropHelper;
import net.selvebex.selvebex.framework.SelvebexUser;
import net.selvebex.selvebex.framework.SelvebexUser.SelvebexTag;
import net.selvebex.selvebex.ui.CircleImageView;
import net.selvebex.selvebex.ui.DynamicGridView;
import net.selvebex.selvebex.ui.LockableScrollView;
import net.selvebex.selvebex.ui.MovableListAdapter;
import net.selvebex.selvebex.ui.OverlayContainer;
import net.selvebex.selvebex.ui.TagLayout;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosted by SelvebexMainActivity: onCreateView and several callbacks cast getActivity() to it and
 * read its user, auth token, feature flags and tag option lists.
 */
public class EditProfileFragment extends Fragment {
    /**
     * Assigned in onCreateView from getActivity(); bindTagLayouts and updateProfile read it, so
     * both depend on that assignment having run first.
     */
    SelvebexMainActivity activity;
    private View rootView;
    /**
     * Loaded from activity.user in onCreateView; updateProfile overwrites this field with an empty
     * string unless genderType is 2, so the cleared value persists for later calls.
     */
    private String customGender;
    private LockableScrollView scrollView;
    private PictureAdapter pictureAdapter;
    /**
     * Holds the latest picture-order request; uploadPictures calls cancel(true) on it before
     * issuing the next one, so only the newest request is kept here.
     */
    private ApiRequest uploadTask;
    private DynamicGridView pictureGrid;
    private GridView emptyGrid;
    private EmptySlotAdapter emptyAdapter;
    /**
     * Read from activity.user in onCreateView and sent unchanged by updateProfile; no shown code
     * alters it afterwards.
     */
    private String year;
    private int genderType;
    private EditText aboutMeInput;
    private TextView charCountView;
    private LinearLayout majorsLayout;
    private ImageButton majorsButton;
    private TagLayout majorsTags;
    private LinearLayout affiliationLayout;
    private ImageButton affiliationButton;
    private TagLayout affiliationTags;
    private LinearLayout sportsClubsLayout;
    private ImageButton sportsClubsButton;
    private TagLayout sportsClubsTags;
    private LinearLayout interestsLayout;
    private ImageButton interestsButton;
    private TagLayout interestsTags;
    private Button updateButton;
    private final String LOG_TAG = "EditProfileFragment";
    /**
     * The fixed number of placeholder slots EmptySlotAdapter reports, whatever the picture count.
     */
    private final int MAX_PICTURES = 6;
    /**
     * Passed to MovableListAdapter as the column count of the draggable grid.
     */
    private final int COLUMN_COUNT = 3;
    /**
     * Added to scroll targets when a tag section opens, in the same pixel units as getBottom().
     */
    private final int bottomOffset = 20;
    private CameraIntentHelper cameraCapture;
    /**
     * Both are cleared when an empty slot is tapped and one is set by the chooser button pressed;
     * onActivityResult checks cameraPending first.
     */
    private boolean cameraPending;
    private boolean galleryPending;
    /**
     * Lets applyGridPadding do its work once per fragment instance, even though each newly created
     * picture cell's layout listener calls it.
     */
    private boolean gridPaddingApplied = false;

    /**
     * Vertically centres both grids within pictureGrid's current height, given the width of one
     * picture cell. Content height is taken as three cell widths plus two grid spacings; e.g. a
     * 100 px cell and 8 px spacing give 316, and a 400 px tall grid then gets (400 - 316) / 2 = 42
     * px top padding. Side padding comes from edit_pictures_padding and bottom padding is 0. If
     * the grid is not taller than that, nothing is padded, yet the flag stays set so no later call
     * tries again.
     */
    private void applyGridPadding(int width) {
        if (!gridPaddingApplied) {
            gridPaddingApplied = true;

            int gridHeight = width * 3
                    + (int) (2 * getActivity().getResources().getDimension(R.dimen.edit_pictures_grid_spacing));

            int verticalSpacing = (pictureGrid.getHeight() - gridHeight) / 2;

            if (verticalSpacing > 0) { //apply padding so that grid is vertically centered
                pictureGrid.setPadding(
                        (int) getActivity().getResources().getDimension(R.dimen.edit_pictures_padding),
                        verticalSpacing,
                        (int) getActivity().getResources().getDimension(R.dimen.edit_pictures_padding),
                        0);
                emptyGrid.setPadding(
                        (int) getActivity().getResources().getDimension(R.dimen.edit_pictures_padding),
                        verticalSpacing,
                        (int) getActivity().getResources().getDimension(R.dimen.edit_pictures_padding),
                        0);
            }
        }
    }

    /**
     * Sends the about-me text, gender, year and the four tag selections, then copies what the
     * server echoes back into activity.user. When offline it only shows a toast and leaves the
     * button enabled. autoUpdate is false from the button and true from callers that also want the
     * edit profile screen closed on success.
     */
    private void updateProfile(boolean autoUpdate) {
        // Offline, only a toast is shown; the button was never disabled, so nothing needs
        // re-enabling.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        } else {

            //switch from button press to updating button
            updateButton.setEnabled(false);

            // Keys are the server's category names, and the same four keys are read back from the
            // response's tags object. The values are the TagLayouts' own selectedTags lists.
            Map<String, ArrayList<String>> tagMap = new HashMap<>();
            tagMap.put("interests", interestsTags.selectedTags);
            tagMap.put("majors", majorsTags.selectedTags);
            tagMap.put("greek_life", affiliationTags.selectedTags);
            tagMap.put("organizations", sportsClubsTags.selectedTags);

            DebugLog.logInfo("interests", interestsTags.selectedTags.toString());
            DebugLog.logInfo("majors", majorsTags.selectedTags.toString());
            DebugLog.logInfo("greek_life", affiliationTags.selectedTags.toString());
            DebugLog.logInfo("organizations", sportsClubsTags.selectedTags.toString());

            // custom gender is only sent for gender type 2
            if (genderType != 2) {
                customGender = "";
            }

            DebugLog.logInfo("EditProfileFragment", "Enter the Server call");
            // Auth token and user id come from the host activity; the text is read from the
            // about-me box at send time, while gender, custom gender and year are the fields
            // loaded in onCreateView.
            SelvebexServerCalls.updateProfile(
                    activity.getAuthToken(),
                    activity.getSessionUserId(),
                    aboutMeInput.getText().toString(),
                    genderType,
                    customGender,
                    year,
                    null,
                    tagMap,
                    new JsonCallback() {
                        @Override
                        public void onResponse(JSONObject response, int serverCode, String... errorMessage) {
                            // A 401 logs the user out; the button is still re-enabled at the end
                            // of the callback.
                            if (serverCode == 401) {
                                Toast.makeText(activity, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                                DebugLog.logInfo("EditProfileFragment", "Calling logout from uploadPicture unauthorized");
                                activity.logout();
                            } else if (serverCode == 200) {
                                // Everything below expects a profile object. If it, or its year,
                                // gender or about_me value, is missing, the outer catch only logs
                                // and the tab refresh, toast, mystery match check and screen close
                                // are skipped; values already written to activity.user before the
                                // failure stay applied.
                                try {
                                    JSONObject profile = response.getJSONObject("profile");
                                    activity.user.setYear(profile.getString("year"));
                                    activity.user.setGender(profile.getString("gender"));
                                    // Shared by the four category loops and replaced by a fresh
                                    // list after each of the first three setTags calls, so no two
                                    // categories end up holding the same list object.
                                    ArrayList<SelvebexTag> newTags = new ArrayList<>();

                                    DebugLog.logInfo("EditProfileFragment", "is it setting tags?");
                                    JSONObject tags = profile.getJSONObject("tags");
                                    DebugLog.logInfo("EditProfileFragment", tags.toString());
                                    // Each category has its own try, so a missing array for one
                                    // category skips only that category's setTags and the rest
                                    // still update.
                                    try {
                                        JSONArray interests = tags.getJSONArray("interests");
                                        for (int i = 0; i < interests.length(); i++) {
                                            String newTag = interests.getString(i);
                                            DebugLog.logInfo("EditProfileFragment", newTag);
                                            // Each name becomes a SelvebexTag with "1" as second
                                            // argument. The index passed to setTags pairs 0 with
                                            // interests, 1 with majors, 2 with greek_life and 3
                                            // with organizations.
                                            newTags.add(new SelvebexTag(newTag, "1"));
                                        }
                                        activity.user.setTags(newTags, 0);
                                        newTags = new ArrayList<>();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        JSONArray majors = tags.getJSONArray("majors");
                                        for (int i = 0; i < majors.length(); i++) {
                                            String newTag = majors.getString(i);
                                            DebugLog.logInfo("EditProfileFragment", newTag);
                                            newTags.add(new SelvebexTag(newTag, "1"));
                                        }
                                        activity.user.setTags(newTags, 1);
                                        newTags = new ArrayList<>();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        JSONArray affiliation = tags.getJSONArray("greek_life");
                                        for (int i = 0; i < affiliation.length(); i++) {
                                            String newTag = affiliation.getString(i);
                                            DebugLog.logInfo("EditProfileFragment", newTag);
                                            newTags.add(new SelvebexTag(newTag, "1"));
                                        }
                                        activity.user.setTags(newTags, 2);
                                        newTags = new ArrayList<>();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        JSONArray orgs = tags.getJSONArray("organizations");
                                        for (int i = 0; i < orgs.length(); i++) {
                                            String newTag = orgs.getString(i);
                                            DebugLog.logInfo("EditProfileFragment", newTag);
                                            newTags.add(new SelvebexTag(newTag, "1"));
                                        }
                                        activity.user.setTags(newTags, 3);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    activity.user.setAboutMe(profile.getString("about_me"));
                                    // Custom gender is read back only when the stored gender is 2,
                                    // the same rule used when sending.
                                    if (activity.user.getGender() == 2) {
                                        activity.user.setCustomGender(profile.getString("custom_gender"));
                                    }
                                    activity.tabsViewPager.refreshMoreTab();

                                    UiUtils.showToast("Updated Profile", activity);

                                    // The status is re-checked only in mode 0, and only while
                                    // mystery match is not yet enabled and the stored year is
                                    // non-empty.
                                    if (activity.currentMode == 0) {
                                        if (!activity.mysteryMatchEnabled && !activity.user.getYear().equals("")) {
                                            DebugLog.logInfo("EditProfileFragment", " checking get MM status");
                                            activity.checkMysteryMatchStatus();
                                        }
                                    }

                                    // Only the true case closes the screen; the update button
                                    // passes false, so it stays open.
                                    if (autoUpdate) {
                                        FragmentManagerHelper.hideEditProfile(activity);
                                    }

                                } catch (Exception e) {
                                    DebugLog.logInfo("EditProfileFragment", "error on update profile success");
                                }

                            } else if (serverCode == 400) {
                                // A 400 shows the server's message when the response holds one;
                                // any code other than 200, 400 and 401 shows nothing.
                                String message = "";
                                try {
                                    message = response.getString("message");
                                    UiUtils.showToast(message, activity);
                                } catch (Exception ignored) {
                                }
                            }
                            // Runs after every response branch, so the keyboard closes and the
                            // button is usable again even after logout or a parse error.
                            UiUtils.hideKeyboard(activity);
                            updateButton.setEnabled(true);
                        }
                    });
        }
    }

    /**
     * Treats the main picture as a placeholder when its URL is null, has no slash, or its last
     * path segment contains "default.". E.g. "a/b/default.png" gives true, "a/b/me.jpg" gives
     * false, and "me.jpg" gives true because no slash is found and the initial value stands. The
     * user must be non-null.
     */
    private boolean isDefaultPicture(SelvebexUser user) {
        String imageUrl = user.getImageUrl();
        boolean isDefault = true;
        if (imageUrl != null) {
            DebugLog.logInfo(LOG_TAG, "checking for default: " + imageUrl);
            int basePathLocation = imageUrl.lastIndexOf("/");
            //if base path exists
            if (basePathLocation != -1) {
                //if base filename contains default then this is a default image
                if (imageUrl.substring(basePathLocation + 1).contains("default.")) {
                    isDefault = true;
                } else {
                    isDefault = false;
                }
            }
        }
        return isDefault;
    }

    /**
     * Creates both grid adapters, sizes the grids on first layout, and hooks drag and drop to the
     * scroll view and savePictureOrder. rootView and scrollView must already be set. A placeholder
     * main picture means the draggable grid starts empty, so only empty slots show.
     */
    private void bindPictureGrid() {
        pictureGrid = (DynamicGridView) rootView.findViewById(R.id.profile_pictures_grid);
        emptyGrid = (GridView) rootView.findViewById(R.id.empty_pictures_grid);

        if (activity.user != null && !isDefaultPicture(activity.user)) {
            DebugLog.logInfo(LOG_TAG, "mainImage not Default");
            // The raw cast requires getImageUrls() to return an ArrayList at runtime; any other
            // List type would throw ClassCastException here.
            pictureAdapter = new PictureAdapter(activity, (ArrayList) activity.user.getImageUrls());
        } else {
            DebugLog.logInfo(LOG_TAG, "mainImageDefault");
            pictureAdapter = new PictureAdapter(activity, new ArrayList<String>());
        }
        emptyAdapter = new EmptySlotAdapter(activity);

        pictureGrid.setAdapter(pictureAdapter);
        emptyGrid.setAdapter(emptyAdapter);

        // Runs once after the first layout gives a real width, then removes itself. E.g. width 330
        // and spacing 15 give available 300, cell 100 and height 2 * 100 + 15 = 215, set on both
        // grids.
        final ViewTreeObserver viewTreeObserver = pictureGrid.getViewTreeObserver();
        viewTreeObserver
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        int width = pictureGrid.getWidth();

                        int horizontalSpacing = (int) activity.getResources().getDimension(R.dimen.edit_pictures_grid_spacing);
                        int availableWidth = width - (2 * horizontalSpacing);
                        int singleImageSize = availableWidth / 3;
                        int availableHeight = singleImageSize * 2 + horizontalSpacing;
                        ViewGroup.LayoutParams gridParams = pictureGrid.getLayoutParams();
                        gridParams.height = availableHeight;
                        pictureGrid.setLayoutParams(gridParams);

                        ViewGroup.LayoutParams emptyParams = emptyGrid.getLayoutParams();
                        emptyParams.height = availableHeight;
                        emptyGrid.setLayoutParams(emptyParams);

                        ViewTreeObserver observer = pictureGrid.getViewTreeObserver();

                        // removeOnGlobalLayoutListener exists from API 16 on; older devices need
                        // the deprecated name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            observer.removeOnGlobalLayoutListener(this);
                        } else {
                            observer.removeGlobalOnLayoutListener(this);
                        }
                    }
                });

        pictureGrid.setOnDragListener(new DynamicGridView.DragListener() {
            @Override
            public void onDragStarted(int position) {
                DebugLog.logInfo(LOG_TAG, "on drag started");
                // Keeps the scroll view from taking over the touch while a picture is dragged; it
                // is asked again on each position change.
                scrollView.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onDragPositionChanged(int from, int to) {
                DebugLog.logInfo(LOG_TAG, "on drag position changed");
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        });

        pictureGrid.setOnDropListener(new DynamicGridView.DropListener() {
            @Override
            public void onDrop() {
                // Gives touch handling back to the scroll view, then saves; savePictureOrder
                // uploads only when the new order differs from activity.user's list.
                scrollView.requestDisallowInterceptTouchEvent(false);
                savePictureOrder();
            }
        });
    }

    /**
     * Finds the four tag sections, makes each header toggle its tag list, fills each list from the
     * activity's option lists with the user's current tags, and hides sections the activity has
     * turned off. Header taps only change visibility, icon and scroll position; the chosen tags
     * are read later by updateProfile from selectedTags.
     */
    private void bindTagLayouts() {
        majorsLayout = (LinearLayout) rootView.findViewById(R.id.majors_layout);
        majorsButton = (ImageButton) rootView.findViewById(R.id.major_button);
        majorsTags = (TagLayout) rootView.findViewById(R.id.major_tags);
        interestsLayout = (LinearLayout) rootView.findViewById(R.id.interests_layout);
        interestsButton = (ImageButton) rootView.findViewById(R.id.interests_button);
        interestsTags = (TagLayout) rootView.findViewById(R.id.interests_tags);
        affiliationLayout = (LinearLayout) rootView.findViewById(R.id.affiliation_layout);
        affiliationButton = (ImageButton) rootView.findViewById(R.id.affiliation_button);
        affiliationTags = (TagLayout) rootView.findViewById(R.id.affiliation_tags);
        sportsClubsLayout = (LinearLayout) rootView.findViewById(R.id.sports_clubs_layout);
        sportsClubsButton = (ImageButton) rootView.findViewById(R.id.sports_clubs_button);
        sportsClubsTags = (TagLayout) rootView.findViewById(R.id.sports_clubs_tags);

        // Opening scrolls to just below the about-me box plus bottomOffset. Closing scrolls to the
        // top when affiliation and sports clubs are both closed, otherwise to the bottom of the
        // sports clubs tags.
        majorsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (majorsTags.getVisibility() == View.GONE) {
                    UiUtils.showAnimated(majorsTags);
                    //scroll so that tags stay in the view
                    UiUtils.smoothScrollToPosition(scrollView, aboutMeInput.getBottom() + bottomOffset);
                    majorsButton.setBackgroundResource(R.drawable.ic_expand_less_black_24dp);
                } else {
                    UiUtils.hideAnimated(majorsTags);
                    if (affiliationTags.getVisibility() == View.GONE && sportsClubsTags.getVisibility() == View.GONE) { //if affiliation and sports clubs are collapsed then scroll to top
                        UiUtils.smoothScrollToPosition(scrollView, 0);
                    } else { //scroll to next one
                        UiUtils.smoothScrollToPosition(scrollView, sportsClubsTags.getBottom());
                    }
                    majorsButton.setBackgroundResource(R.drawable.ic_expand_more_black_24dp);
                }
            }
        });
        // Opens to the same spot as majors, with no other section heights added; closing always
        // scrolls to the bottom of the sports clubs tags.
        interestsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interestsTags.getVisibility() == View.GONE) {
                    UiUtils.showAnimated(interestsTags);
                    UiUtils.smoothScrollToPosition(scrollView, aboutMeInput.getBottom() + bottomOffset);
                    interestsButton.setBackgroundResource(R.drawable.ic_expand_less_black_24dp);
                } else {
                    UiUtils.hideAnimated(interestsTags);
                    UiUtils.smoothScrollToPosition(scrollView, sportsClubsTags.getBottom());
                    interestsButton.setBackgroundResource(R.drawable.ic_expand_more_black_24dp);
                }
            }
        });
        // The open target adds the majors tags height; e.g. an about-me bottom of 400 and a majors
        // height of 120 give 400 + 120 + 20 = 540.
        affiliationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (affiliationTags.getVisibility() == View.GONE) {
                    UiUtils.showAnimated(affiliationTags);
                    UiUtils.smoothScrollToPosition(scrollView, aboutMeInput.getBottom() + majorsTags.getHeight() + bottomOffset);
                    affiliationButton.setBackgroundResource(R.drawable.ic_expand_less_black_24dp);
                } else {
                    UiUtils.hideAnimated(affiliationTags);
                    UiUtils.smoothScrollToPosition(scrollView, sportsClubsTags.getBottom());
                    affiliationButton.setBackgroundResource(R.drawable.ic_expand_more_black_24dp);
                }
            }
        });
        // The open target adds both the majors and affiliation tag heights; closing scrolls to the
        // sports clubs tags' own bottom.
        sportsClubsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sportsClubsTags.getVisibility() == View.GONE) {
                    UiUtils.showAnimated(sportsClubsTags);
                    UiUtils.smoothScrollToPosition(scrollView, aboutMeInput.getBottom() + majorsTags.getHeight() + affiliationTags.getHeight() + bottomOffset);
                    sportsClubsButton.setBackgroundResource(R.drawable.ic_expand_less_black_24dp);
                } else {
                    UiUtils.hideAnimated(sportsClubsTags);
                    UiUtils.smoothScrollToPosition(scrollView, sportsClubsTags.getBottom());
                    sportsClubsButton.setBackgroundResource(R.drawable.ic_expand_more_black_24dp);
                }
            }
        });

        // Each TagLayout is seeded from an activity option list plus the user's current tags of
        // that category. Limits are majors 3, affiliation 1, sports clubs 5 and interests 8.
        majorsTags.setTouchEnabled(true);
        List<SelvebexTag> majors = activity.user.getMajors();
        majorsTags.addTags(activity.majorTagOptions, majors);
        majorsTags.setTagsLimit(3);
        // Tapping the layout itself clears its selectionChanged flag; each of the four layouts
        // gets the same listener.
        majorsTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                majorsTags.selectionChanged = false;
            }
        });

        DebugLog.logInfo(LOG_TAG, "major done");
        affiliationTags.setTouchEnabled(true);
        List<SelvebexTag> affiliations = activity.user.getGreekLife();
        affiliationTags.addTags(activity.greekLifeTagOptions, affiliations);
        affiliationTags.setTagsLimit(1);
        affiliationTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                affiliationTags.selectionChanged = false;
            }
        });

        sportsClubsTags.setTouchEnabled(true);
        List<SelvebexTag> org = activity.user.getOrganizations();
        sportsClubsTags.addTags(activity.organizationTagOptions, org);
        sportsClubsTags.setTagsLimit(5);
        sportsClubsTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sportsClubsTags.selectionChanged = false;
            }
        });

        interestsTags = (TagLayout) rootView.findViewById(R.id.interests_tags);
        interestsTags.setTouchEnabled(true);
        List<SelvebexTag> interests = activity.user.getInterests();
        interestsTags.addTags(activity.interestTagOptions, interests);
        interestsTags.setTagsLimit(8);
        interestsTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interestsTags.selectionChanged = false;
            }
        });


        //if greek life is not enabled then hide affiliations button/tags
        if (!activity.greekLifeEnabled) {
            // This local shadows the field but finds the same view; hiding and disabling it
            // removes the header and its tap target.
            View affiliationLayout = rootView.findViewById(R.id.affiliation_layout);
            affiliationLayout.setVisibility(View.GONE);
            affiliationLayout.setEnabled(false);
        }

        // Without expanded tags, only interests, plus affiliation when greek life is on, remain on
        // screen.
        if (!activity.expandedTagsEnabled) {
            View majorsLayout = rootView.findViewById(R.id.majors_layout);
            majorsLayout.setVisibility(View.GONE);
            majorsLayout.setEnabled(false);

            View sportsClubsLayout = rootView.findViewById(R.id.sports_clubs_layout);
            sportsClubsLayout.setVisibility(View.GONE);
            sportsClubsLayout.setEnabled(false);
        }
    }

    private void setupBasicFields() {
    }

    private void setupExtraFields() {
    }

    private void launchCamera() {
        // cameraCapture is created in onCreateView before any slot can be tapped, so it exists
        // whenever this runs.
        cameraCapture.startCameraIntent();
    }

    /**
     * Builds the helper whose callbacks report camera outcomes. Only onUriDiscarded goes on,
     * handing the photo URI to CropHelper; a captured photo or a missing URI is only logged, and
     * the other failures show a long toast.
     */
    private void createCameraCapture() {
        cameraCapture = new CameraIntentHelper(getActivity(), new CameraIntentCallback() {
            @Override
            public void onPhotoCaptured(Date aDate, Uri aPhotoUri, int imageOrientation) {
                Log.d("Camera", "on photo uri found");
            }

            @Override
            public void onUriDiscarded(Uri aPhotoUri) {
                CropHelper.startCrop(aPhotoUri, getActivity());
            }

            @Override
            public void onNoPhotoReturned() {
                Log.d("Camera", "Photo URI not found");
            }

            @Override
            public void onCaptureCancelled() {
                Toast.makeText(
                        getActivity().getApplicationContext(),
                        "Warning: Camera Intent Cancelled",
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStorageUnavailable() {
                Toast.makeText(
                        getActivity().getApplicationContext(),
                        "SD Card not mounted",
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCameraUnavailable() {
                Toast.makeText(
                        getActivity().getApplicationContext(),
                        "Error: Could not take photo",
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCaptureError(Exception e) {
                Toast.makeText(
                        getActivity().getApplicationContext(),
                        "Error: Something unexpected occurred.",
                        Toast.LENGTH_LONG).show();

                // String.valueOf turns a null exception message into the text "null" before
                // logging.
                Log.d(getClass().getName(), String.valueOf(e.getMessage()));
            }
        });
    }

    /**
     * Rebuilds both adapters from the given activity's user, as bindPictureGrid does but with no
     * null-user check, so activity.user must be set and bindPictureGrid must already have assigned
     * both grids.
     */
    public void refreshAdapters(SelvebexMainActivity activity) {
        if (!isDefaultPicture(activity.user)) {
            DebugLog.logInfo(LOG_TAG, "mainImage not Default");
            pictureAdapter = new PictureAdapter(activity, (ArrayList) activity.user.getImageUrls());
        } else {
            DebugLog.logInfo(LOG_TAG, "mainImageDefault");
            pictureAdapter = new PictureAdapter(activity, new ArrayList<String>());
        }
        emptyAdapter = new EmptySlotAdapter(activity);

        pictureGrid.setAdapter(pictureAdapter);
        emptyGrid.setAdapter(emptyAdapter);
    }

    /**
     * With equal lengths the URLs are compared index by index; e.g. adapter [a, b] against user
     * [b, a] differs at index 0 and returns true, while identical lists return false.
     */
    public boolean hasPictureChanges() {
        boolean hasChanges = true;
        if (pictureAdapter.getCount() == ((SelvebexMainActivity) getActivity()).user.getImageUrls().size()) {  //if there's a count mismatch then there are definitely changes
            hasChanges = false;
            for (int i = 0; i < ((SelvebexMainActivity) getActivity()).user.getImageUrls().size(); i++) {
                if (!((String) pictureAdapter.getItem(i)).equals(((SelvebexMainActivity) getActivity()).user.getImageUrls().get(i))) {
                    hasChanges = true;
                    break;
                }
            }
        }
        return hasChanges;
    }

    public void savePictureOrder() {
        // The order is read from the adapter before the comparison; when it differs, activity.user
        // takes it as its image list and the upload sends that list.
        ArrayList<String> newOrder = new ArrayList<>();
        for (int i = 0; i < pictureAdapter.getCount(); i++) {
            newOrder.add((String) pictureAdapter.getItem(i));
        }

        if (hasPictureChanges()) {
            ((SelvebexMainActivity) getActivity()).user.setImageUrls(newOrder);
            uploadPictures();
        }
    }

    /**
     * Sends activity.user's image URLs as the picture order and, on success, refills the draggable
     * grid from the URLs the server returns. Offline it only toasts, and any local change already
     * made to activity.user stays in place.
     */
    public void uploadPictures() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        } else {
            // This local is captured by the callback below and refers to the same host activity as
            // the field.
            SelvebexMainActivity activity = (SelvebexMainActivity) getActivity();

            if (uploadTask != null) {
                uploadTask.cancel(true);
            }

            // Any drag still in progress is stopped before the response replaces the list it is
            // reordering.
            pictureGrid.cancelDrag();

            uploadTask = SelvebexServerCalls.updatePictureOrder(activity.authToken, activity.userId,
                    (ArrayList) activity.user.getImageUrls(),
                    new JsonCallback() {
                        @Override
                        public void onResponse(JSONObject response, int serverCode, String... errorMessage) {
                            if (serverCode == 401) {
                                Toast.makeText(getActivity(), "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                                activity.logout();
                            } else if (serverCode == 200) {
                                try {
                                    // parseImageUrls refreshes the user's URLs from the response;
                                    // the adapter is then cleared and refilled from them, and the
                                    // empty grid is notified so its visible slots follow the new
                                    // picture count.
                                    activity.user.parseImageUrls(response);

                                    pictureAdapter.clearAll();
                                    pictureAdapter.appendItems(activity.user.getImageUrls());
                                    pictureAdapter.notifyDataSetChanged();
                                    emptyAdapter.notifyDataSetChanged();

                                    activity.tabsViewPager.getAdapter().notifyDataSetChanged();
                                    activity.tabsViewPager.refreshMoreTab();

                                    UiUtils.showToast(" Saved ", activity);
                                } catch (Exception e) {
                                    DebugLog.logWarning(LOG_TAG, "User get json error");
                                    UiUtils.showToast("Bad Connection.", activity);
                                }
                            } else {
                                // Any code other than 200 or 401 shows the server's message when
                                // it is a valid string; a response with no message falls through
                                // to the generic toast.
                                try {
                                    String message = response.getString("message");
                                    if (UiUtils.isValidString(message)) {
                                        UiUtils.showToast(message, activity);
                                    }
                                } catch (Exception ignored) {
                                    UiUtils.showToast("An error occurred. Please try again.", activity);
                                }
                            }
                            // The grid's selection is cleared after every response, whatever the
                            // server code.
                            pictureGrid.setSelectedPosition(-1);
                        }
                    });
        }
    }

    /**
     * Runs after onCreateView in the Fragment lifecycle, so pictureGrid and cameraCapture exist
     * here; the camera helper restores what onSaveInstanceState stored.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pictureGrid.setWobbleInEditMode(false);
        pictureGrid.setSelectedPosition(-1);
        cameraCapture.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (cameraPending) {
            cameraCapture.onActivityResult(requestCode, resultCode, data);
        } else if (galleryPending) {
            try {
                activity.pendingPicturePath = data.getStringExtra("path");
                DebugLog.logInfo(LOG_TAG, "newImagePath loaded in onActivityResult");
                if (activity.isLoggedIn() && activity.user != null) {
                    DebugLog.logInfo(LOG_TAG, "upload new picture called from onActivityResult");

                    activity.uploadProfilePicture();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters here: the camera helper and scroll view exist before the picture grid is
     * bound, aboutMeInput is assigned before the tag headers that scroll to it are wired, and
     * updateButton is set before updateProfile can run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View.OnClickListener backClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManagerHelper.hideEditProfile((SelvebexMainActivity) getActivity());
            }
        };
        OverlayContainer resultsContainer = new OverlayContainer(getActivity(), "Edit Profile", backClick);
        // With attachToRoot true, inflate returns the attach point itself, so rootView is that
        // parent and findViewById reaches the inflated layout through it; the container is what
        // gets returned.
        rootView = inflater.inflate(R.layout.edit_profile, resultsContainer.getAttachPoint(), true);
        activity = (SelvebexMainActivity) getActivity();

        createCameraCapture();

        scrollView = (LockableScrollView) rootView.findViewById(R.id.edit_profile_scroll);

        bindPictureGrid();

        aboutMeInput = (EditText) rootView.findViewById(R.id.about_me_text);
        charCountView = (TextView) rootView.findViewById(R.id.about_me_char_count);
        aboutMeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows 150 minus the current length, so 40 characters show 110; the border is
                // gray when empty and blue otherwise.
                charCountView.setText("" + (150 - s.length()));
                if (s.length() == 0) {
                    aboutMeInput.setBackgroundResource(R.drawable.gray_border_square);
                } else {
                    aboutMeInput.setBackgroundResource(R.drawable.blue_border_square);
                }
            }
        });
        // Set after the watcher is attached, so the counter and border match the pre-filled text.
        aboutMeInput.setText(activity.user.getAboutMe());

        bindTagLayouts();

        // Gender, custom gender and year are read from the user only here; updateProfile later
        // sends these stored values.
        genderType = activity.user.getGender();
        customGender = activity.user.getCustomGender();
        year = activity.user.getYear();

        setupBasicFields();
        setupExtraFields();

        updateButton = (Button) rootView.findViewById(R.id.update_button);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false keeps the screen open after a successful update.
                updateProfile(false);
            }
        });

        return resultsContainer;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Lets the camera helper store its state for onActivityCreated to restore when the
        // fragment is recreated.
        cameraCapture.onSaveInstanceState(outState);
    }

    /**
     * Cells for the draggable grid; each item is an image URL shown in a circular target with a
     * delete button.
     */
    private class PictureAdapter extends MovableListAdapter {
        private LayoutInflater inflater;

        public PictureAdapter(Context context, ArrayList<String> imageUrls) {
            super(context, imageUrls, COLUMN_COUNT);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // New cells get a holder and a one-shot layout listener; recycled cells reuse the
            // holder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.profile_picture, parent, false);
                holder.imageView = (ImageView) convertView.findViewById(R.id.profile_picture);
                holder.deleteButton = convertView.findViewById(R.id.delete_button);
                holder.deleteButton.setVisibility(View.VISIBLE);

                final View itemView = convertView;
                holder.deleteButton.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @SuppressLint("NewApi")
                            @Override
                            public void onGlobalLayout() {
                                // Places the delete button using half the cell width and half its
                                // own width, then hands the cell width to applyGridPadding, which
                                // acts only on its first call.
                                UiUtils.positionRightBottom(holder.deleteButton, itemView.getWidth() / 2, holder.deleteButton.getWidth() / 2);

                                applyGridPadding(itemView.getWidth());

                                ViewTreeObserver observer = holder.deleteButton.getViewTreeObserver();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    observer.removeOnGlobalLayoutListener(this);
                                } else {
                                    observer.removeGlobalOnLayoutListener(this);
                                }
                            }
                        });

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Create target
            String url = (String) getItem(position);
            SelvebexMainActivity activity = (SelvebexMainActivity) getActivity();
            UiUtils.loadImageUrlIntoWithView(activity, new CircleImageView.CircleImageTarget(holder.imageView), url, null);

            // A new listener is set on every bind, so the captured position matches the item now
            // shown in this cell.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting is refused while the user has one picture or fewer, so this button
                    // never takes the profile down to zero pictures.
                    if (activity.user.getImageUrls().size() <= 1) {
                        UiUtils.showToast("You must add a new picture before deleting this picture", activity);
                    } else {
                        AlertDialog.Builder builder = UiUtils.createDialogBuilder(activity);
                        builder.setMessage("Delete this picture?")
                                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        deletePicture(position);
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
                }
            });

            return convertView;
        }

        /**
         * Removes the URL from the adapter, then the same index from activity.user, only when the
         * index lies inside the user's list; both adapters are then refreshed and uploadPictures
         * runs even when the index was out of range.
         */
        private void deletePicture(int position) {
            SelvebexMainActivity activity = (SelvebexMainActivity) getActivity();

            if (position >= 0 && position < activity.user.getImageUrls().size()) {
                pictureAdapter.removeItemAndRefresh(activity.user.getImageUrls().get(position));
                activity.user.getImageUrls().remove(position);
            }

            pictureAdapter.notifyDataSetChanged();
            emptyAdapter.notifyDataSetChanged();
            uploadPictures();
        }

        private class ViewHolder {
            private ImageView imageView;
            private View deleteButton;
        }
    }

    /**
     * Placeholder grid that always reports MAX_PICTURES slots; only position and pictureAdapter's
     * count decide what each slot shows.
     */
    private class EmptySlotAdapter extends ArrayAdapter<String> {
        private LayoutInflater inflater;

        public EmptySlotAdapter(Context context) {
            super(context, R.layout.profile_picture, R.id.profile_picture);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return MAX_PICTURES;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SelvebexMainActivity activity = (SelvebexMainActivity) getActivity();

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.empty_profile_picture, parent, false);
            }

            // Slots covered by pictures are made invisible, so with 4 pictures only slots 4 and 5
            // show and can be tapped.
            if (position < pictureAdapter.getCount()) {
                convertView.setVisibility(View.INVISIBLE);
            } else {
                convertView.setVisibility(View.VISIBLE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLog.logInfo(LOG_TAG, "Should start upload");
                    // Both flags are cleared before the chooser opens, so cancelling the dialog
                    // leaves onActivityResult with nothing to route.
                    galleryPending = false;
                    cameraPending = false;

                    AlertDialog.Builder builder = UiUtils.createDialogBuilder(getActivity());
                    builder.setTitle("Upload Photo");

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    builder.setNeutralButton("Gallery", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // galleryPending makes onActivityResult read a path from the returned
                            // intent.
                            galleryPending = true;
                            Intent galleryIntent = new Intent(getActivity(), Gallery.class);
                            // 2 is the request code
                            getActivity().startActivityForResult(galleryIntent, 2);
                        }

                    });

                    builder.setPositiveButton("Camera", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // cameraPending makes onActivityResult pass the result to the camera
                            // helper.
                            cameraPending = true;
                            launchCamera();
                        }
                    });

                    UiUtils.showStyledDialog(builder);
                }
            });

            return convertView;
        }
    }
}
