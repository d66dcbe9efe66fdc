package com.rentatix.aurasmasdk.http.util;

import com.rentatix.aurasmasdk.http.concurrency.RequestFuture;
import com.rentatix.aurasmasdk.http.request.RentatixRequest;

import java.util.concurrent.ExecutionException;

/** Runs a request and returns its future once the request has finished. */
public interface SyncExecutor {

    RequestFuture submit(RentatixRequest request) throws ExecutionException, InterruptedException;
}
