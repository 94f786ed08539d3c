/*
 * Declares the app-wide object graph that the rest of the code reaches through
 * AppComponentHolder.get(). The inject methods serve objects built outside the graph, and the
 * getters hand out shared instances. For example, the MessageStorage constructor calls
 * inject(this) on itself. Session.login pulls the credential store, local store, login session and
 * API interface from here, then passes an OK response to getLogic() and getLoginHandler(). Because
 * get() only returns a static field, the component must be set before any of these calls.
 */
package com.norvavo.android.di;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;

import com.norvavo.android.attachment.LoginHandler;
import com.norvavo.android.attachment.MessageStorage;
import com.norvavo.android.attachment.Session;
import com.norvavo.android.conditions.PermissionChecker;
import com.norvavo.android.conditions.bluetooth.BluetoothConditionWatcher;
import com.norvavo.android.conditions.sensors.CellCondition;
import com.norvavo.android.conditions.sensors.LocationCondition;
import com.norvavo.android.conditions.sensors.LocationMonitor;
import com.norvavo.android.config.ApplauseConfig;
import com.norvavo.android.credentials.CredentialStore;
import com.norvavo.android.dialog.ApplauseDialog;
import com.norvavo.android.dialog.LoginDialog;
import com.norvavo.android.dialog.LoginDialogSelector;
import com.norvavo.android.dialog.PasswordLoginDialog;
import com.norvavo.android.dialog.QuickLoginDialog;
import com.norvavo.android.dialog.ReportDialog;
import com.norvavo.android.dialog.tutorial.TutorialDialog;
import com.norvavo.android.logging.LogSink;
import com.norvavo.android.logic.BaseClient;
import com.norvavo.android.logic.Client;
import com.norvavo.android.logic.LoginDialogListener;
import com.norvavo.android.messages.Report;
import com.norvavo.android.notification.BaseNotification;
import com.norvavo.android.notification.LoginNotification;
import com.norvavo.android.notification.NotificationController;
import com.norvavo.android.notification.ReportNotification;
import com.norvavo.android.notification.UpdateNotification;
import com.norvavo.android.notification.VideoNotification;
import com.norvavo.android.protocol.ApiInterface;
import com.norvavo.android.protocol.login.LoginSession;
import com.norvavo.android.protocol.model.SplashMessage;
import com.norvavo.android.report.AttachmentType;
import com.norvavo.android.storage.LocalStore;
import com.norvavo.android.ui.ProblemActivity;
import com.norvavo.android.ui.ReportActivity;
import com.norvavo.android.ui.ScreenshotEditorActivity;
import com.norvavo.android.ui.UserListAdapterRow;
import com.norvavo.android.ui.font.BodyFontStyle;
import com.norvavo.android.ui.font.TitleFontStyle;
import com.norvavo.android.ui.util.BitmapCache;
import com.norvavo.android.ui.util.ImageLoader;
import com.norvavo.android.ui.util.ImageViewLoader;
import com.norvavo.android.util.ProjectionHelper;
import com.norvavo.android.util.ShakeDetector;
import com.norvavo.android.util.lifecycle.LifecycleTracker;

import java.io.File;
import java.util.ArrayList;

public interface AppComponent {
    /**
     * Session.login calls hookConditions on this client with each OK login response, before the
     * login handler receives it.
     */
    BaseClient getLogic();

    // Injects the dependencies of the given object.
    void inject(CellCondition cellCondition);

    void inject(LocationCondition locationCondition);

    void inject(LocationMonitor locationMonitor);

    void inject(BluetoothConditionWatcher bluetoothConditionWatcher);

    void inject(ApplauseDialog applauseDialog);

    void inject(LoginDialog loginDialog);

    void inject(QuickLoginDialog quickLoginDialog);

    void inject(ReportDialog reportDialog);

    void inject(TutorialDialog tutorialDialog);

    /**
     * Called from the MessageStorage constructor, so each storage object, including those from
     * createSession, is injected before addMessage or flush can run.
     */
    void inject(MessageStorage messageStorage);

    void inject(Client client);

    void inject(LoginDialogListener loginDialogListener);

    void inject(BaseNotification baseNotification);

    void inject(LoginNotification loginNotification);

    void inject(ReportNotification reportNotification);

    void inject(UpdateNotification updateNotification);

    void inject(VideoNotification videoNotification);

    void inject(SplashMessage splashMessage);

    void inject(ProblemActivity problemActivity);

    void inject(ReportActivity reportActivity);

    void inject(ScreenshotEditorActivity screenshotEditorActivity);

    void inject(UserListAdapterRow userListAdapterRow);

    void inject(ImageLoader imageLoader);

    void inject(ImageViewLoader imageViewLoader);

    /**
     * AppComponentHolder.getLogSink forwards to this only once a component has been set.
     */
    LogSink getLogSink();

    QuickLoginDialog getQuickLoginDialog();

    PasswordLoginDialog getPasswordLoginDialog();

    TitleFontStyle getTitleFontStyle();

    BodyFontStyle getBodyFontStyle();

    /**
     * Session.create takes the first element of the stored session pair as its starting session
     * key, Session.login uses the second element, and Session.updateSession stores each new key
     * here.
     */
    LocalStore getLocalStore();

    /**
     * Session.login reads the username and password from this store. On BAD_CREDENTIALS it retries
     * with an anonymous account but still records this store's username in the session.
     */
    CredentialStore getCredentialStore();

    ApplauseConfig getConfig();

    Context getContext();

    LifecycleTracker getLifecycleTracker();

    LoginDialogSelector getLoginDialogSelector();

    Session getSession();

    NotificationController getNotificationController();

    ShakeDetector getShakeDetector();

    Report getReport();

    BitmapCache getBitmapCache();

    /**
     * Before each login request, Session.login sets the second element of the stored session pair
     * as this object's session key.
     */
    LoginSession getLoginSession();

    /**
     * Session.login hands an OK response on through this, as a dialog login does.
     */
    LoginHandler getLoginHandler();

    /**
     * Its login call can throw ApiInterface.ApiException, which Session.login catches and treats
     * as a failed login that leaves the session disabled.
     */
    ApiInterface getApiInterface();

    PermissionChecker getPermissionChecker();

    /**
     * After each login response, AppStateController shows the tutorial for the identify response's
     * splash message through this, then saves the message.
     */
    TutorialDialog getTutorialDialog();

    File getDirectory();

    Point getScreenSize();

    ProjectionHelper getProjectionHelper();

    LayoutInflater getLayoutInflater();

    ArrayList<AttachmentType> getAttachmentTypes();
}
