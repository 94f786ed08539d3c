/*
 * Picks the login dialog from an identify response: with no users it shows the password login
 * dialog, otherwise the quick login dialog, passing it the response before showing it.
 */
package com.norvavo.android.dialog;

import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.protocol.identify.IdentifyResponse;

public class LoginDialogSelector {
    public void show(IdentifyResponse identifyResponse) {
        LoginDialog loginDialog;

        if (identifyResponse.getUsers().isEmpty()) {
            loginDialog = AppComponentHolder.get().getPasswordLoginDialog();
        } else {
            loginDialog = AppComponentHolder.get().getQuickLoginDialog();
        }

        loginDialog.setIdentifyResponse(identifyResponse);
        loginDialog.show();
    }
}
