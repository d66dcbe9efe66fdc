package com.rentatix.aurasmasdk.http.response;

/**
 * Callback for the result of a request. Generically typed so
 * as to avoid dealing with unnecessary Object types.
 *
 * @param <RESULTTYPE>
 */
public interface ResponseCallback<RESULTTYPE> {

    /**
     * Called with the result of the request.
     *
     * @param result
     */
    public void onSuccess(RESULTTYPE result);

    /**
     * This method is called if something went wrong with the request.
     *
     * @param t
     */
    public void onError(Throwable t);
}
