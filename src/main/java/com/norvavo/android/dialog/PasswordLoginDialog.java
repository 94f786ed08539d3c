/*
 * Login dialog with the email/password form. Each show() looks up the form view again, since a
 * rebuild recreates it, sets this dialog as the form's listener, and starts an anonymous login at
 * once when the configured email is the anonymous address. State saving and the login-result
 * listener both go through the form view.
 */
package com.norvavo.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.norvavo.android.ApplauseResources;
import com.norvavo.android.attachment.LoginHandler;
import com.norvavo.android.config.ApplauseConfig;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.logic.PasswordLoginListener;

@SuppressLint ( "ViewConstructor" )
public class PasswordLoginDialog extends LoginDialog {

    public LoginDialogPasswordAuthView passwordAuthView;

    public PasswordLoginDialog( Context context ) {
        this( context, ApplauseResources.Layouts.applause_login_normal );
    }

    // Lets subclasses supply another layout, as BetaPasswordLoginDialog does.
    protected PasswordLoginDialog( Context context, int layoutResId ) {
        super( context, layoutResId );
    }
    
    @Override
    public void show() {
        super.show();
        passwordAuthView = ( LoginDialogPasswordAuthView ) findViewById( ApplauseResources.Ids.applause_login_dialog_password_auth_view );
        passwordAuthView.setLoginInterface( this );

        ApplauseConfig config = AppComponentHolder.get().getConfig();
        // Compared case-insensitively against the same address the anonymous button sends.
        if ( "anonymous@sdk.example".equalsIgnoreCase( config.email ) ) {
            passwordAuthView.triggerAnonymousLogin();
        }
    }


    @Override
    protected void restoreState( Bundle bundle ) {
        // Relies on show() having set passwordAuthView; rebuildDelayed calls this only after
        // show().
        passwordAuthView.restoreState( bundle );
    }

    @Override
    protected Bundle saveState() {
        return passwordAuthView.saveState();
    }
    
    @Override
    public LoginHandler.LoginCallback getLoginFinishedListener() {
        // Unlike the base hook, this listener receives the form view as well as the dialog.
        return new PasswordLoginListener ( passwordAuthView, this );
    }
}
