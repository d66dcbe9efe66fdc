package com.rentatix.aurasmasdk.http.concurrency;

import com.rentatix.aurasmasdk.http.request.RentatixRequest;

import java.util.concurrent.ExecutorService;

/**
 * An executor that accepts RentatixRequests and returns a RequestFuture for each one.
 */
public interface RequestExecutor extends ExecutorService {

    <T> RequestFuture<T> enqueue(final RentatixRequest<T> request);

    void setRequestListener(final RequestListener listener);
}
