/*
 * Base login dialog that cannot be dismissed by an outside click and shows the app version when
 * its layout has a version view. Text pairs from its login view arrive in onResult, which passes
 * them to the LoginHandler together with a callback from getLoginFinishedListener, a hook
 * subclasses can override. Back closes the dialog only when the session already has a key.
 */
package com.norvavo.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.norvavo.android.ApplauseResources;
import com.norvavo.android.attachment.LoginHandler;
import com.norvavo.android.details.User;
import com.norvavo.android.details.VersionInfo;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.logic.LoginDialogListener;
import com.norvavo.android.protocol.identify.IdentifyResponse;

@SuppressLint ( "ViewConstructor" )
public class LoginDialog extends ApplauseDialog  implements TextPairListener {

    LoginHandler loginService;

    VersionInfo appInfo;

    TextView appVersionText;

    IdentifyResponse identifyResponse;

    public LoginDialog( Context context, int layoutResId ) {
        super( context, layoutResId );

        // Injects again with this class's type; ApplauseDialog's constructor has already built the
        // layout by this point.
        AppComponentHolder.get().inject( this );
        setDismissOnClickOutside ( false );
    }


    @Override
    public void show() {
        super.show();
        appVersionText = ( TextView ) findViewById( ApplauseResources.Ids.applause_login_app_version );

        // Not every login layout has the version view, so a missing one is skipped.
        if ( appVersionText != null ) {
            String version = getContext().getString( ApplauseResources.Strings.applause_login_app_version, appInfo.getVersionName (), appInfo.getVersionCode () );
            appVersionText.setText( version );
        }
    }

    void loginWithInfo ( User userInfo ) {
        // Passes only the email; onResult turns the null password into an empty string.
        onResult( userInfo.getEmail(), null );
    }


    @Override
    public void onResult( CharSequence username, CharSequence password ) {
        // The callback is set again before each login, so a subclass's getLoginFinishedListener
        // takes effect on every attempt.
        loginService.setCallback( getLoginFinishedListener() );
        // The quick and the anonymous login have no password (null): an empty one is sent.
        loginService.login ( String.valueOf( username ), password == null ? "" : password.toString() );
    }

    public LoginHandler.LoginCallback getLoginFinishedListener() {
        return new LoginDialogListener( this );
    }


    @Override
    public void onBackPressed() {
        // A non-empty session key means a login already succeeded, so Back may simply close the
        // dialog.
        if (!TextUtils.isEmpty ( AppComponentHolder.get().getSession().getSessionInfo().getKey() ) ) {
            dismiss ();
        }
        else {
            // Disallow Applause usage until user logs in
            android.os.Process.killProcess ( android.os.Process.myPid() );
        }
    }

    public void setIdentifyResponse ( IdentifyResponse identifyResponse ) {
        this.identifyResponse = identifyResponse;
        // Stored both on this dialog and in the state controller's identifyResponse field.
        manager.identifyResponse = identifyResponse;
    }
}
