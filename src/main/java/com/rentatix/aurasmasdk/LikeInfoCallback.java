/*
 * Turns a rating response into the caller's result, writing the requested id into the LikeInfo
 * first. Errors pass through with a null result.
 */
package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.http.response.ResponseCallback;

/**
 * A callback that is invoked on the result of the rating request
 */
public final class LikeInfoCallback implements ResponseCallback<LikeInfo> {

    protected final ResultCallback<LikeInfo> callback;
    protected final String id;

    protected LikeInfoCallback(String id, ResultCallback<LikeInfo> callback) {
        this.callback = callback;
        this.id = id;
    }

    @Override
    public final void onSuccess(LikeInfo result) {
        handleLikeInfo(result);
    }

    @Override
    public final void onError(Throwable error) {
        callback.onResult(null, error);
    }

    private void handleLikeInfo(LikeInfo likeInfo) {
        // setId runs before onResult, so the caller receives the info already tagged with the
        // requested id.
        likeInfo.setId(id);
        callback.onResult(likeInfo, null);
    }
}
