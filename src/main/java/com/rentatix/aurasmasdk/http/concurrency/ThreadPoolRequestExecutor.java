/*
 * Runs requests on a pool of threads, each wrapped in a RequestFuture so the pool hooks can reach
 * the request. Work enters only through enqueue. beforeExecute gives the listener a chance to veto
 * a request. afterExecute reports the request's outcome, taking the error from the finished future
 * when the pool passes none. The listener is read on each hook, so one set later applies to
 * requests that start afterwards.
 */
package com.rentatix.aurasmasdk.http.concurrency;

import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.http.request.RentatixRequest;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPoolRequestExecutor extends ThreadPoolExecutor implements RequestExecutor {

    private final RentatixContext context;
    private RequestListener requestListener;

    public ThreadPoolRequestExecutor(final RentatixContext rentatixContext) {
        // With zero core threads and a SynchronousQueue, each task is handed straight to an idle
        // thread or a new one, and idle threads end after 60 seconds.
        super(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        context = rentatixContext;
    }

    @Override
    protected final <T> RunnableFuture<T> newTaskFor(final Callable<T> callable) {
        // Every task becomes a RequestFuture, which is why both hooks can cast their Runnable to
        // it.
        return new RequestFuture<T>(context, callable);
    }

    @Override
    protected final void beforeExecute(final Thread thread, final Runnable runnable) {
        final RequestFuture future = (RequestFuture)runnable;
        final RentatixRequest<?> request = future.getRequest();
        try {
            if (requestListener != null) {
                requestListener.onBeforeRequest(request);
            }
        } catch (final Throwable e) {
            // Once its exception is set, a FutureTask no longer runs its callable, so a throwing
            // listener stops the request and get() rethrows that error.
            future.setException(e);
        }
    }

    @Override
    protected final void afterExecute(final Runnable runnable, final Throwable throwable) {
        final RequestFuture future = (RequestFuture)runnable;
        Throwable failure = throwable;
        // A FutureTask keeps the request's exception, so it is taken from the finished future.
        if (failure == null && future.isDone()) {
            try {
                future.get();
            } catch (final ExecutionException e) {
                failure = e.getCause();
            } catch (final CancellationException e) {
                failure = e;
            } catch (final InterruptedException e) {
                // Restores the interrupt flag that the get call cleared.
                Thread.currentThread().interrupt();
            }
        }
        if (requestListener != null) {
            requestListener.onAfterRequest(future.getRequest(), failure);
        }
    }


    @Override
    public final synchronized <T> RequestFuture<T> enqueue(final RentatixRequest<T> request) {
        // Calls the base submit, which routes through newTaskFor, since this class's own submit
        // overloads throw.
        return (RequestFuture<T>)super.submit(request);
    }

    @Override
    public final void setRequestListener(final RequestListener listener) {
        requestListener = listener;
    }

    /**
     * Work may enter only through enqueue, so every task carries an RentatixRequest.
     */
    @Override
    public final <T> Future<T> submit(final Callable<T> callable) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Future<?> submit(final Runnable runnable) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final <T> Future<T> submit(final Runnable runnable, final T output) {
        throw new UnsupportedOperationException();
    }
}
