package net.selvebex.selvebex;

import static net.selvebex.selvebex.testing.AppDriver.fragmentIn;
import static net.selvebex.selvebex.testing.AppDriver.waitForRequest;
import static net.selvebex.selvebex.testing.AppDriver.waitForToast;
import static net.selvebex.selvebex.testing.TestServer.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.testing.AppDriver;
import net.selvebex.selvebex.testing.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** SMS invites from the invite screen, and invites to a mixer. */
@RunWith(RobolectricTestRunner.class)
public class ConnectInviteTest {

    /** The phone's contacts: two mobile numbers. */
    public static class FakeContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {1, "Ann Lee", "555-0101", "Ann Lee", 2, null});
            cursor.addRow(new Object[] {2, "Ben Moe", "555-0102", "Ben Moe", 2, null});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private SelvebexMainActivity activity;

    @Before
    public void setUp() {
        TestServer.reset();
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
    }

    /** Waits until the contacts list of the given invite screen shows both contacts. */
    private ListView waitForContacts(final Fragment invite) {
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = invite.getView() == null ? null
                        : (ListView) invite.getView().findViewById(R.id.contacts_list);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        ListView list = (ListView) invite.getView().findViewById(R.id.contacts_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private void check(ListView list, int row) {
        ((CheckBox) list.getChildAt(row).findViewById(R.id.select_box)).setChecked(true);
        AppDriver.idle();
    }

    private MaterialDialog latestMaterialDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private Fragment openSmsInvites() {
        activity = AppDriver.startSignedIn();
        activity.findViewById(R.id.more_button).performClick();
        AppDriver.idle();
        activity.findViewById(R.id.drawer_invite).performClick();
        AppDriver.idle();
        assertTrue(fragmentIn(activity, R.id.overlay_placeholder) instanceof InviteScreenFragment);

        activity.findViewById(R.id.sms_invite).performClick();
        AppDriver.idle();
        assertTrue(FragmentManagerHelper.selectContactsFragment instanceof SelectContactsFragment);
        return FragmentManagerHelper.selectContactsFragment;
    }

    @Test
    public void selectAllFromTheInviteScreenSendsAnSmsInviteToEveryContact() throws Exception {
        TestServer.reply("POST", "friend_invites_sms", 201,
                "{\"message\":\"Invites sent!\",\"current_invite_bonus_count\":3,\"invite_bonus_threshold\":5,"
                        + "\"bonus_time_left\":\"2 days\",\"has_reached_invite_bonus_threshold\":false}");
        Fragment invite = openSmsInvites();
        waitForContacts(invite);
        Button selectAll = (Button) invite.getView().findViewById(R.id.select_all_button);
        assertEquals("SELECT ALL", selectAll.getText().toString());

        selectAll.performClick();
        AppDriver.idle();
        assertEquals("Pressing confirm will send an anonymous SMS invite to all your contacts",
                latestMaterialDialog().getContentView().getText().toString());
        latestMaterialDialog().getActionButton(DialogAction.POSITIVE).performClick();

        JSONObject body = new JSONObject(waitForRequest("POST", "friend_invites_sms").body);
        assertEquals("[\"555-0101\",\"555-0102\"]", body.getJSONArray("contacts").toString());
        assertEquals("invite_bonus", body.getString("invite_type"));
        waitForToast("Invites sent!");
        assertEquals(3, activity.currentInviteBonusCount);
    }

    @Test
    public void withAContactCheckedOnlyThatContactIsInvited() throws Exception {
        TestServer.reply("POST", "friend_invites_sms", 201, "{\"message\":\"Invite sent!\"}");
        Fragment invite = openSmsInvites();
        ListView list = waitForContacts(invite);
        check(list, 1);
        Button button = (Button) invite.getView().findViewById(R.id.select_all_button);
        assertEquals("INVITE", button.getText().toString());

        button.performClick();
        AppDriver.idle();
        latestMaterialDialog().getActionButton(DialogAction.POSITIVE).performClick();

        JSONObject body = new JSONObject(waitForRequest("POST", "friend_invites_sms").body);
        assertEquals("[\"555-0102\"]", body.getJSONArray("contacts").toString());
    }

    @Test
    public void aMixersContactInviteSendsTheCheckedNumbersForThatRoom() throws Exception {
        TestServer.reply("GET", "meet/get_available_users", 200,
                "{\"all_users\":[{\"user_id\":\"21\",\"name\":\"Bea Cole\"}],\"suggested_users\":[],"
                        + "\"remaining_invites\":\"3\"}");
        TestServer.reply("POST", "friend_invites_sms", 201, "{\"message\":\"Mixer invites sent!\"}");
        activity = AppDriver.startSignedIn();
        // What a mixer's conversation opens with its "invite" action (ChatRoomConversationFragment).
        FragmentManagerHelper.showMixer(activity, "room-5");
        AppDriver.idle();
        assertEquals("/api/api.php/meet/get_available_users?room_id=room-5",
                waitForRequest("GET", "meet/get_available_users").path);

        activity.findViewById(R.id.invite_contacts_text).performClick();
        AppDriver.idle();
        Fragment mixerInvite = FragmentManagerHelper.mixerInviteFragment;
        assertTrue(mixerInvite instanceof MixerInviteFragment);
        ListView list = waitForContacts(mixerInvite);
        Button invite = (Button) mixerInvite.getView().findViewById(R.id.select_all_button);
        invite.performClick();
        AppDriver.idle();
        assertEquals("No contacts to invite!", ShadowToast.getTextOfLatestToast());
        assertNull(request("POST", "friend_invites_sms"));

        check(list, 0);
        invite.performClick();

        JSONObject body = new JSONObject(waitForRequest("POST", "friend_invites_sms").body);
        assertEquals("[\"555-0101\"]", body.getJSONArray("contacts").toString());
        assertEquals("mixer_invite", body.getString("invite_type"));
        assertEquals("room-5", body.getJSONObject("options").getString("room_id"));
    }
}
