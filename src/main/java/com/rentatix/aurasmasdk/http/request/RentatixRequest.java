package com.rentatix.aurasmasdk.http.request;

import android.net.Uri;

import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.errors.RentatixServerErrorObject;
import com.rentatix.aurasmasdk.errors.RentatixServerException;
import com.rentatix.aurasmasdk.errors.RentatixServerRetryException;
import com.rentatix.aurasmasdk.http.ServerType;
import com.rentatix.aurasmasdk.http.concurrency.RequestFuture;
import com.rentatix.aurasmasdk.http.response.HttpResponse;
import com.rentatix.aurasmasdk.http.util.HttpConnection;
import com.rentatix.aurasmasdk.util.KeyValue;
import com.rentatix.aurasmasdk.util.Logger;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.apache.http.client.HttpResponseException;

/**
 * Abstract base for all requests that go external to the client.
 * <p/>
 * This class declares various members and methods that all requests need.
 *
 * @param <RESULTTYPE> Used to parametrize the type of the result of the call() method, to avoid unnecessary casting.
 */
public abstract class RentatixRequest<RESULTTYPE> implements Callable<RESULTTYPE> {
    protected static final Logger log = new Logger("Request");
    // Required to parse JSON.
    public static final ObjectMapper mapper = new ObjectMapper();
    public static final TypeFactory typeFactory = TypeFactory.defaultInstance();

    /**
     * Adding the same header key twice keeps only the last value.
     */
    private final Map<String, String> headers = new HashMap<String, String>();
    /**
     * Query parameters keep insertion order and duplicates, so the same key may be sent more than
     * once.
     */
    private final List<KeyValue<String, String>> queryParams = new LinkedList<KeyValue<String, String>>();
    /**
     * Futures this request must wait on before connecting. Being a set, the same future is only
     * waited on once.
     */
    private final Set<RequestFuture> pendingTasks = new HashSet<RequestFuture>();

    private HttpConnection<RESULTTYPE> responseHandler;
    private boolean acceptGzip = false;
    private Uri externalUri;
    private String path;
    private String method;
    private boolean cacheable = true;
    private ServerType serverType;
    private boolean noAuth;

    static {
        // JSON fields the model classes do not declare are ignored rather than failing the whole
        // parse.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }

    /**
     * Initialize this request with a connection.
     * This will be taken by the call() method and used to fetch data.
     */
    public final void setResponseHandler(HttpConnection handler) {
        // call() reads this field but does not clear it; only takeResponseHandler() clears it.
        this.responseHandler = handler;
    }

    /**
     * Obtain the response handler connection that's bound to this request,
     * and clear it. This method will return null if no handler is set OR if
     * if it has already been taken.
     */
    @SuppressWarnings("unchecked")
    public final HttpConnection takeResponseHandler(){
        // Hands the handler over once: a second call returns null until a new one is set.
        HttpConnection<RESULTTYPE> toReturn = responseHandler;
        responseHandler = null;
        return toReturn;
    }

    /**
     * Prepares the connection before it is issued; only called for POST requests.
     */
    public abstract void prepareConnection(HttpConnection connection) throws Exception;

    /**
     * Each HttpRequest has its own way to encode the request answer byte stream into the expected parsed object.
     */
    public abstract RESULTTYPE parse(HttpResponse response) throws Exception;

    /**
     * Provide a builder with path and query params filled in, to build a url from.
     */
    public final Uri.Builder buildUri() {
        Uri.Builder b = new Uri.Builder();
        b.path(path);
        for (KeyValue<String, String> param : queryParams) {
            b.appendQueryParameter(param.key, param.value);
        }
        // The gzip flag goes both into the query string here and into the Accept-Encoding header
        // in applyHeaders().
        if (acceptGzip) {
            b.appendQueryParameter("acceptGzipEncoding", String.valueOf(acceptGzip));
        }
        return b;
    }

    /**
     * Implement {@link Callable#call()}.
     * <p/>
     * This method will:
     * 1. See if any pending requests need to be dealt with before issuing this
     * 2. Issue this request.
     * <p/>
     * If things go well, the parsed result is returned.
     * <p/>
     * However, if a server error with a token invalid or expired type is returned,
     * the token is invalidated and this request is resubmitted; its result is returned.
     */
    @SuppressWarnings({"unchecked", "ConstantConditions"})
    @Override
    public final RESULTTYPE call() throws Exception {
        // Only server-typed requests wait on the token future; requests with an external URI go
        // straight to the connection.
        HttpConnection<RESULTTYPE> responseHandler = this.responseHandler;
        validateRequest(responseHandler);
        RequestFuture tokenFuture = null;
        if (hasServerType()) {
            tokenFuture = responseHandler.getTokenStore().getRefreshFuture();
            // Skipped when the token future belongs to a request equal to this one, since waiting
            // on it would block on itself.
            addPendingTask(tokenFuture);
        }
        // Here we wait for any other pending requests to be over.
        // Should that be a token that we now need generated, it'll take a while.
        try {
            awaitPendingTasks();
        } catch (ExecutionException e) {
            // Unwraps the task failure so callers see the original exception. A cause that is an
            // Error stays wrapped in the ExecutionException.
            Throwable t;
            if ((t = e.getCause()) instanceof Exception) {
                throw ((Exception) t);
            }
            throw e;
        }
        // The activity of this response is to make the call.
        applyCacheable(responseHandler);
        applyMethod(responseHandler);
        applyHeaders(responseHandler);
        try {
            // Set body; writing it opens the connection, so its failure is a connection failure too
            if (isPost()) {
                prepareConnection(responseHandler);
            }
            responseHandler.connect();
        } catch (IOException e) {
            // Any connection-level IOException is reported as CANNOT_CONNECT, with no status code.
            throw new RentatixException(null, e, RentatixErrorType.CANNOT_CONNECT);
        }

        int status = responseHandler.getResponse().getStatusCode();
        // Only server-typed requests that got an error stream take this path. All other responses
        // go to parseResponse(), which checks the status.
        if (hasServerType() && responseHandler.getErrorStream() != null) {
            // Must be a decimal integer; a value such as an HTTP date makes parseInt throw
            // NumberFormatException.
            String retryAfter = responseHandler.getResponse().getHeader("Retry-After");
            if (retryAfter != null) {
                throw new RentatixServerRetryException(
                    Integer.parseInt(retryAfter, 10),
                    RentatixErrorType.RETRY_AFTER.getCode() + ": " + retryAfter,
                    RentatixErrorType.RETRY_AFTER.getCode(),
                    status);
            }
            try {
                RentatixServerErrorObject error = mapper.readValue(responseHandler.getErrorStream(), RentatixServerErrorObject.class);
                RentatixErrorType errorType = RentatixErrorType.fromCode(error.getCode());
                if (RentatixErrorType.EXPIRED_TOKEN.equals(errorType) ||
                    RentatixErrorType.INVALID_TOKEN.equals(errorType)) {
                    // The token is invalidated and this same request object is resubmitted. This
                    // thread then blocks until the retry finishes and returns its result.
                    responseHandler.getTokenStore().onTokenRefreshNeeded(tokenFuture);
                    return (RESULTTYPE) responseHandler.getSyncExecutor().submit(this).get();
                } else {
                    throw new RentatixServerException(error.getMessage(), error.getCode(), status);
                }
            } catch (JsonMappingException e) {
                throw new RentatixServerException(
                    "Unknown Error",
                    "Unknown error",
                    status);
            } catch (JsonParseException e) {
                throw new RentatixServerException(
                    "Unknown Error",
                    "Unknown error",
                    status);
            }
        } else {
            return parseResponse(responseHandler, status);
        }
    }

    private RESULTTYPE parseResponse(HttpConnection<RESULTTYPE> responseHandler, int status) throws Exception {
        // For example, a 404 with body lines "a" and "b" throws an HttpResponseException with
        // message "ab", because line breaks are dropped. If reading fails, the default message is
        // kept.
        if (status >= 400) {
            String errorMessage = "Server error with no further details";
            if (responseHandler.getErrorStream() != null) {
                try {
                    BufferedReader reader = new BufferedReader(
                        new InputStreamReader(responseHandler.getErrorStream(), "UTF-8"));
                    StringBuilder totalError = new StringBuilder();

                    String line;
                    while ((line = reader.readLine()) != null) {
                        totalError.append(line);
                    }
                    errorMessage = totalError.toString();
                } catch (IOException e) {
                    //ignore
                }
            }
            throw new HttpResponseException(status, errorMessage);
        } else {
            return parse(responseHandler.getResponse());
        }
    }

    /**
     * Configuration errors are reported as NullPointerException before any waiting or connecting.
     */
    private void validateRequest(HttpConnection responseHandler) throws NullPointerException {
        if (responseHandler == null) {
            throw new NullPointerException("Download request called without having injected a connection");
        }
        if (hasServerType() && responseHandler.getTokenStore() == null) {
            throw new NullPointerException("All Rentatix requests need a token store.");
        }
        if (hasServerType() && serverType == null) {
            throw new NullPointerException("All Rentatix requests need a server type.");
        }
    }

    private void awaitPendingTasks() throws ExecutionException, InterruptedException {
        for (RequestFuture f : pendingTasks) {
            f.get();
        }
    }

    private void addPendingTask(RequestFuture ref) {
        // Null futures are ignored.
        if (ref != null && !equals(ref.getRequest())) {
            pendingTasks.add(ref);
        }
    }

    private void applyHeaders(HttpConnection responseHandler) throws UnsupportedEncodingException, RentatixException {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            responseHandler.setHeader(header.getKey(), header.getValue());
        }
        if (acceptGzip) {
            responseHandler.setHeader("Accept-Encoding", "gzip");
        }
        if (hasServerType()) {
            // OAUTH and DISCOVERY requests never send authorization. Every other server type does,
            // unless noAuth is set.
            boolean needsSession = serverType != ServerType.OAUTH && serverType != ServerType.DISCOVERY;
            responseHandler.setAuthorized(needsSession && !noAuth);
        }
    }

    private void applyMethod(HttpConnection responseHandler) throws ProtocolException {
        responseHandler.setRequestMethod(method);
    }

    private void applyCacheable(HttpConnection responseHandler) {
        responseHandler.setUseCaches(isCacheable());
    }

    private boolean isPost() {
        // Case-sensitive, so a method of "post" skips prepareConnection() and sends no body.
        return "POST".equals(method);
    }

    private boolean isCacheable() {
        return cacheable;
    }

    public final boolean hasServerType() {
        return serverType != null;
    }

    public final URL toUrl() throws MalformedURLException {
        // Only requests given an external URI can produce a URL; server-typed requests are built
        // through buildUri().
        if (externalUri == null) {
            throw new NullPointerException("Tried to get an external URL without one set. " +
                "Were you using an Rentatix request?");
        }
        return new URL(externalUri.toString());
    }

    protected final void setExternalUri(Uri externalUri) {
        // An external URI and a server type are exclusive; this check only rejects a URI set after
        // the server type.
        if (serverType != null) {
            throw new IllegalArgumentException("Can't set external uri when Rentatix server type is used.");
        }
        this.externalUri = externalUri;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getPath() {
        return path;
    }

    public final ServerType getServerType() {
        return serverType;
    }

    public final void setServerType(ServerType type) {
        this.serverType = type;
    }

    public final void setMethod(String method) {
        this.method = method;
    }

    public final void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public final void addQueryParam(String key, String value) {
        queryParams.add(new KeyValue<String, String>(key, value));
    }

    public final String describe() {
        // A request with neither an external URI nor a server type throws NullPointerException
        // here.
        return externalUri == null ? "server: " + serverType.name() + "endpoint: " + path : externalUri.toString();
    }

    @Override
    public boolean equals(Object o) {
        // noAuth, the handler and pending tasks are left out; hashCode() uses the same fields.
        // addPendingTask() relies on this equality.
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }
        RentatixRequest<?> rhs = (RentatixRequest<?>) o;
        return cacheable == rhs.cacheable &&
            acceptGzip == rhs.acceptGzip &&
            !(path != null ? !path.equals(rhs.path) : rhs.path != null) &&
            !(externalUri != null ? !externalUri.equals(rhs.externalUri) : rhs.externalUri != null) &&
            !(method != null ? !method.equals(rhs.method) : rhs.method != null) &&
            headers.equals(rhs.headers) &&
            queryParams.equals(rhs.queryParams) &&
            serverType == rhs.serverType;
    }

    @Override
    public int hashCode() {
        int result = headers.hashCode();
        result = 31 * result + queryParams.hashCode();
        result = 31 * result + (acceptGzip ? 1 : 0);
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (externalUri != null ? externalUri.hashCode() : 0);
        result = 31 * result + (serverType != null ? serverType.hashCode() : 0);
        result = 31 * result + (method != null ? method.hashCode() : 0);
        result = 31 * result + (cacheable ? 1 : 0);
        return result;
    }
}
