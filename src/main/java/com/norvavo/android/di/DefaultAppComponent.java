package com.norvavo.android.di;

import android.Manifest;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.norvavo.android.attachment.AttachmentInjector;
import com.norvavo.android.attachment.LoginHandler;
import com.norvavo.android.attachment.MessageStorage;
import com.norvavo.android.attachment.Session;
import com.norvavo.android.attachment.upload.AttachmentUploader;
import com.norvavo.android.attachment.upload.UploadInjector;
import com.norvavo.android.conditions.ConditionsInjector;
import com.norvavo.android.conditions.PermissionChecker;
import com.norvavo.android.conditions.bluetooth.BluetoothConditionWatcher;
import com.norvavo.android.conditions.bluetooth.BluetoothInjector;
import com.norvavo.android.conditions.sensors.CellCondition;
import com.norvavo.android.conditions.sensors.LocationCondition;
import com.norvavo.android.conditions.sensors.LocationMonitor;
import com.norvavo.android.conditions.sensors.SensorsInjector;
import com.norvavo.android.config.ApplauseConfig;
import com.norvavo.android.credentials.CredentialStore;
import com.norvavo.android.credentials.CredentialsInjector;
import com.norvavo.android.details.DetailsInjector;
import com.norvavo.android.details.TesterIdentity;
import com.norvavo.android.details.VersionInfo;
import com.norvavo.android.dialog.ApplauseDialog;
import com.norvavo.android.dialog.DialogInjector;
import com.norvavo.android.dialog.LoginDialog;
import com.norvavo.android.dialog.LoginDialogSelector;
import com.norvavo.android.dialog.PasswordLoginDialog;
import com.norvavo.android.dialog.QuickLoginDialog;
import com.norvavo.android.dialog.ReportDialog;
import com.norvavo.android.dialog.ReportLauncher;
import com.norvavo.android.dialog.tutorial.TutorialDialog;
import com.norvavo.android.logging.LogSink;
import com.norvavo.android.logic.BaseClient;
import com.norvavo.android.logic.Client;
import com.norvavo.android.logic.LogicInjector;
import com.norvavo.android.logic.LoginDialogListener;
import com.norvavo.android.messages.Report;
import com.norvavo.android.notification.BaseNotification;
import com.norvavo.android.notification.LoginNotification;
import com.norvavo.android.notification.NotificationController;
import com.norvavo.android.notification.NotificationInjector;
import com.norvavo.android.notification.ReportNotification;
import com.norvavo.android.notification.UpdateNotification;
import com.norvavo.android.notification.VideoNotification;
import com.norvavo.android.protocol.ApiInterface;
import com.norvavo.android.protocol.HttpApi;
import com.norvavo.android.protocol.login.LoginSession;
import com.norvavo.android.protocol.model.ModelInjector;
import com.norvavo.android.protocol.model.SplashMessage;
import com.norvavo.android.report.AttachmentType;
import com.norvavo.android.report.ReportManager;
import com.norvavo.android.state.AppStateController;
import com.norvavo.android.state.StateInjector;
import com.norvavo.android.storage.LocalStore;
import com.norvavo.android.storage.MemoryLocalStore;
import com.norvavo.android.ui.ProblemActivity;
import com.norvavo.android.ui.ReportActivity;
import com.norvavo.android.ui.ScreenshotEditorActivity;
import com.norvavo.android.ui.UiInjector;
import com.norvavo.android.ui.UserListAdapterRow;
import com.norvavo.android.ui.font.BodyFontStyle;
import com.norvavo.android.ui.font.TitleFontStyle;
import com.norvavo.android.ui.util.BitmapCache;
import com.norvavo.android.ui.util.ImageLoader;
import com.norvavo.android.ui.util.ImageViewLoader;
import com.norvavo.android.ui.util.UiUtilInjector;
import com.norvavo.android.util.ProjectionHelper;
import com.norvavo.android.util.ScreenRecorder;
import com.norvavo.android.util.ShakeDetector;
import com.norvavo.android.util.UtilInjector;
import com.norvavo.android.util.lifecycle.LifecycleTracker;

import java.io.File;
import java.util.ArrayList;

/**
 * The object graph that Applause creates: each getter builds its object once, from what it needs,
 * and hands out that shared instance; each inject fills the fields its target reads, through the
 * injector of the target's own package.
 */
public class DefaultAppComponent implements AppComponent {

    private final Context context;
    private final ApplauseConfig config;

    private BaseClient logic;
    private LogSink logSink;
    private QuickLoginDialog quickLoginDialog;
    private PasswordLoginDialog passwordLoginDialog;
    private TitleFontStyle titleFontStyle;
    private BodyFontStyle bodyFontStyle;
    private LocalStore localStore;
    private CredentialStore credentialStore;
    private LifecycleTracker lifecycleTracker;
    private LoginDialogSelector loginDialogSelector;
    private Session session;
    private NotificationController notificationController;
    private ShakeDetector shakeDetector;
    private Report report;
    private BitmapCache bitmapCache;
    private LoginSession loginSession;
    private PermissionChecker permissionChecker;
    private TutorialDialog tutorialDialog;
    private Point screenSize;
    private ProjectionHelper projectionHelper;
    private ArrayList<AttachmentType> attachmentTypes;
    private AppStateController appStateController;
    private ScreenRecorder screenRecorder;
    private LoginHandler loginHandler;
    private VersionInfo versionInfo;
    private TesterIdentity testerIdentity;
    private ReportManager reportManager;
    private ReportLauncher reportLauncher;
    private AttachmentUploader attachmentUploader;
    private final ApiInterface httpApi = new HttpApi();

    DefaultAppComponent(Context context, ApplauseConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    /**
     * Creates the graph and sets it in AppComponentHolder, which the SDK's objects read.
     */
    public static DefaultAppComponent install(Context context, ApplauseConfig config) {
        DefaultAppComponent component = new DefaultAppComponent(context, config);
        AppComponentHolder.component = component;
        return component;
    }

    @Override
    public synchronized BaseClient getLogic() {
        if (logic == null) {
            Client client = new Client();
            inject(client);
            logic = client;
        }
        return logic;
    }

    @Override
    public void inject(CellCondition cellCondition) {
        SensorsInjector.inject(cellCondition, this);
    }

    @Override
    public void inject(LocationCondition locationCondition) {
        SensorsInjector.inject(locationCondition, this);
    }

    @Override
    public void inject(LocationMonitor locationMonitor) {
        SensorsInjector.inject(locationMonitor, this);
    }

    @Override
    public void inject(BluetoothConditionWatcher bluetoothConditionWatcher) {
        BluetoothInjector.inject(bluetoothConditionWatcher, this);
    }

    @Override
    public void inject(ApplauseDialog applauseDialog) {
        DialogInjector.inject(applauseDialog, this);
    }

    @Override
    public void inject(LoginDialog loginDialog) {
        DialogInjector.inject(loginDialog, this);
    }

    @Override
    public void inject(QuickLoginDialog quickLoginDialog) {
        DialogInjector.inject(quickLoginDialog, this);
    }

    @Override
    public void inject(ReportDialog reportDialog) {
        DialogInjector.inject(reportDialog, this);
    }

    /**
     * TutorialDialog reads nothing beyond what inject(ApplauseDialog) filled.
     */
    @Override
    public void inject(TutorialDialog tutorialDialog) {
    }

    @Override
    public void inject(MessageStorage messageStorage) {
        AttachmentInjector.inject(messageStorage, this);
    }

    @Override
    public void inject(Client client) {
        LogicInjector.inject(client, this);
    }

    @Override
    public void inject(LoginDialogListener loginDialogListener) {
        LogicInjector.inject(loginDialogListener, this);
    }

    @Override
    public void inject(BaseNotification baseNotification) {
        NotificationInjector.inject(baseNotification, this);
    }

    @Override
    public void inject(LoginNotification loginNotification) {
        NotificationInjector.inject(loginNotification, this);
    }

    @Override
    public void inject(ReportNotification reportNotification) {
        NotificationInjector.inject(reportNotification, this);
    }

    @Override
    public void inject(UpdateNotification updateNotification) {
        NotificationInjector.inject(updateNotification, this);
    }

    @Override
    public void inject(VideoNotification videoNotification) {
        NotificationInjector.inject(videoNotification, this);
    }

    @Override
    public void inject(SplashMessage splashMessage) {
        ModelInjector.inject(splashMessage, this);
    }

    @Override
    public void inject(ProblemActivity problemActivity) {
        UiInjector.inject(problemActivity, this);
    }

    @Override
    public void inject(ReportActivity reportActivity) {
        UiInjector.inject(reportActivity, this);
    }

    @Override
    public void inject(ScreenshotEditorActivity screenshotEditorActivity) {
        UiInjector.inject(screenshotEditorActivity, this);
    }

    @Override
    public void inject(UserListAdapterRow userListAdapterRow) {
        UiInjector.inject(userListAdapterRow, this);
    }

    @Override
    public void inject(ImageLoader imageLoader) {
        UiUtilInjector.inject(imageLoader, this);
    }

    @Override
    public void inject(ImageViewLoader imageViewLoader) {
        UiUtilInjector.inject(imageViewLoader, this);
    }

    /**
     * Writes to the platform log, at error level when a throwable comes with the message.
     */
    @Override
    public synchronized LogSink getLogSink() {
        if (logSink == null) {
            logSink = new LogSink() {
                @Override
                public void log(String tag, String msg, String prefix, Throwable e) {
                    String line = prefix == null ? msg : prefix + msg;
                    if (e == null) {
                        Log.i(tag, line);
                    } else {
                        Log.e(tag, line, e);
                    }
                }
            };
        }
        return logSink;
    }

    @Override
    public synchronized QuickLoginDialog getQuickLoginDialog() {
        if (quickLoginDialog == null) {
            quickLoginDialog = new QuickLoginDialog(context);
        }
        return quickLoginDialog;
    }

    @Override
    public synchronized PasswordLoginDialog getPasswordLoginDialog() {
        if (passwordLoginDialog == null) {
            passwordLoginDialog = new PasswordLoginDialog(context);
        }
        return passwordLoginDialog;
    }

    /**
     * No font file ships with the SDK, so titles use the platform's bold face.
     */
    @Override
    public synchronized TitleFontStyle getTitleFontStyle() {
        if (titleFontStyle == null) {
            titleFontStyle = new TitleFontStyle();
            titleFontStyle.typeface = Typeface.DEFAULT_BOLD;
        }
        return titleFontStyle;
    }

    @Override
    public synchronized BodyFontStyle getBodyFontStyle() {
        if (bodyFontStyle == null) {
            bodyFontStyle = new BodyFontStyle();
            bodyFontStyle.typeface = Typeface.DEFAULT;
        }
        return bodyFontStyle;
    }

    @Override
    public synchronized LocalStore getLocalStore() {
        if (localStore == null) {
            localStore = new MemoryLocalStore(context.getSharedPreferences("ApplauseStore", Context.MODE_PRIVATE));
        }
        return localStore;
    }

    @Override
    public synchronized CredentialStore getCredentialStore() {
        if (credentialStore == null) {
            credentialStore = CredentialsInjector.newCredentialStore(
                    context.getSharedPreferences("ApplauseCredentials", Context.MODE_PRIVATE));
        }
        return credentialStore;
    }

    @Override
    public ApplauseConfig getConfig() {
        return config;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public synchronized LifecycleTracker getLifecycleTracker() {
        if (lifecycleTracker == null) {
            lifecycleTracker = new LifecycleTracker();
        }
        return lifecycleTracker;
    }

    @Override
    public synchronized LoginDialogSelector getLoginDialogSelector() {
        if (loginDialogSelector == null) {
            loginDialogSelector = new LoginDialogSelector();
        }
        return loginDialogSelector;
    }

    @Override
    public synchronized Session getSession() {
        if (session == null) {
            session = Session.create(context);
        }
        return session;
    }

    @Override
    public synchronized NotificationController getNotificationController() {
        if (notificationController == null) {
            notificationController = NotificationInjector.newNotificationController();
        }
        return notificationController;
    }

    @Override
    public synchronized ShakeDetector getShakeDetector() {
        if (shakeDetector == null) {
            shakeDetector = UtilInjector.newShakeDetector(this);
        }
        return shakeDetector;
    }

    @Override
    public synchronized Report getReport() {
        if (report == null) {
            report = new Report();
            // Sets the empty defaults (title, action, description, severity).
            report.reset();
        }
        return report;
    }

    /**
     * Holds up to an eighth of the heap in bitmaps.
     */
    @Override
    public synchronized BitmapCache getBitmapCache() {
        if (bitmapCache == null) {
            bitmapCache = new BitmapCache((int) (Runtime.getRuntime().maxMemory() / 8));
        }
        return bitmapCache;
    }

    @Override
    public synchronized LoginHandler getLoginHandler() {
        if (loginHandler == null) {
            loginHandler = AttachmentInjector.newLoginHandler(this);
        }
        return loginHandler;
    }

    @Override
    public synchronized LoginSession getLoginSession() {
        if (loginSession == null) {
            loginSession = new LoginSession();
        }
        return loginSession;
    }

    /**
     * The server over HTTP (HttpApi.server()); OFFLINE_API, whose every call fails so that the
     * messages stay stored, where the host app lacks the INTERNET permission.
     */
    @Override
    public ApiInterface getApiInterface() {
        return getPermissionChecker().hasPermission(Manifest.permission.INTERNET) ? httpApi : ApiInterface.OFFLINE_API;
    }

    @Override
    public synchronized PermissionChecker getPermissionChecker() {
        if (permissionChecker == null) {
            permissionChecker = ConditionsInjector.newPermissionChecker(context);
        }
        return permissionChecker;
    }

    @Override
    public synchronized TutorialDialog getTutorialDialog() {
        if (tutorialDialog == null) {
            tutorialDialog = new TutorialDialog(context);
        }
        return tutorialDialog;
    }

    @Override
    public File getDirectory() {
        return context.getFilesDir();
    }

    @Override
    public synchronized Point getScreenSize() {
        if (screenSize == null) {
            screenSize = new Point();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screenSize);
        }
        return screenSize;
    }

    @Override
    public synchronized ProjectionHelper getProjectionHelper() {
        if (projectionHelper == null) {
            projectionHelper = UtilInjector.newProjectionHelper(this);
        }
        return projectionHelper;
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(context);
    }

    /**
     * Screen video needs MediaProjection, which came with API 21.
     */
    @Override
    public synchronized ArrayList<AttachmentType> getAttachmentTypes() {
        if (attachmentTypes == null) {
            attachmentTypes = new ArrayList<AttachmentType>();
            attachmentTypes.add(AttachmentType.SCREENSHOT);
            attachmentTypes.add(AttachmentType.CAMERA);
            attachmentTypes.add(AttachmentType.GALLERY);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                attachmentTypes.add(AttachmentType.VIDEO);
            }
        }
        return attachmentTypes;
    }

    // Shared objects that the injectors hand on, with no getter of their own in AppComponent.

    public synchronized AppStateController getAppStateController() {
        if (appStateController == null) {
            appStateController = StateInjector.newAppStateController(this);
        }
        return appStateController;
    }

    public synchronized ScreenRecorder getScreenRecorder() {
        if (screenRecorder == null) {
            screenRecorder = UtilInjector.newScreenRecorder(this);
        }
        return screenRecorder;
    }

    public synchronized VersionInfo getVersionInfo() {
        if (versionInfo == null) {
            versionInfo = DetailsInjector.newVersionInfo(this);
        }
        return versionInfo;
    }

    public synchronized TesterIdentity getTesterIdentity() {
        if (testerIdentity == null) {
            testerIdentity = DetailsInjector.newTesterIdentity(this);
        }
        return testerIdentity;
    }

    public synchronized ReportManager getReportManager() {
        if (reportManager == null) {
            reportManager = new ReportManager(context);
        }
        return reportManager;
    }

    public synchronized ReportLauncher getReportLauncher() {
        if (reportLauncher == null) {
            reportLauncher = DialogInjector.newReportLauncher(this);
        }
        return reportLauncher;
    }

    public synchronized AttachmentUploader getAttachmentUploader() {
        if (attachmentUploader == null) {
            attachmentUploader = UploadInjector.newAttachmentUploader(this);
        }
        return attachmentUploader;
    }
}
