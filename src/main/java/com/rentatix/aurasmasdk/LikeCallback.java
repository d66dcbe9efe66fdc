/*
 * Turns the empty reply to a like request into a ResultCallback result. Success passes back the id
 * that was liked, and failure passes the error with a null id. If the caller gave no callback,
 * both outcomes are dropped.
 */
package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.http.response.ResponseCallback;

/**
 * A callback that is invoked on the result of the like request
 */
public final class LikeCallback implements ResponseCallback<Void> {

    final SocialService service;
    protected final ResultCallback<String> callback;
    protected final String id;

    protected LikeCallback(SocialService service, String id, ResultCallback<String> callback) {
        this.service = service;
        this.callback = callback;
        this.id = id;
    }

    @Override
    public final void onSuccess(Void result) {
        notifySuccess();
    }

    @Override
    public final void onError(Throwable error) {
        if (callback != null)
            callback.onResult(null, error);
    }

    private void notifySuccess() {
        if (callback != null)
            callback.onResult(id, null);
    }
}
