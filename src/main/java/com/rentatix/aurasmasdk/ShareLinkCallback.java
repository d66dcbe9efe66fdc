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
        // The try also covers the first onResult call. A null info, a bad url, or an exception
        // thrown by the caller's own handler all end in a second onResult carrying that exception.
        try {
            callback.onResult(Uri.parse(info.getUrl()), null);
        } catch (Exception e) {
            callback.onResult(null, e);
        }
    }
}
