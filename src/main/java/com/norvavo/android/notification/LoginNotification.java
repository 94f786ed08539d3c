package com.norvavo.android.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.norvavo.android.ApplauseResources;
import com.norvavo.android.config.ApplauseConfig;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.protocol.identify.IdentifyResponse;
import com.norvavo.android.util.AppInfoUtils;
import com.norvavo.android.util.ScreenRecorder;

import java.security.SecureRandom;

/**
 * Prompts the tester to log in, or offers an automatic login for a returning user. Either opens
 * the login dialog when tapped, once the identify response is known.
 */
public class LoginNotification extends BaseNotification {

    private static final String logTag = LoginNotification.class.getSimpleName();

    // intent action and extra key constants
    static final String loginAction = logTag + "/LOGIN";
    static final String loginExtraAction = logTag + "/LOGIN_EXTRA";
    private static final String tokenExtra = logTag + "/TOKEN";
    /**
     * Each class load draws a fresh random token. Intents built in an earlier process carry an old
     * token and are ignored.
     */
    private static final String token = Long.toHexString(new SecureRandom().nextLong());


    IdentifyResponse user;
    ApplauseConfig config;
    ScreenRecorder appState;

    String email;


    public LoginNotification() {
        AppComponentHolder.get().inject(this);
    }


    // builders for specific PendingIntent types

    PendingIntent createLoginPendingIntent(IdentifyResponse loginResponse) {
        Intent intent = new Intent(loginAction);
        intent.putExtra(loginExtraAction, loginResponse.toJson());
        intent.putExtra(tokenExtra, token);
        // With request code 0 and FLAG_UPDATE_CURRENT, a rebuilt intent replaces the extras of the
        // existing one, so the latest user JSON wins.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    // public API unique to login notification

    public void login(String email, IdentifyResponse user) {
        this.email = email;
        this.user = user;
        show();
    }


    // implementation specific notification builder

    @Override
    Notification buildNotification() {
        Notification notification = new Notification();
        notification.icon = AppInfoUtils.getAppIconResId(context);
        // An empty email or a missing user falls back to the generic login prompt, whose tap opens
        // the login dialog too when the identify response is known.
        if (TextUtils.isEmpty(email) || user == null) {
            notification.tickerText = context.getString(ApplauseResources.Strings.applause_notification_text_login);
            notification.setLatestEventInfo(
                    context,
                    appInfo.getDisplayName(),
                    context.getString(ApplauseResources.Strings.applause_notification_text_login),
                    user == null ? createDefaultIntent() : createLoginPendingIntent(user));
        } else {
            final String userDisplayEmail;
            // The placeholder anonymous address is replaced by a localized label rather than shown
            // raw.
            if ("anonymous@sdk.example".equals(email)) {
                userDisplayEmail = context.getString(ApplauseResources.Strings.applause_notification_text_anonymous_user);
            } else {
                userDisplayEmail = email;
            }
            String returnUserTicker = context.getString(ApplauseResources.Strings.applause_notification_text_auto_login, userDisplayEmail);
            notification.tickerText = returnUserTicker;
            notification.setLatestEventInfo(
                    context,
                    appInfo.getDisplayName(),
                    returnUserTicker,
                    createLoginPendingIntent(user));
        }
        return notification;
    }


    // simple getters and immutable properties

    @Override
    int getNotificationId() {
        return 0x5611A;
    }

    @Override
    IntentFilter getIntentFilter() {
        String packageName = context.getPackageName();

        IntentFilter intentFilter = new IntentFilter(loginAction);
        intentFilter.addCategory(packageName);

        return intentFilter;
    }

    @Override
    boolean canShow() {
        // Shown only when config.checkEmulator is set and no screen recording is running.
        return config.checkEmulator && !appState.isRecording();
    }


    // helper methods

    PendingIntent createDefaultIntent() {
        Intent intent = new Intent();
        // This broadcast has no action and no token, so onReceive would drop it even if it were
        // delivered.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }


    // broadcast event handlers

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without the matching token are dropped. The login uses the stored user field,
        // not the JSON extra.
        if (intent == null || !token.equals(intent.getStringExtra(tokenExtra))) {
            return;
        }
        if (user != null) {
            AppComponentHolder.get().getLoginDialogSelector().show(user);
        }
    }
}
