/*
 * Email and password login form with login and anonymous buttons, an error box and a loading
 * overlay. Once inflated, it finds its child views and, outside the layout editor, wires the
 * required-fields watcher, the click listeners and any pre-filled credentials. A click on either
 * button passes an email/password pair to the TextPairListener set by the owning dialog and shows
 * the overlay; showError maps a login status to a message and hides the overlay again. saveState
 * and restoreState carry field contents, focus, error and overlay state across the dialog's
 * rebuild.
 */
package com.norvavo.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.norvavo.android.ApplauseResources;
import com.norvavo.android.config.ApplauseConfig;
import com.norvavo.android.credentials.CredentialStore;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.protocol.login.LoginResponse;

/**
 * LoginView for authentication using email and password.
 */
public class LoginDialogPasswordAuthView extends FrameLayout implements View.OnClickListener {

    EditText emailEdit;
    EditText passwordEdit;
    Button loginButton;
    View loadingPage;
    View anonButton;
    LoginErrorBox errorBox;

    /**
     * Package-visible so that BetaPasswordLoginDialog can detach it from both fields.
     */
    RequiredFieldsWatcher textWatcher;

    Animation fadeOutAnimation;
    Animation fadeInAnimation;

    /**
     * -1 means no error has been shown; the value is saved and restored with the view state.
     */
    int errorResId = -1;

    /**
     * Starts as the EMPTY listener, so a click before setLoginInterface does not dereference null.
     */
    TextPairListener loginInterface = TextPairListener.EMPTY;

    public LoginDialogPasswordAuthView( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    public LoginDialogPasswordAuthView( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
    }

    void initialize() {
        // Stays disabled until the watcher finds the required fields filled.
        loginButton.setEnabled( false );

        this.textWatcher = new RequiredFieldsWatcher ( emailEdit, passwordEdit, loginButton );
        emailEdit.addTextChangedListener ( textWatcher );
        passwordEdit.addTextChangedListener ( textWatcher );

        fadeOutAnimation = AnimationUtils.loadAnimation( getContext(), ApplauseResources.Animations.applause_login_fadeout );
        fadeInAnimation = AnimationUtils.loadAnimation( getContext(), ApplauseResources.Animations.applause_login_fadein );

        ApplauseConfig config = AppComponentHolder.get().getConfig();

        // The config email is applied first; a stored username below overrides it.
        if( !TextUtils.isEmpty( config.email ) ) {
            emailEdit.setText( config.email );
        }

        loginButton.setOnClickListener(this);
        anonButton.setOnClickListener(this);

        // In anonymous mode the button is hidden, though its click listener stays registered.
        if ( config.anonymousMode ) {
            anonButton.setVisibility( View.GONE );
        }

        CredentialStore store = AppComponentHolder.get().getCredentialStore();

        if ( !TextUtils.isEmpty( store.getUsername() ) ) {
            emailEdit.setText ( store.getUsername() );
        }

        if ( !TextUtils.isEmpty( store.getPassword() ) ) {
            passwordEdit.setText( store.getPassword() );
        }


        // The overlay consumes clicks, so the form underneath cannot be used while it is shown.
        loadingPage.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Click interception
            }
        } );
    }

    public void restoreState( Bundle state ) {
        // Keys must match those written by saveState; a missing boolean reads as false and a
        // missing error id as -1.
        emailEdit.onRestoreInstanceState( state.getParcelable ( "email" ) );
        passwordEdit.onRestoreInstanceState ( state.getParcelable ( "password" ) );

        if ( state.getBoolean( "email_focus" ) ) {
            emailEdit.requestFocus();
        }

        if ( state.getBoolean( "password_focus" )) {
            passwordEdit.requestFocus();
        }

        errorResId  = state.getInt ( "error", -1 );

        // The box is shown again without its slide-in animation, and only when it was visible and
        // an error id was saved; a saved visibility of GONE leaves it hidden.
        int visibility = state.getInt ( "error_box" );
        if ( visibility == View.VISIBLE && errorResId != -1 ) {
            errorBox.setErrorText( errorResId );
        }

        loadingPage.setVisibility( state.getBoolean( "progress_visible", false) ? View.VISIBLE : View.GONE);
    }

    public void showError( LoginResponse.Status status ) {

        // Any status not listed, including bad credentials, shows the bad-credentials message;
        // INTERNAL_ERROR shows the same message as BAD_ENVIRONMENT.
        switch( status ) {
        
            case BAD_APPLICATION:
                errorResId = ApplauseResources.Strings.applause_login_error_BAD_APPLICATION;
                break;
            case TOO_MANY_DEVICES:
                errorResId = ApplauseResources.Strings.applause_login_error_TOO_MANY_DEVICES;
                break;
            case APPLICATION_INACTIVE:
                errorResId = ApplauseResources.Strings.applause_login_error_APPLICATION_INACTIVE;
                break;
            case API_EXCEPTION:
                errorResId = ApplauseResources.Strings.applause_login_error_API_EXCEPTION;
                break;
            case BAD_ENVIRONMENT:
                errorResId = ApplauseResources.Strings.applause_login_error_BAD_ENVIRONMENT;
                break;
            case INTERNAL_ERROR:
                errorResId = ApplauseResources.Strings.applause_login_error_BAD_ENVIRONMENT;
                break;
            default:
                errorResId = ApplauseResources.Strings.applause_login_error_BAD_CREDENTIALS;
        }

        errorBox.showError( errorResId );
        // Hides the overlay that onClick showed, so the user can try again.
        loadingPage.setVisibility( GONE );
        loadingPage.startAnimation( fadeOutAnimation );
    }

    /**
     * Starts anonymous login, just as if the user clicked the anonymous login button.
     */
    public void triggerAnonymousLogin() {
        onClick( anonButton );
    }

    public Bundle saveState() {

        Bundle state = new Bundle();

        // Field contents are saved as each EditText's own instance state.
        state.putParcelable ( "email", emailEdit.onSaveInstanceState() );
        state.putParcelable ( "password", passwordEdit.onSaveInstanceState() );

        state.putBoolean( "email_focus", emailEdit.hasFocus() );
        state.putBoolean( "password_focus", passwordEdit.hasFocus() );
        state.putInt ( "error", errorResId );
        state.putInt ( "error_box", errorBox.getVisibility() );
        // Stored as a boolean; restoreState maps it back to VISIBLE or GONE.
        state.putBoolean( "progress_visible", loadingPage.getVisibility() == VISIBLE );

        return state;
    }

    @Override
    public void onClick( View v ) {

        // The raw Editable texts are passed on; LoginDialog converts them with String.valueOf and
        // toString.
        if ( v == loginButton ) {
            loginInterface.onResult( emailEdit.getText(), passwordEdit.getText() );
        }

        if ( v == anonButton ) {
            // Anonymous login sends this fixed address with a null password; PasswordLoginDialog
            // checks for the same address to start an automatic anonymous login.
            loginInterface.onResult( "anonymous@sdk.example", null );
        }

        // Runs for every click routed here, including the one made by triggerAnonymousLogin.
        loadingPage.setVisibility( VISIBLE );
        loadingPage.startAnimation( fadeInAnimation );
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        emailEdit = ( EditText ) findViewById( ApplauseResources.Ids.applause_login_email_edit );
        passwordEdit = ( EditText ) findViewById( ApplauseResources.Ids.applause_login_password_edit );

        loginButton = ( Button ) findViewById( ApplauseResources.Ids.applause_login_btn_login );
        anonButton = findViewById( ApplauseResources.Ids.applause_login_btn_anon_login );

        loadingPage = findViewById( ApplauseResources.Ids.applause_login_loading_page );
        errorBox = ( LoginErrorBox ) findViewById( ApplauseResources.Ids.applause_login_error_container );

        // isInEditMode() is true in the layout editor preview, where initialize() and its
        // AppComponentHolder lookups are skipped.
        if ( !isInEditMode() ) {
            initialize();
        }
    }

    /**
     * Sets listener to a login action of this view. When user hits
     * login button, action is then passed on to this listener, where
     * it should be handled.
     *
     * @param loginInterface TextPairListener that can handle this login request.
     */
    public void setLoginInterface ( TextPairListener loginInterface ) {
        this.loginInterface = loginInterface;
    }
}
