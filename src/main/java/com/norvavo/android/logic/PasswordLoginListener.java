/*
 * Extends the dialog listener: after the parent has handled the response, the password view is
 * shown the status of every response, OK included.
 */
package com.norvavo.android.logic;

import com.norvavo.android.dialog.LoginDialog;
import com.norvavo.android.dialog.LoginDialogPasswordAuthView;
import com.norvavo.android.protocol.login.LoginResponse;

public class PasswordLoginListener extends LoginDialogListener {

	LoginDialogPasswordAuthView passwordView;
	
	public PasswordLoginListener(LoginDialogPasswordAuthView passwordView,
			LoginDialog parent) {
		super(parent);
		this.passwordView = passwordView;
	}

	@Override
	public void onLoginResponse(LoginResponse response) {
		super.onLoginResponse(response);
		passwordView.showError(response.status);
	}
}
