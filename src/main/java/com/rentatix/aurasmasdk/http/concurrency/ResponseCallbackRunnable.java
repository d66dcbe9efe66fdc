/*
 * Hands a RequestFuture's outcome to a ResponseCallback, run as a separate task.
 */
package com.rentatix.aurasmasdk.http.concurrency;

import com.rentatix.aurasmasdk.http.response.ResponseCallback;

import java.util.concurrent.ExecutionException;

final class ResponseCallbackRunnable implements Runnable {

    final RequestFuture future;
    final ResponseCallback callback;

    ResponseCallbackRunnable(final RequestFuture futureParam, final ResponseCallback callbackParam) {
        future = futureParam;
        callback = callbackParam;
    }

    @Override
    public final void run() {
        try {
            // get blocks this thread until the request finishes; on failure the ExecutionException
            // is unwrapped so the callback sees the request's own error.
            callback.onSuccess(future.get());
        } catch (final InterruptedException e) {
            callback.onError(e);
        } catch (final ExecutionException e) {
            callback.onError(e.getCause());
        }
    }
}
