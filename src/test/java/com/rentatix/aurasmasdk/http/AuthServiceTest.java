package com.rentatix.aurasmasdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentatix.aurasmasdk.ActiveUser;
import com.rentatix.aurasmasdk.AuthState;
import com.rentatix.aurasmasdk.Outcome;
import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.TestSdk;
import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.http.request.RentatixRequest;
import com.rentatix.stubs.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AuthServiceTest {

    private ContentServer server;
    private RentatixContext context;
    private AuthService auth;

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start();
        context = TestSdk.createContext(RuntimeEnvironment.getApplication());
        auth = AuthService.getInstance(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void guestAccountLogsInAndReadsTheCurrentUser() throws Exception {
        Outcome<String> guest = new Outcome<String>();
        // loginAsGuest yields a username the server knows; logging in with it leaves the state at
        // Guest.
        auth.loginAsGuest(guest);
        String username = guest.get();
        assertTrue(server.usernames().contains(username));

        TestSdk.logIn(context, username);
        assertEquals(AuthState.Guest, auth.getState());
        assertEquals(server.userId(username), auth.getUserId());

        Outcome<ActiveUser> me = new Outcome<ActiveUser>();
        auth.getCurrentUser(me);
        assertEquals(username, RentatixRequest.mapper.valueToTree(me.get()).get("username").asText());
    }

    @Test
    public void aContextMadeLaterInTheProcessKeepsTheSignedInUser() throws Exception {
        TestSdk.logIn(context, server.addUser("ann"));
        // The second context is built after login and still gets ann, with only the single POST
        // /token from that login.
        RentatixContext next = TestSdk.createContext(RuntimeEnvironment.getApplication());

        Outcome<ActiveUser> me = new Outcome<ActiveUser>();
        AuthService.getInstance(next).getCurrentUser(me);
        assertEquals(server.userId("ann"), RentatixRequest.mapper.valueToTree(me.get()).get("id").asText());
        assertEquals(1, Collections.frequency(server.requests(), "POST /token"));
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestRunAgain() throws Exception {
        TestSdk.logIn(context, server.addUser("ann"));
        // expireTokens makes the next call run into an expired token.
        server.expireTokens();

        Outcome<ActiveUser> me = new Outcome<ActiveUser>();
        auth.getCurrentUser(me);
        assertEquals(server.userId("ann"), RentatixRequest.mapper.valueToTree(me.get()).get("id").asText());
        // There are two token posts (the login and the refresh) and two /user/me posts (the
        // refused one and the retry).
        assertEquals(2, Collections.frequency(server.requests(), "POST /token"));
        assertEquals(2, Collections.frequency(server.requests(), "POST /user/me"));
    }

    @Test
    public void refusedRefreshFailsTheRequestAndLogsOutAndALoginStillWorks() throws Exception {
        TestSdk.logIn(context, server.addUser("ann"));
        server.expireTokens();
        // The next token request, which is the refresh, is refused once with 400 invalid_grant.
        server.fail("/token", 400, "invalid_grant", 1);

        Outcome<ActiveUser> me = new Outcome<ActiveUser>();
        auth.getCurrentUser(me);
        // The error reaches the Outcome as a RentatixException of type INVALID_GRANT, and the
        // state falls back to None.
        assertEquals(RentatixErrorType.INVALID_GRANT, ((RentatixException) me.error()).getErrorType());
        assertEquals(AuthState.None, auth.getState());

        // The refused refresh holds no later request back: a new login reaches the server.
        TestSdk.logIn(context, "ann");
        me = new Outcome<ActiveUser>();
        auth.getCurrentUser(me);
        assertEquals(server.userId("ann"), RentatixRequest.mapper.valueToTree(me.get()).get("id").asText());
    }
}
