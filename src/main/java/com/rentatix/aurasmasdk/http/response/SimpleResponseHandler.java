package com.rentatix.aurasmasdk.http.response;

import com.rentatix.aurasmasdk.ResultCallback;

/**
 * Used by requests that use HTTP response callbacks that DO
 * NOT use the Results response design used by the Rentatix servers
 * that provide a list of Results type.
 *
 * @param <RESULTTYPE>
 */
public final class SimpleResponseHandler<RESULTTYPE> implements ResponseCallback<RESULTTYPE> {

    protected final ResultCallback<RESULTTYPE> callback;

    public SimpleResponseHandler(ResultCallback<RESULTTYPE> callback) {
        this.callback = callback;
    }

    /**
     * Errors arrive with a null result and successes with a null error. With a null callback, both
     * are dropped.
     */
    @Override
    public void onError(Throwable t) {
        if (callback != null) {
            callback.onResult(null, t);
        }
    }

    @Override
    public void onSuccess(RESULTTYPE t) {
        if (callback != null) {
            callback.onResult(t, null);
        }
    }
}
