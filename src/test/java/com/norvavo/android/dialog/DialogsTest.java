package com.norvavo.android.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavo.android.Applause;
import com.norvavo.android.R;
import com.norvavo.android.Sdk;
import com.norvavo.android.credentials.CredentialStore;
import com.norvavo.android.details.User;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.di.DefaultAppComponent;
import com.norvavo.android.dialog.tutorial.TutorialDialog;
import com.norvavo.android.protocol.identify.Identify;
import com.norvavo.android.protocol.model.SplashMessage;
import com.norvavo.android.ui.ProblemActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * The SDK's overlay dialogs: report chooser, password and quick login, tutorial.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogsTest {

    Application app;
    DefaultAppComponent component;
    ActivityController<Activity> host;

    @Before
    public void setUp() {
        Sdk.start(Applause.Mode.PRODUCTION);
        app = RuntimeEnvironment.getApplication();
        component = (DefaultAppComponent) AppComponentHolder.get();
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        host = Robolectric.buildActivity(Activity.class).setup();
    }

    @Test
    public void reportChooserOpensTheBugReportAndCloses() {
        component.getReportLauncher().launch();
        ReportDialog dialog = shown(ReportDialog.class);

        dialog.findViewById(R.id.applause_report_dialog_bug).performClick();

        assertNull(shown(ReportDialog.class));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ProblemActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void dialogsShowOnlyWithTheOverlayPermissionAndAnActivityInFront() {
        shadowOf(app).denyPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        new ReportDialog(app).show();
        assertNull(shown(ReportDialog.class));

        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        host.pause().stop();
        new ReportDialog(app).show();
        assertNull(shown(ReportDialog.class));
    }

    @Test
    public void passwordLoginWithoutAServerShowsTheErrorAndForgetsTheCredentials() throws Exception {
        CredentialStore credentials = component.getCredentialStore();
        credentials.saveCredentials("ann@example.com", "secret");
        // An identify response without users asks for the password.
        component.getLoginDialogSelector().show(Identify.withUsers());
        PasswordLoginDialog dialog = shown(PasswordLoginDialog.class);

        EditText email = (EditText) dialog.findViewById(R.id.applause_login_email_edit);
        EditText password = (EditText) dialog.findViewById(R.id.applause_login_password_edit);
        View login = dialog.findViewById(R.id.applause_login_btn_login);
        // Prefilled from the stored credentials; login needs both fields.
        assertEquals("ann@example.com", email.getText().toString());
        assertEquals("secret", password.getText().toString());
        password.setText("");
        assertFalse(login.isEnabled());
        password.setText("new-secret");
        assertTrue(login.isEnabled());

        login.performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.applause_login_loading_page).getVisibility());

        View errorBox = dialog.findViewById(R.id.applause_login_error_container);
        long end = System.currentTimeMillis() + 10000;
        while (errorBox.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(R.string.applause_login_error_API_EXCEPTION),
                ((TextView) dialog.findViewById(R.id.applause_login_error_text)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.applause_login_loading_page).getVisibility());
        assertTrue(shown(PasswordLoginDialog.class) == dialog);
        assertEquals("", credentials.getUsername());
        assertEquals("", credentials.getPassword());
    }

    @Test
    public void quickLoginListsTheUsersAndATapLogsInAsThatUser() {
        component.getLoginDialogSelector().show(Identify.withUsers(
                new User("ann@example.com", "Ann", null), new User("bob@example.com", "Bob", null)));
        QuickLoginDialog dialog = shown(QuickLoginDialog.class);
        ListView users = (ListView) dialog.findViewById(R.id.applause_login_users_list);
        // Nobody matches the configured email, so nothing happens until a tap.
        assertEquals(View.VISIBLE, users.getVisibility());
        assertEquals(2, users.getAdapter().getCount());

        shadowOf(users).performItemClick(1);

        assertEquals(View.GONE, users.getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.applause_login_progress_container).getVisibility());
        assertEquals("Bob", ((TextView) dialog.findViewById(R.id.applause_login_progress_user)
                .findViewById(R.id.applause_user_name)).getText().toString());
        assertEquals(app.getString(R.string.applause_login_progress),
                ((TextView) dialog.findViewById(R.id.applause_header_quick_subheader)).getText().toString());
    }

    @Test
    public void tutorialFromTheChooserPagesToDoneAndCloses() {
        component.getReportLauncher().launch();
        shown(ReportDialog.class).findViewById(R.id.applause_show_info).performClick();
        assertNull(shown(ReportDialog.class));
        TutorialDialog tutorial = shown(TutorialDialog.class);

        TextView next = (TextView) tutorial.findViewById(R.id.applause_tutorial_next_button);
        // No splash message is stored, so the welcome page is left out: six pages.
        for (int page = 1; page < 6; page++) {
            assertEquals(app.getString(R.string.applause_tutorial_next), next.getText().toString());
            next.performClick();
        }
        assertEquals(app.getString(R.string.applause_tutorial_done), next.getText().toString());
        next.performClick();
        assertNull(shown(TutorialDialog.class));
    }

    @Test
    public void afterLoginTheTutorialReturnsOnlyForANewCompleteSplash() {
        TutorialDialog tutorial = component.getTutorialDialog();
        SplashMessage stored = new SplashMessage();
        stored.url = "https://example.com/news";
        stored.hash = "h1";
        stored.save();

        tutorial.showTutorial(new SplashMessage());  // never seen: shown
        assertTrue(shown(TutorialDialog.class) == tutorial);
        tutorial.dismiss();

        tutorial.showTutorial(new SplashMessage());  // seen, nothing new
        tutorial.showTutorial(copy(stored));          // seen, same hash
        SplashMessage noUrl = copy(stored);
        noUrl.url = "";
        noUrl.hash = "h2";
        tutorial.showTutorial(noUrl);                 // incomplete
        assertNull(shown(TutorialDialog.class));

        SplashMessage fresh = copy(stored);
        fresh.hash = "h2";
        tutorial.showTutorial(fresh);
        assertTrue(shown(TutorialDialog.class) == tutorial);
    }

    private static SplashMessage copy(SplashMessage message) {
        return SplashMessage.fromJson(message.toJson());
    }

    private <T extends View> T shown(Class<T> type) {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        for (View view : views) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    @Test
    public void aWelcomePageLinkNoAppCanOpenIsIgnored() {
        shadowOf(app).checkActivities(true);
        android.webkit.WebView page = new android.webkit.WebView(app);
        com.norvavo.android.dialog.tutorial.TutorialWebPageClient client =
                new com.norvavo.android.dialog.tutorial.TutorialWebPageClient(page, new View(app));

        assertTrue(client.shouldOverrideUrlLoading(page, "unknown-scheme://news"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
