package com.rentatix.aurasmasdk.http.concurrency;

import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.http.request.RentatixRequest;
import com.rentatix.aurasmasdk.http.response.ResponseCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** {@code RequestFuture} is a {@code FutureTask} that keeps the request it runs and
 * can deliver its outcome to a response callback. */
public final class RequestFuture<TYPE> extends FutureTask<TYPE> {

    private final RentatixRequest<TYPE> request;
    private final RentatixContext context;

    public RequestFuture(final RentatixContext context, final Callable<TYPE> callable) {
        super(callable);
        // The callable must be an RentatixRequest, or this cast throws ClassCastException.
        this.request = (RentatixRequest<TYPE>)callable;
        this.context = context;
    }

    /**
     * Overridden so ThreadPoolRequestExecutor, in this package, can fail a task before it runs;
     * FutureTask's own method is protected.
     */
    @Override
    protected final void setException(final Throwable throwable) {
        super.setException(throwable);
    }

    public final RentatixRequest<TYPE> getRequest() {
        return request;
    }

    public final RequestFuture<TYPE> addResponseCallback(final ResponseCallback<TYPE> callback) {
        return RequestFuture.attachCallback(this, context, callback);
    }

    /**
     * The callback runs on a task submitted to context, which waits for the request to finish. The
     * same future is returned so calls can be chained.
     */
    public static <TYPE> RequestFuture<TYPE> attachCallback(final RequestFuture<TYPE> requestFuture, final RentatixContext context, final ResponseCallback<TYPE> callback) {
        context.submit(new ResponseCallbackRunnable(requestFuture, callback));
        return requestFuture;
    }
}
