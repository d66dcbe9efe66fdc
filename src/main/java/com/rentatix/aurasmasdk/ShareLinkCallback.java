package com.rentatix.aurasmasdk;

import android.net.Uri;

import com.rentatix.aurasmasdk.http.response.ResponseCallback;

/**
 * A callback that is invoked on the result of an upload screenshot request
 */
public final class ShareLinkCallback implements ResponseCallback<ShareLinkInfo> {

    protected final ResultCallback<Uri> callback;

    protected ShareLinkCallback(ResultCallback<Uri> callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(ShareLinkInfo result) {
        handleShareLink(result);
    }

    @Override
    public final void onError(Throwable error) {
        callback.onResult(null, error);
    }

    private void handleShareLink(ShareLinkInfo info) {
        // A null info or a bad url ends in onResult carrying that exception. The caller's own
        // handler is called once, outside the try.
        Uri link;
        try {
            link = Uri.parse(info.getUrl());
        } catch (Exception e) {
            callback.onResult(null, e);
            return;
        }
        callback.onResult(link, null);
    }
}
