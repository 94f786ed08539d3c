package com.norvavo.android.protocol.identify;

import com.norvavo.android.details.User;
import com.norvavo.android.logic.IdentifyResult;
import com.norvavo.android.protocol.model.ClientConfig;
import com.norvavo.android.protocol.model.SplashMessage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Test support: an identify response listing the given users.
 */
public final class Identify {

    private Identify() {
    }

    /** A complete OK response: the default config, the users and an empty splash message. */
    public static IdentifyResponse withUsers(User... users) {
        IdentifyResponse response = new IdentifyResponse();
        response.status = IdentifyResult.OK;
        response.bootstrap = ClientConfig.createDefault();
        response.users = new ArrayList<User>(Arrays.asList(users));
        response.message = new SplashMessage();
        return response;
    }
}
