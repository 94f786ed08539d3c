/*
 * Beta variant of the password login that asks only for an email. After the parent's show() sets
 * up the auth view, it swaps the watcher that covered both fields for one tied to the email field,
 * hides the password field and the anonymous option, and pre-fills any stored username.
 */
package com.norvavo.android.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norvavo.android.ApplauseResources;
import com.norvavo.android.credentials.CredentialStore;
import com.norvavo.android.di.AppComponentHolder;

public class BetaPasswordLoginDialog extends PasswordLoginDialog {

    EditText passwordField;
    EditText emailField;
    View anonymousLayout;

    public BetaPasswordLoginDialog( Context context ) {
        super( context, ApplauseResources.Layouts.applause_beta_login_page );
    }

    @Override
    public void show() {
        super.show();

        anonymousLayout = findViewById( ApplauseResources.Ids.applause_login_anonymous_layout );

        // passwordAuthView is set only by the parent's show(), so these lookups must come after
        // super.show().
        passwordField = passwordAuthView.passwordEdit;
        emailField = passwordAuthView.emailEdit;

        // Detaches the watcher that initialize() put on both fields before the email-only one is
        // added.
        emailField.removeTextChangedListener( passwordAuthView.textWatcher );
        passwordField.removeTextChangedListener( passwordAuthView.textWatcher );

        // On the beta login page only the email field is required to enable the login button
        emailField.addTextChangedListener(new RequiredFieldsWatcher(emailField, emailField, passwordAuthView.loginButton));

        passwordField.setVisibility( GONE );
        anonymousLayout.setVisibility( GONE );

        CredentialStore store = AppComponentHolder.get().getCredentialStore();
        // A stored username replaces any email the auth view already filled in.
        if ( !TextUtils.isEmpty( store.getUsername() ) ) {
            emailField.setText( store.getUsername() );
        }
    }
}
