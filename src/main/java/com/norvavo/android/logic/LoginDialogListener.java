/*
 * Closes the login dialog and passes the response to the injected app state controller, but only
 * on an OK status; any other status leaves the dialog open.
 */
package com.norvavo.android.logic;

import com.norvavo.android.attachment.LoginHandler;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.dialog.LoginDialog;
import com.norvavo.android.protocol.login.LoginResponse;
import com.norvavo.android.state.AppStateController;

public class LoginDialogListener implements LoginHandler.LoginCallback {

	AppStateController appState;

	LoginDialog dialog;
	
	public LoginDialogListener(LoginDialog dialog) {
        // Injection runs first, so appState is set before any response arrives.
        AppComponentHolder.get().inject(this);
		this.dialog = dialog;
	}
	
	@Override
	public void onLoginResponse(LoginResponse response) {
		if (response.status == LoginResponse.Status.OK) {
			dialog.dismiss();
			appState.onLoginResponse(response);
		}
	}

}
