/*
 * Loads the mobile-number rows of visible contacts through a CursorLoader, shows them in a
 * checkable list, and sends SMS invites through a server call. onCreate builds the adapter.
 * onCreateView inflates the layout and wires the buttons. onActivityCreated attaches the adapter
 * and starts loader 1, whose results reach the adapter through onLoadFinished. Checked numbers
 * collect in selectedNumbers, which bindView reads to choose between inviting everyone and
 * inviting the selection. The server response updates invite counters and screens on the host,
 * which must be a SelvebexMainActivity for the casts to succeed.
 */
package net.selvebex.selvebex;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.ui.OverlayContainer;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONObject;

/**
 * This fragment shows a list of Contacts.
 */
public class SelectContactsFragment extends Fragment implements LoaderManager.LoaderCallbacks
{

    /**
     * A {@link android.widget.CursorAdapter} that lists the contacts' mobile numbers,
     * each with a box to select it for an invite.
     */
    public ContactsAdapter adapter;
    private ListView listView;
    private View confirmView;
    private View addButton;
    private View skipButton;
    private Button selectAllButton;
    private TextView helpText;
    private HashSet<String> selectedSet = new HashSet<>();
    /**
     * Numbers of the checked rows, kept as a list, not a set. confirmInvite passes this same list
     * to the request, and a 201 response clears it.
     */
    protected List<String> selectedNumbers = new ArrayList<>();
    /**
     * Recomputed by every bindView: true while selectedNumbers is empty, false otherwise. It picks
     * both the dialog text and which numbers confirmInvite sends.
     */
    boolean allSelected = true;
    /**
     * Static, so these colours are shared by every instance and reassigned each time
     * onActivityCreated runs.
     */
    private static int blueColor;
    private static int whiteColor;
    private static int transparentColor;
    /**
     * Read only in onActivityCreated, so setting it later has no visible effect until that method
     * runs again.
     */
    private boolean confirmShown = false;
    /**
     * Created by sendInvites and dismissed by enableInviteButton when it is not null.
     */
    private ProgressDialog progress;

    /**
     * Array positions in projection are used as column indexes elsewhere: 1 for the name and 2 for
     * the number in bindView and confirmInvite, and 3 for the sort key in the AlphabetIndexer.
     * Reordering the array breaks all three.
     */
    public interface ContactsQuery
    {
        // The content URI for the phone number rows of all contacts
        Uri contactUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        // An array specifying which columns to return.
        @SuppressLint("InlinedApi")
        String[] projection =
                {
                        // The database row id.
                        Phone._ID,
                        // The contact's display name.
                        Phone.DISPLAY_NAME_PRIMARY,
                        // The phone number of the contact.
                        Phone.NUMBER,
                        // The sort key, also used by the alphabet indexer.
                        Phone.SORT_KEY_PRIMARY,
                        // The phone number type (Home, Work, etc.)
                        Phone.TYPE,
                        // A content URI for the contact's photo thumbnail.
                        Phone.PHOTO_THUMBNAIL_URI
                };
    }

    /**
     * Reached from both the toolbar's back arrow and the skip button.
     */
    public void returnToMain() {
        // The host must be a SelvebexMainActivity, or this cast throws.
        FragmentManagerHelper.hideSelectContacts((SelvebexMainActivity) getActivity());
    }

    public void updateContacts(Loader<Cursor> loader, Cursor data)
    {
        // Only loader 1 is handled, and cursors from any other id are ignored.
        switch (loader.getId())
        {
            case 1:
                adapter.swapCursor(data);
                break;
        }
    }

    public void sendInvites(List<String> toInvite) {
        final SelvebexMainActivity activity = ((SelvebexMainActivity) getActivity());
        // The dialog is indeterminate and not cancelable, so it stays until enableInviteButton
        // dismisses it.
        progress = ProgressDialog.show(activity, "", "Sending invites. Please wait...", true, false);

        // Without a network the request is never made, so the button is re-enabled here. Otherwise
        // the server callback re-enables it.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "No Internet Connection.", Toast.LENGTH_SHORT).show();
            progress.dismiss();
            enableInviteButton();
        } else {
            DebugLog.logInfo("SelectContactsFragment", "Inviting: " + toInvite);
            sendInviteRequest(activity, toInvite);
        }
    }

    public void sendInviteRequest(final SelvebexMainActivity activity, final List<String> toInvite) {
        final String inviteType;

        // shouldFetchProfile true selects "unlock_invite", false selects "invite_bonus". The
        // callback branches on this same value.
        if (activity.shouldFetchProfile) {
            inviteType = "unlock_invite";
        } else {
            inviteType = "invite_bonus";
        }

        SelvebexServerCalls.inviteFriends(activity.getAuthToken(), activity.getSessionUserId(), toInvite, inviteType, new JsonCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, int statusCode, String... errMsg) {

                // After logout the code still falls through to enableInviteButton at the end of
                // the callback.
                if (statusCode == 401) {
                    Toast.makeText(activity, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                    activity.logout();
                } else if (statusCode == 201) {
                    try {
                        DebugLog.logInfo("SelectContactsFragment", jsonObject.toString());
                        // Clearing happens before "message" is read, so a body without that key
                        // still empties the list and then reaches the outer catch. When the
                        // request came from checked rows, this list is selectedNumbers, so the
                        // selection is dropped.
                        toInvite.clear();
                        final String message = jsonObject.getString("message");
                        if(inviteType.equals("invite_bonus")) {
                            // A failure while reading the bonus fields is only printed. The
                            // message toast and the adapter refresh below still run.
                            try {
                                activity.currentInviteBonusCount = jsonObject.getInt("current_invite_bonus_count");
                                activity.inviteBonusThreshold = jsonObject.getInt("invite_bonus_threshold");
                                activity.bonusTimeLeft = jsonObject.getString("bonus_time_left");
                                activity.inviteCard.setText();
                                activity.bonusThresholdReached = jsonObject.getBoolean("has_reached_invite_bonus_threshold");
                                activity.alertsAdapter.notifyDataSetChanged();
                                // The whole condition is true whenever bonusThresholdReached is
                                // true, so goToCounter runs exactly in that case.
                                if((activity.bonusThresholdReached && activity.tabsToolbar.mode == 2) || activity.bonusThresholdReached) {
                                    activity.tabsViewPager.goToCounter();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else if(inviteType.equals("unlock_invite") && activity.shouldFetchProfile) {
                            try {
                                activity.inviteUnlockCount = jsonObject.getInt("unlock_invite_current_count");
                                activity.inviteUnlockThreshold = jsonObject.getInt("unlock_invite_threshold");
                                // Either the server flag or the local count can lift the lock.
                                // Example: a count of 5 against a threshold of 5 clears
                                // shouldFetchProfile even if the flag is false, while 3 against 5
                                // with the flag false leaves it set.
                                if(jsonObject.getBoolean("unlock_invite_threshold_met")) {
                                    activity.shouldFetchProfile = false;
                                }

                                if(activity.shouldFetchProfile && activity.inviteUnlockCount >= activity.inviteUnlockThreshold) {
                                    activity.shouldFetchProfile = false;
                                }

                                if(!activity.shouldFetchProfile) {
                                    FragmentManagerHelper.hideLockedSchool(activity);
                                }
                                else {
                                   // Here the lock stays, so only the invite text on the locked
                                   // screen is refreshed, and only if that fragment exists.
                                   if(FragmentManagerHelper.lockedSchoolFragment != null)
                                       FragmentManagerHelper.lockedSchoolFragment.updateInviteText();
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Rebinds the visible rows. With selectedNumbers now empty, every checkbox
                        // clears and bindView sets the label back to getSelectAllLabel.
                        adapter.notifyDataSetChanged();
                        UiUtils.showToast(message, activity);
                    } catch (Exception e) {
                        DebugLog.logWarning("SelectContactsFragment", "Invite json error on callback.");
                        UiUtils.showToast("Bad Connection.", activity);
                    }
                } else {
                    // A missing body or a missing "message" key throws, and the generic toast is
                    // shown instead.
                    try {
                        UiUtils.showToast(jsonObject.getString("message"), activity);
                    } catch (Exception e) {
                        UiUtils.showToast("Bad Connection.", activity);
                    }
                }
                // Runs after every status branch, so the progress dialog closes and the button
                // returns even on errors.
                enableInviteButton();
            }
        });
    }

    public String getHelpText() {
        // Empty, so the help text view filled in onCreateView shows nothing.
        return "";
    }

    public String getSelectAllLabel() {
        // bindView shows this label while no row is checked and "INVITE" otherwise.
        return "SELECT ALL";
    }

    public View.OnClickListener getSelectAllListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list only shows a toast, and the dialog does not open.
                if (adapter.getCount() < 1) {
                    UiUtils.showToast("No contacts to select!", SelectContactsFragment.this.getActivity());
                    return;
                }
                showConfirmDialog();
            }
        };
    }

    public void showConfirm() {
        confirmShown = true;
    }

    /**
     * The message is read from allSelected when the dialog opens. Cancel only closes it, and
     * Confirm calls confirmInvite.
     */
    public void showConfirmDialog() {
        new MaterialDialog.Builder(getActivity())
                .title("Are you sure?")
                .content(getConfirmMessage())
                .positiveText("Confirm").negativeText("Cancel")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        confirmInvite();
                    }
                }).show();
    }

    public void confirmInvite() {
        // Disabling first blocks a second send while one is pending. enableInviteButton turns the
        // button back on.
        disableInviteButton();
        // Example: 3 rows and none checked means allSelected is true, so all 3 numbers are sent.
        // With one row checked, only selectedNumbers goes.
        if (allSelected) {
            final List<String> contacts = new LinkedList<>();
            // Collects column 2 from every cursor row in adapter order. A row that throws is
            // skipped after its stack trace is printed.
            for (int i = 0; i < adapter.getCount(); i++) {
                try {
                    Cursor cursor = (Cursor) adapter.getItem(i);
                    // Column 2 holds the phone number
                    contacts.add(cursor.getString(2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            sendInvites(contacts);
        } else {
            // The live list is passed, not a copy, so the success callback's clear also empties
            // the selection.
            sendInvites(selectedNumbers);
        }
    }

    public String getConfirmMessage() {
        return allSelected ? "Pressing confirm will send an anonymous SMS invite to all your contacts" : "Pressing confirm will send an anonymous SMS invite to your selected contacts";
    }

    public void enableInviteButton() {
        if (progress != null) progress.dismiss();
        selectAllButton.setEnabled(true);
    }

    public void disableInviteButton() {
        selectAllButton.setEnabled(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // getColor(int) on Resources is deprecated on newer API levels but still returns the
        // colour.
        blueColor = getActivity().getResources().getColor(R.color.friendsyblue);
        whiteColor = getActivity().getResources().getColor(R.color.white);
        transparentColor = getActivity().getResources().getColor(R.color.transparent);
        // confirmView already exists here because onCreateView ran before this method.
        if (confirmShown) confirmView.setVisibility(View.VISIBLE);
        listView = (ListView) getView().findViewById(R.id.contacts_list);
        // The adapter is attached before the loader starts, so the first cursor lands in a list
        // that is already showing it.
        listView.setAdapter(adapter);
        // initLoader reuses an existing loader 1 if there is one, so re-creation delivers its
        // current cursor instead of querying again.
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Built here so it exists before onActivityCreated attaches it and before any loader
        // callback swaps a cursor into it.
        adapter = new ContactsAdapter(getActivity());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle)
    {
        CursorLoader loader = null;
        switch (i)
        {
            case 1:
                Uri contentUri = ContactsQuery.contactUri;
                // Filters to rows with a non-empty name, in a visible group, belonging to a
                // contact with a phone number, and of mobile type only. Sorting by
                // SORT_KEY_PRIMARY gives the sorted column that AlphabetIndexer needs.
                loader = new CursorLoader(
                        getActivity(),  // Context
                                contentUri, // Table to query
                                ContactsQuery.projection,     // Projection to return
                                Phone.DISPLAY_NAME + "<>''"
                                + " AND " + Contacts.IN_VISIBLE_GROUP + "=1"
                                + " AND " + Contacts.HAS_PHONE_NUMBER + "=1"
                                + " AND " + Phone.TYPE + "=" + Phone.TYPE_MOBILE,
                        null,           // No selection arguments
                        Phone.SORT_KEY_PRIMARY         // Sort order
                );
                break;
            default:
                // Any id other than 1 gets a warning, and null is returned.
                DebugLog.logWarning("SelectContactsFragment", "onCreateLoader - incorrect ID provided (" + i + ")");
        }
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.contacts_view, container, false);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.overlay_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_48dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { returnToMain(); } });
        toolbar.setTitle("Invite Contacts");
        // The toolbar is styled through OverlayContainer, and then the whole tree gets the light
        // typeface as well.
        OverlayContainer.applyTypefaceRecursively(toolbar, UiUtils.getLightTypeface(getActivity().getApplicationContext()), getActivity());
        UiUtils.applyTypefaceRecursively(rootView, UiUtils.getLightTypeface(getActivity().getApplicationContext()));
        confirmView = rootView.findViewById(R.id.contacts_confirm);
        addButton = rootView.findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // The fade targets the tapped button, not confirmView. confirmView is made fully
                // opaque, then set to GONE when the 250 ms fade of the button ends, and the button
                // is left at alpha 0.
                confirmView.setAlpha(1);
                ObjectAnimator fade = ObjectAnimator.ofPropertyValuesHolder(v, PropertyValuesHolder.ofFloat("alpha", 0));
                fade.setDuration(250);
                fade.setInterpolator(new AccelerateDecelerateInterpolator());
                fade.addListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        confirmView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {

                    }
                });
                fade.start();
            }
        });
        skipButton = rootView.findViewById(R.id.skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              returnToMain();
                                          }
                                      }
        );

        selectAllButton = (Button) rootView.findViewById(R.id.select_all_button);
        selectAllButton.setOnClickListener(getSelectAllListener());
        helpText = (TextView) rootView.findViewById(R.id.invite_sms_help_text);
        helpText.setText(getHelpText());
        return rootView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object d)
    {
        // The raw LoaderCallbacks type delivers an Object, which is cast to the Cursor produced by
        // loader 1.
        updateContacts(loader, (Cursor)d);
    }

    @Override
    public void onLoaderReset(Loader loader)
    {
        switch (loader.getId())
        {
            case 1:
                // Dropping the cursor before the loader releases it keeps the adapter from reading
                // it afterward. getCount then reports 0.
                adapter.swapCursor(null);
                break;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // listView is assigned in onActivityCreated, which runs before any pause.
        listView.setSelection(0);
    }

    /**
     * Also a SectionIndexer, so the list can jump to sections by letter through the
     * AlphabetIndexer.
     */
    public class ContactsAdapter extends CursorAdapter implements SectionIndexer
    {
        private LayoutInflater inflater;
        private AlphabetIndexer indexer;

        public ContactsAdapter(Context context)
        {
            // Starts with no cursor. Flags 0 means the adapter neither requeries nor registers a
            // content observer, and the loader supplies new cursors instead.
            super(context, null, 0);
            inflater = LayoutInflater.from(context);

            String alphabet = context.getString(R.string.alphabet);
            // Initialize the indexer to use the alphabet on the sort key column.
            indexer = new AlphabetIndexer(null, 3, alphabet);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            View view = inflater.inflate(R.layout.contact_list_item, parent, false);
            // The holder is cached in the view's tag, so bindView finds the child views without
            // searching again.
            ViewHolder holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.text1);
            holder.phoneView = (TextView) view.findViewById(R.id.text2);
            holder.selectBox = (CheckBox) view.findViewById(R.id.select_box);
            holder.rowLayout = (LinearLayout) view.findViewById(R.id.contact_view);
            view.setTag(holder);
            UiUtils.applyTypefaceRecursively(view, UiUtils.getLightTypeface(getActivity().getApplicationContext()));
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.nameView.setText(cursor.getString(1));
            holder.phoneView.setText(cursor.getString(2));

            final String phone = cursor.getString(2);

            // Runs for every bound row, so the label and allSelected follow the selection.
            // Example: one checked number gives "INVITE" and allSelected false.
            if (selectedNumbers.isEmpty()) {
                allSelected = true;
                selectAllButton.setText(getSelectAllLabel());
            } else {
                selectAllButton.setText("INVITE");
                allSelected = false;
            }

            // The listener captures this binding's number. If two rows share a number, checking
            // both adds it twice, and contains keeps both rows checked until both copies are
            // removed.
            final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                    SelvebexMainActivity activity = (SelvebexMainActivity) getActivity();
                    if (isChecked) {
                            selectedNumbers.add(phone);
                    } else {
                            selectedNumbers.remove(phone);
                    }
                    // Rebinding after each change updates the button label and allSelected.
                    adapter.notifyDataSetChanged();
                }
            };

            // The listener is detached before setChecked, so a recycled row's old listener cannot
            // fire and add or remove the previous row's number.
            holder.selectBox.setOnCheckedChangeListener(null);
            holder.selectBox.setChecked(selectedNumbers.contains(phone));
            DebugLog.logInfo("SelectContactsFragment", "toInvite: " + selectedNumbers);
            holder.selectBox.setOnCheckedChangeListener(checkListener);
        }

        @Override
        public Cursor swapCursor(Cursor newCursor)
        {
            // The indexer is moved first so that it and the adapter share the same cursor. Null is
            // passed through on reset.
            indexer.setCursor(newCursor);
            return super.swapCursor(newCursor);
        }

        @Override
        public int getCount()
        {
            // With no cursor the count is 0, which makes the select-all listener show its "No
            // contacts" toast.
            return getCursor() == null ? 0 : super.getCount();
        }

        @Override
        public int getPositionForSection(int i)
        {
            // Returns 0 with no cursor instead of asking the indexer.
            return getCursor() == null ? 0 : indexer.getPositionForSection(i);
        }

        @Override
        public int getSectionForPosition(int i)
        {
            return getCursor() == null ? 0 : indexer.getSectionForPosition(i);
        }

        @Override
        public Object[] getSections()
        {
            // The sections come from the alphabet string, so they are returned even when there is
            // no cursor.
            return indexer.getSections();
        }

        /**
         * Filled once in newView and read back in bindView.
         */
        public class ViewHolder
        {
            TextView nameView;
            TextView phoneView;
            CheckBox selectBox;
            LinearLayout rowLayout;
        }
    }
}
