package com.norvavo.android.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvavo.android.Sdk;
import com.norvavo.android.credentials.CredentialStore;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.di.FakeApi;
import com.norvavo.android.messages.FeedbackMessage;
import com.norvavo.android.protocol.login.LoginResponse;
import com.norvavo.android.protocol.model.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * Logging in with the stored credentials, and the session rule that decides whether messages are
 * kept at all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SessionLoginTest {

    FakeApi api;
    Session session;
    CredentialStore credentials;

    @Before
    public void setUp() {
        api = FakeApi.install();
        session = AppComponentHolder.get().getSession();
        credentials = AppComponentHolder.get().getCredentialStore();
    }

    @Test
    public void rejectedStoredCredentialsFallBackToTheAnonymousAccount() {
        credentials.saveCredentials("ann@example.com", "secret");
        api.answers.add(FakeApi.response(LoginResponse.Status.BAD_CREDENTIALS, "unused"));
        api.answers.add(FakeApi.response(LoginResponse.Status.OK, "server-key-7"));

        assertTrue(session.switchToOnline());

        assertEquals(Arrays.asList("ann@example.com/secret", "anonymous@sdk.example/"), api.logins);
        assertFalse(session.getSessionInfo().isLocal());
        assertEquals("server-key-7", session.getSessionInfo().getKey());
        assertEquals("server-key-7", AppComponentHolder.get().getLocalStore().getSession().second);
    }

    @Test
    public void dontLogPermissionDropsMessages() throws Exception {
        session.getSessionInfo().getUser().permission = Permission.DONT_LOG;

        assertFalse(session.sendMessage(new FeedbackMessage()));

        assertTrue(Sdk.storedMessages().isEmpty());
    }
}
