package com.rentatix.aurasmasdk.http;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.RentatixSdk;
import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.http.concurrency.RequestExecutor;
import com.rentatix.aurasmasdk.http.concurrency.RequestFuture;
import com.rentatix.aurasmasdk.http.concurrency.RequestListener;
import com.rentatix.aurasmasdk.http.concurrency.ThreadPoolRequestExecutor;
import com.rentatix.aurasmasdk.http.request.RentatixRequest;
import com.rentatix.aurasmasdk.http.util.CapabilitiesProvider;
import com.rentatix.aurasmasdk.http.util.SslSocketFactory;
import com.rentatix.aurasmasdk.http.util.SyncExecutor;
import com.rentatix.aurasmasdk.util.Logger;
import com.squareup.okhttp.HttpResponseCache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URL;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

/**
 * Submits requests to the Rentatix services.
 * Generates an install ID and holds the auth tokens set by {@link AuthService}
 */
public final class HttpClient {

    static final Logger logger = new Logger("Client");

    /**
     * The application's specific id
     */
    private final String appId;
    /**
     * Static, so every HttpClient in the process shares one install ID, loaded or generated only
     * once.
     */
    private static String installId;
    /**
     * A store for associating {@link ServerType}s with the domain to issue requests to
     */
    private final Map<ServerType, String> serverHosts = new EnumMap<ServerType, String>(ServerType.class);
    private final CapabilitiesProvider capabilities;
    private final RentatixContext context;
    private final RequestListener requestListener;
    /**
     * Callback for when an Auth error occurs
     */
    InvalidGrantNotifier invalidGrantNotifier;
    /**
     * Store for the auth tokens
     */
    final AuthTokenStore credentials;
    /**
     * Provides ssl socket factory for connections
     */
    final SslSocketFactory sslSocketFactory;
    /**
     * Executes the submitted requests
     */
    private RequestExecutor requestDispatcher;
    /**
     * Provider for the sync interface
     */
    private final SyncExecutor syncExecutor = new SyncRequestExecutor(this);
    /**
     * Section to be tagged on to the user agent
     */
    private String userAgentSuffix;

    private final OkHttpClient okHttpClient;

    /**
     * DISCOVERY's host is fixed here, so resolving it never needs a discovery request itself.
     */
    private HttpClient(final RequestExecutor requestDispatcher,
                       final CapabilitiesProvider capabilities,
                       final SslSocketFactory sslSocketFactory,
                       final RentatixContext context,
                       final AuthTokenStore credentials,
                       final String appId) {
        requestListener = new RequestInterceptor(this);
        this.requestDispatcher = requestDispatcher;
        requestDispatcher.setRequestListener(requestListener);
        this.context = context;
        this.capabilities = capabilities;
        this.sslSocketFactory = sslSocketFactory;
        okHttpClient = new OkHttpClient();
        okHttpClient.setSslSocketFactory(this.sslSocketFactory);

        this.credentials = credentials;
        this.appId = appId;

        //Manually set DISCOVERY host before it gets asked
        serverHosts.put(ServerType.DISCOVERY, System.getProperty("rentatix.discovery.host", "oauth.service.example"));
    }

    /**
     * Creates an HttpClient
     *
     * @param context      the RentatixContext to use for determining app specification
     * @param clientID     The oauth clientID
     * @param clientSecret The oauth clientSecret
     * @param appId        the app ID used in the user agent
     */
    public HttpClient(final RentatixContext context,
                      final String clientID,
                      final String clientSecret,
                      String appId) {
        this(new ThreadPoolRequestExecutor(context),
                new CapabilitiesProvider(),
                new SslSocketFactory(RentatixSdk.getKeyStore()),
                context, new AuthTokenStore(context, clientID, clientSecret), appId);

        // Tokens are loaded inside initInstallId, by every client created.
        initInstallId(context);
        final File cacheDirectory = new File(context.getContext().getCacheDir(), "http");
        // 20 * 1024 * 1024 = 20,971,520 bytes.
        final long cacheMaxSize = 20 * 1024 * 1024; // 20 mb cache
        try {
            // If the cache cannot be created, requests still run without caching.
            setResponseCache(new HttpResponseCache(cacheDirectory, cacheMaxSize));
        } catch (IOException e) {
            logger.error("Response cacheing disabled");
        }
    }

    private void setResponseCache(final ResponseCache responseCache) {
        okHttpClient.setResponseCache(responseCache);
    }

    /**
     * Processes a request.
     *
     * @param request The request to be processed.
     * @param <TYPE>  The return deserialized type.
     * @return the future result of the executing request
     */
    @SuppressWarnings("unchecked")
    public final <TYPE> RequestFuture<TYPE> submit(final RentatixRequest<TYPE> request) {
        // Returns at once; the result or failure arrives through the future.
        return requestDispatcher.enqueue(request);
    }

    final void setInvalidGrantNotifier(final InvalidGrantNotifier notifier) {
        invalidGrantNotifier = notifier;
    }

    final SyncExecutor getSyncExecutor() {
        return syncExecutor;
    }

    /**
     * Ensure that the installID is loaded / generated when inflating this instance
     */
    private void initInstallId(final RentatixContext context) {
        // A stored ID is reused; otherwise a random UUID without dashes is saved, which is 36 - 4
        // = 32 hex characters.
        if (installId == null) {
            final SharedPreferences prefs = context.getContext().getSharedPreferences("RentatixSDK", 0);
            final String storedInstallID = prefs.getString("InstallId", null);
            if (storedInstallID != null) installId = storedInstallID;

            if (installId == null) {
                installId = UUID.randomUUID().toString().replaceAll("-", "");
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString("InstallId", installId);
                editor.commit();
            }
        }
        // Every client loads its own token store, also when an earlier client set the ID.
        credentials.loadTokens();
    }

    /**
     * Set the auth tokens
     */
    protected final void setTokens(final String accessToken, final String refreshToken) {
        // AuthService passes two nulls here on logout to clear the tokens.
        credentials.setTokens(accessToken, refreshToken);
    }


    /**
     * Create and return a connection without the install ID and capabilities headers
     *
     * @param rentatixRequest The {@link RentatixRequest} that the connection will be used for
     * @return Configured {@link HttpURLConnection}
     * @throws MalformedURLException
     */
    final HttpURLConnection openConnection(final RentatixRequest<?> rentatixRequest) throws MalformedURLException {
        // Uses the request's own URL with no host lookup, for requests without a server type.
        final URL url = rentatixRequest.toUrl();
        return okHttpClient.open(url);
    }

    /**
     * Create and return an https connection to the Rentatix service for the request's server
     * type. This includes the capabilities header and the generated install ID header.
     */
    final HttpURLConnection openAuthenticatedConnection(final RentatixRequest<?> rentatixRequest) throws MalformedURLException, Throwable {

        // The scheme is forced to https and the host is replaced by the resolved one. Path and
        // query come from the request.
        final String url = rentatixRequest.buildUri()
                .scheme("https")
                .encodedAuthority(getServerHost(rentatixRequest.getServerType()))
                .build()
                .toString();

        final URL finalUrl = new URL(url);
        final HttpURLConnection connection = okHttpClient.open(finalUrl);
        connection.setRequestProperty("X-Rentatix-Capabilities", capabilities.getCapabilities());
        connection.setRequestProperty("X-Rentatix-InstallID", installId);
        return connection;
    }

    /**
     * Determines the server host that should be used for the given {@link ServerType}. Will block
     * on the discovery service if the host is not known yet
     *
     * @param serverType The server type expected in response
     * @return The server identifier
     * @throws Throwable If querying the discovery service failed
     */
    private String getServerHost(final ServerType serverType) throws Throwable {

        String serverHost = serverHosts.get(serverType);

        //don't need to synchronize on the fast path
        if (serverHost == null) {
            // DISCOVERY cannot be looked up through discovery, so a missing entry fails at once.
            if (serverType == ServerType.DISCOVERY) {
                throw new RentatixException(null, null, RentatixErrorType.CANNOT_GET_DISCOVERY);
            }

            // Only one thread queries discovery. Others wait on this lock, then find the hosts it
            // stored.
            synchronized (this) {
                serverHost = serverHosts.get(serverType); // check again with the lock
                if (serverHost == null) {

                    try {
                        final DiscoveryRequest discoveryRequest = new DiscoveryRequest();
                        // Blocks until discovery finishes. The discovery request resolves its own
                        // host via the preset entry on the unlocked fast path, so it never waits
                        // on this lock.
                        final RequestFuture<EnumMap<ServerType, String>> discoveryMap = submit(discoveryRequest);

                        final Map<ServerType, String> keysAndValues = discoveryMap.get();
                        //Only keep the authority part of the URI that was returned
                        for (Map.Entry<ServerType, String> entry : keysAndValues.entrySet()) {
                            final String host = new URI(entry.getValue()).getAuthority();
                            serverHosts.put(entry.getKey(), host);
                        }
                    } catch (InterruptedException exception) {
                        throw exception;
                    } catch (ExecutionException exception) {
                        // Unwrapped so callers see the request's own failure instead of the
                        // future's wrapper.
                        throw exception.getCause();
                    }
                    serverHost = serverHosts.get(serverType);

                    // Discovery succeeded but did not list this server type.
                    if (serverHost == null) {
                        throw new RentatixException("Required: " + serverType, null, RentatixErrorType.DID_NOT_GET_CORRECT_SERVER);
                    }
                }
            }
        }
        return serverHost;
    }

    /**
     * For locale fr_FR this yields "fr-FR, fr;q=0.9, en-US;q=0.8". For a locale with no country,
     * such as "de", it yields "de, en-US;q=0.8".
     */
    static String getDefaultLanguage() {
        final Locale locale = Locale.getDefault();
        if (!"".equals(locale.getCountry())) {
            return locale.getLanguage()
                    + "-"
                    + locale.getCountry()
                    + ", "
                    + locale.getLanguage()
                    + ";q=0.9, en-US;q=0.8";
        } else {
            return locale.getLanguage() + ", en-US;q=0.8";
        }
    }

    /**
     * Adds a suffix to the user agent for this HttpClient. For example, you could set this to
     * "My Dog/123.0" to make the user agent end in "[RENTATIX SDK] My Dog/123.0"
     *
     * @param suffix the text appended to the user agent
     */
    public final void setUserAgentSuffix(final String suffix) {
        userAgentSuffix = suffix;
    }

    /**
     * Builds user agent in following format:
     * {appId/appVersion} {system agent after its first word} {RentatixSDK/sdkVersion} [suffix]
     */
    final String buildUserAgent() {
        String appVersion = null;

        try {
            final PackageInfo info = context.getContext().getPackageManager()
                    .getPackageInfo(context.getContext().getPackageName(), 0);

            appVersion = info.versionName;
        } catch (final PackageManager.NameNotFoundException exception) {
            logger.info("Unable to get app build version number");
        }
        // A missing app version is sent as "0.0.0".
        final String appIdVersion = Uri.encode(appId) + "/" + (appVersion == null ? "0.0.0" : appVersion);
        final String sdkString = Uri.encode("RentatixSDK") + "/" + RentatixSdk.version().toString();
        String userAgent;
        if (userAgentSuffix != null) {
            userAgent = sdkString + " " + userAgentSuffix;
        } else {
            userAgent = sdkString;
        }

        final String hostAppString = System.getProperty("http.agent");
        // Drops the system agent's first word but keeps the text from the first space on.
        // "Dalvik/1.6.0 (Linux; U)" contributes " (Linux; U)".
        userAgent = appIdVersion + " " + hostAppString.substring(hostAppString.indexOf(' ')) + " " + userAgent;
        return userAgent;
    }

    /**
     * Shuts down request thread pool and creates a new one
     */
    public final void restartDispatcher() {
        // shutdownNow abandons running and queued requests. The new executor must get the same
        // listener, or its requests would skip connection setup and the invalid-grant check.
        requestDispatcher.shutdownNow();

        requestDispatcher = new ThreadPoolRequestExecutor(context);
        requestDispatcher.setRequestListener(requestListener);
    }
}
