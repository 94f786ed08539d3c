package com.norvavo.android.protocol.identify;

import com.norvavo.android.details.User;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Test support: an identify response listing the given users (the SDK has no parser for one).
 */
public final class Identify {

    private Identify() {
    }

    public static IdentifyResponse withUsers(User... users) {
        IdentifyResponse response = new IdentifyResponse();
        response.users = new ArrayList<User>(Arrays.asList(users));
        return response;
    }
}
