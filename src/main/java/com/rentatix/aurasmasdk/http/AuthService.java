package com.rentatix.aurasmasdk.http;

import android.content.SharedPreferences;
import android.os.Handler;

import com.rentatix.aurasmaplugin.util.ShareListener;
import com.rentatix.aurasmasdk.ActiveUser;
import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.AuthState;
import com.rentatix.aurasmasdk.ResultCallback;
import com.rentatix.aurasmasdk.annotations.KeepBasicSDK;
import com.rentatix.aurasmasdk.annotations.KeepFullSDK;
import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.http.request.PostFormRequest;
import com.rentatix.aurasmasdk.http.response.SimpleResponseHandler;
import com.rentatix.aurasmasdk.sensorsmeasurements.LocationTracker;
import com.rentatix.aurasmasdk.util.BaseModel;
import com.rentatix.aurasmasdk.util.Logger;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Class responsible for authentication management: logging in, logging in as a guest,
 * logging out and fetching the current user.
 */
@KeepBasicSDK
public final class AuthService {

    private static final Logger logger = new Logger("AuthService");
    /**
     * One AuthService per RentatixContext; the map is only read and written inside the synchronized
     * getInstance.
     */
    private static Map<RentatixContext, AuthService> instances = new HashMap<>();

    /*
     * All of these variables should be accessed while synchronized on AuthService.this
     */
    AuthState state = AuthState.None;
    String userId;
    String username;

    final Set<ShareListener> listeners;
    final RentatixContext context;
    private final Handler handler;
    private final LocationTracker measurements;

    /**
     * The Handler binds to the looper of the thread that first calls getInstance, and state-change
     * notifications are posted there. Registering the resetter here makes any invalid-grant error
     * drop this service back to None.
     */
    private AuthService(RentatixContext rentatixContext, LocationTracker measurements) {
        context = rentatixContext;
        this.measurements = measurements;
        handler = new Handler();
        listeners = new HashSet<>();

        context.getHttpClient().setInvalidGrantNotifier(new AuthStateResetter(this));
    }

    /**
     * Gets the AuthService for the given context, creating it and loading its stored state on
     * first use.
     *
     * @param context The {@link RentatixContext} that this service is associated with
     * @return An initialized {@link AuthService}
     * @throws RentatixException If rentatixContext is null.
     */
    @KeepBasicSDK
    public static synchronized AuthService getInstance(final RentatixContext context)
            throws RentatixException {
        if (context == null) {
            throw new RentatixException(null, new NullPointerException("rentatixContext is null"),
                    RentatixErrorType.RENTATIX_CONTEXT_IS_NULL);
        } else {
            AuthService instance = instances.get(context);
            if (instance == null) {
                // loadState runs only when the instance is first created. If a logout was left
                // pending, it retries that logout right here.
                instance = new AuthService(context, LocationTracker.getInstance(context.getContext()));
                instances.put(context, instance);
                instance.loadState();
            }
            return instance;
        }
    }

    /**
     * Gets the username for the currently logged in user, or null if no user is logged in.
     *
     * @return The username of the active user.
     */
    public final String getUsername() {
        return username;
    }

    /**
     * Gets the ID of the logged in user.
     *
     * @return The user ID
     */
    public final String getUserId() {
        return userId;
    }

    /**
     * Gets the current state of the AuthService.
     *
     * @return The current {@link AuthState}.
     */
    @KeepBasicSDK
    public final synchronized AuthState getState() {
        return state;
    }

    /**
     * Reads the same keys saveState writes, including "AuramsaUserId" spelt as it is. A pending
     * logout wins over everything else. A missing username means None even if the guest flag is
     * stored.
     */
    private synchronized void loadState() {
        final SharedPreferences prefs = context.getContext().getSharedPreferences("RentatixSDK", 0);
        this.userId = prefs.getString("AuramsaUserId", null);
        this.username = prefs.getString("RentatixUsername", null);

        // This flag is only true if the state was LoggingOut at the last save. Finding it set
        // means LogoutCallback never stored None afterwards.
        if (prefs.getBoolean("RentatixIsLoggingOut", false)) {
            state = AuthState.LoggingOut;
            //retry logout in case log out failed last time
            logout();
        } else if (username == null) {
            state = AuthState.None;
        } else if (prefs.getBoolean("RentatixIsGuest", false)) {
            state = AuthState.Guest;
        } else {
            state = AuthState.User;
        }
    }

    /**
     * Persists exactly what loadState reads back. commit() writes synchronously, so the values are
     * stored before this returns. A null userId or username is read back as null.
     */
    protected final synchronized void saveState() {
        final SharedPreferences.Editor editor = context.getContext()
                .getSharedPreferences("RentatixSDK", 0).edit();

        editor.putBoolean("RentatixIsGuest", state == AuthState.Guest);
        editor.putBoolean("RentatixIsLoggingOut", state == AuthState.LoggingOut);

        editor.putString("AuramsaUserId", userId);
        editor.putString("RentatixUsername", username);
        editor.commit();
    }

    /**
     * Failures are reported through the callback rather than thrown.
     */
    @KeepBasicSDK
    public final void login(final String username, final ResultCallback<String> callback)
            throws RentatixException {
        startLogin(username, callback);
    }

    /**
     * Starts the login process, calls back with the username. On error, calls callback with null
     *
     * @param username the name of the user to log in
     */
    private synchronized void startLogin(final String username, final ResultCallback<String> callback) {

        // A login may only start from None. While logging out or already logged in, the callback
        // gets INVALID_AUTH_STATE and no request is sent.
        if (state != AuthState.None) {
            String message = (state == AuthState.LoggingOut) ?
                    "Unable to log in until we have finished logging out" :
                    "A user is already logged in";

            callback.onResult(null, new RentatixException(
                    null,
                    new IllegalStateException(message),
                    RentatixErrorType.INVALID_AUTH_STATE));

        } else if (username == null) {
            callback.onResult(null, new RentatixException(
                    null,
                    new NullPointerException("username is null"),
                    RentatixErrorType.PARAMETER_IS_NULL));

        } else {
            // Password grant carrying only the username. LoginResponseHandler stores the returned
            // tokens, user ID and state.
            final TokenRequest request = new TokenRequest();
            request.setServerType(ServerType.OAUTH);
            request.setPath("/token");

            request.addParam("grant_type", "password");
            request.addParam("username", username);

            context.getHttpClient().submit(request)
                    .addResponseCallback(new LoginResponseHandler(this, callback, username, AuthState.Guest));
        }
    }

    /**
     * A notification is posted only when listeners exist and the state really changes. The field
     * is updated in every case.
     */
    synchronized void setState(AuthState state) {
        if (!listeners.isEmpty()) {
            if (this.state == null || !this.state.equals(state)) {
                handler.post(new AuthStateNotifier(this, state));
            }
        }
        this.state = state;
    }

    /**
     * Logs in as a guest.
     *
     * @param callback A ResultCallback that will be called with the guest username. If there's an error, it will be called with null
     */
    @KeepBasicSDK
    public final void loginAsGuest(final ResultCallback<String> callback) throws RentatixException {
        // Only asks the server for a guest username. It neither logs in nor changes the state;
        // GuestUsernameHandler reads just the "username" entry.
        final PostFormRequest request = new PostFormRequest<>(TypeFactory.defaultInstance()
                .constructMapType(
                        HashMap.class,
                        String.class,
                        String.class));

        request.setServerType(ServerType.OAUTH);
        request.setPath("/guests");

        context.getHttpClient().submit(request)
                .addResponseCallback(new GuestUsernameHandler(callback));
    }

    /**
     * Get the current user
     *
     * @param callback a ResultCallback which will be called with the active user, or will be called with null user if no user is logged in.
     */
    @KeepFullSDK
    public final synchronized void getCurrentUser(final ResultCallback<ActiveUser> callback)
            throws RentatixException {

        // LoggingOut counts as logged out here, so user/me is never requested during a logout.
        if ((state == AuthState.LoggingOut) || (state == AuthState.None)) {
            //no user logged in. return error
            callback.onResult(null, new RentatixException(
                    null,
                    new IllegalStateException("No user is logged in."),
                    RentatixErrorType.INVALID_AUTH_STATE));
        } else if ((userId == null) || "".equals(userId)) {
            //userId is null or blank
            callback.onResult(null, new RentatixException(
                    "userId is null or blank",
                    null,
                    RentatixErrorType.PARAMETER_IS_NULL));
        } else {
            final PostFormRequest request = new PostFormRequest<>(
                    TypeFactory.defaultInstance()
                            .constructType(ActiveUser.class));
            request.setServerType(ServerType.PHONE);
            request.setPath("user/me");
            request.addParam("id", userId);

            context.getHttpClient().submit(request)
                    .addResponseCallback(new SimpleResponseHandler(callback));
        }
    }

    /**
     * Tokens and identity are cleared and persisted before the dispatcher restarts. Requests still
     * queued with the old credentials are dropped. The state only becomes None later, when
     * LogoutCallback runs asynchronously.
     */
    private synchronized void logout() {
        context.getHttpClient().setTokens(null, null);
        userId = null;
        username = null;
        saveState();

        context.getHttpClient().restartDispatcher();

        context.runAsync(new LogoutCallback(this));
    }

    private static class UserObject extends BaseModel {
        public String id;
        public String username;
    }

    private static class CreateUserResponse extends BaseModel {
        public UserObject user;
    }

    private static class ImportGuestUserObject extends BaseModel {
        public String[] failed;
    }
}
