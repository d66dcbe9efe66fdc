/*
 * RequestListener that HttpClient attaches to every request dispatcher. Before each request it
 * checks the SSL socket factory, opens a connection, which adds the install ID and capabilities
 * headers and may block on discovery when the request names a server type, then wraps it with the
 * token store, language and user agent and attaches it to the request. Afterwards it detaches that
 * handler and reports token-related RentatixExceptions to the invalid-grant notifier.
 */
package com.rentatix.aurasmasdk.http;

import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.http.concurrency.RequestListener;
import com.rentatix.aurasmasdk.http.request.RentatixRequest;
import com.rentatix.aurasmasdk.http.util.HttpConnection;

import java.net.HttpURLConnection;

final class RequestInterceptor implements RequestListener {

    final HttpClient client;

    RequestInterceptor(final HttpClient client) {
        this.client = client;
    }

    @Override
    public final void onBeforeRequest(final RentatixRequest<?> request) throws Throwable {

        // A failed SSL setup is rethrown as the request's error, so no connection is opened.
        if (!client.sslSocketFactory.isAvailable()) {
            throw client.sslSocketFactory.getFailure();
        }

        //requests with a server type get the install ID and capabilities headers
        final HttpURLConnection urlConnection = request.hasServerType() ?
                client.openAuthenticatedConnection(request) :
                client.openConnection(request);

        // The handler is given the AuthTokenStore along with the connection.
        final HttpConnection responseHandler =
                new HttpConnection<>(client.credentials, urlConnection);

        responseHandler.setLanguageAndUserAgent(HttpClient.getDefaultLanguage(), client.buildUserAgent());
        // The sync executor lets the handler run nested requests; SyncRequestExecutor puts this
        // handler back after them.
        responseHandler.setSyncExecutor(client.getSyncExecutor());

        request.setResponseHandler(responseHandler);
    }

    @Override
    public final void onAfterRequest(final RentatixRequest<?> request, final Throwable throwable) {
        // The handler is detached whether the request succeeded or failed.
        request.takeResponseHandler(); //clean up handles

        // Without a notifier, errors are also left without the request description.
        if (client.invalidGrantNotifier != null) {
            // if there is an error, add the request description in the exception and check if it is due to renewing credentials
            if (throwable != null) {
                if (throwable instanceof RentatixException) {
                    ((RentatixException) throwable).setRequestDescription(request.describe());
                    final RentatixErrorType errorType = ((RentatixException) throwable).getErrorType();
                    switch (errorType) {
                        // These three types reset AuthService to None through AuthStateResetter;
                        // other types and non-Rentatix throwables change nothing.
                        case INVALID_GRANT:
                        case ACCESS_TOKEN_IS_NULL:
                        case REFRESH_TOKEN_IS_NULL:
                            client.invalidGrantNotifier.onInvalidGrant();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }
}
