package com.rentatix.aurasmasdk.http;

import com.rentatix.aurasmasdk.http.concurrency.RequestFuture;
import com.rentatix.aurasmasdk.http.request.RentatixRequest;
import com.rentatix.aurasmasdk.http.util.HttpConnection;
import com.rentatix.aurasmasdk.http.util.SyncExecutor;

import java.util.concurrent.ExecutionException;

final class SyncRequestExecutor implements SyncExecutor {
    final HttpClient client;

    SyncRequestExecutor(final HttpClient client) {
        this.client = client;
    }

    /**
     * Runs a nested request and blocks until it completes. The caller's handler is detached first
     * and put back afterwards, also when the request fails, because RequestInterceptor installs
     * and removes its own handler around each run.
     */
    @Override
    public final RequestFuture submit(final RentatixRequest request) throws ExecutionException, InterruptedException {

        final HttpConnection old = request.takeResponseHandler();
        final RequestFuture future = client.submit(request);
        try {
            future.get();
        } finally {
            request.setResponseHandler(old);
        }
        return future;
    }
}
