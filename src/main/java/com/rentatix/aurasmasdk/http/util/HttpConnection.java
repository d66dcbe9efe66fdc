package com.rentatix.aurasmasdk.http.util;

import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.http.AuthTokenStore;
import com.rentatix.aurasmasdk.http.response.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.List;
import java.util.Map;

/** One request's HttpURLConnection with the token store and executor the request needs; also its response. */
public final class HttpConnection<RESULTTYPE> implements HttpResponse {

    private final AuthTokenStore tokenStore;
    private final HttpURLConnection connection;
    private SyncExecutor syncExecutor;
    private InputStream errorStream;

    public HttpConnection(final AuthTokenStore tokenStore, final HttpURLConnection connection) {
        this.tokenStore = tokenStore;
        this.connection = connection;
    }

    /**
     * Sets the Accept-Language and User-Agent headers.
     */
    public final void setLanguageAndUserAgent(final String language, final String userAgent) {
        connection.setRequestProperty("Accept-Language", language);
        connection.setRequestProperty("User-Agent", userAgent);
    }

    public final void setSyncExecutor(final SyncExecutor executor) {
        syncExecutor = executor;
    }

    /**
     * The executor a request uses to run itself again after a token refresh.
     */
    public final SyncExecutor getSyncExecutor() {
        return syncExecutor;
    }

    public final AuthTokenStore getTokenStore() {
        return tokenStore;
    }

    public final void setUseCaches(final boolean useCaches) {
        connection.setUseCaches(useCaches);
    }

    public final void setRequestMethod(final String method) throws ProtocolException {
        connection.setRequestMethod(method);
    }

    public final void setHeader(final String key, final String value) {
        connection.setRequestProperty(key, value);
    }

    /**
     * True sends the user's bearer token; false sends the client id and secret as Basic auth.
     */
    public final void setAuthorized(final boolean authorized) throws UnsupportedEncodingException, RentatixException {
        connection.setRequestProperty("Authorization",
                authorized ? tokenStore.getAuthorizationHeader() : tokenStore.getBasicAuthHeader());
    }

    public final OutputStream getOutputStream() throws IOException {
        connection.setDoOutput(true);
        return connection.getOutputStream();
    }

    /**
     * Connects and reads the status line, so an unreachable server fails here.
     */
    public final void connect() throws IOException {
        connection.connect();
        connection.getResponseCode();
    }

    /**
     * Kept after the first call, so every caller reads the same stream.
     */
    public final InputStream getErrorStream() {
        if (errorStream == null) {
            errorStream = connection.getErrorStream();
        }
        return errorStream;
    }

    public final HttpResponse getResponse() {
        return this;
    }

    @Override
    public final InputStream getStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public final Map<String, List<String>> getHeaders() {
        return connection.getHeaderFields();
    }

    @Override
    public final int getStatusCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public final String getHeader(final String name) {
        return connection.getHeaderField(name);
    }
}
