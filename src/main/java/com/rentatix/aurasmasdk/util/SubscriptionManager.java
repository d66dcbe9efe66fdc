package com.rentatix.aurasmasdk.util;

import android.net.Uri;

import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.RentatixListener;
import com.rentatix.aurasmasdk.ResultCallback;
import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.http.ServerType;
import com.rentatix.aurasmasdk.http.request.PostFormRequest;
import com.rentatix.aurasmasdk.http.response.ResponseCallback;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/** Subscribes to and unsubscribes from channels, and handles rentatix://subscribe?channel=<id> links. */
public final class SubscriptionManager {

    private final RentatixContext context;

    public SubscriptionManager(final RentatixContext context) {
        this.context = context;
    }

    /**
     * Posts every id of either list (each may be null) as a repeated subscribe or unsubscribe
     * field; the callback gets the server's "ok" flag.
     */
    public final void verifyIds(final List<String> subscribe, final List<String> unsubscribe, final ResultCallback<Boolean> callback) {
        final PostFormRequest<HashMap<String, Boolean>> request = new PostFormRequest<HashMap<String, Boolean>>(
                TypeFactory.defaultInstance().constructMapType(HashMap.class, String.class, Boolean.class));
        request.setServerType(ServerType.PHONE);
        request.setPath("/channels/subscribe");
        if (subscribe != null) {
            for (final String id : subscribe) {
                request.addParam("subscribe", id);
            }
        }
        if (unsubscribe != null) {
            for (final String id : unsubscribe) {
                request.addParam("unsubscribe", id);
            }
        }
        context.getHttpClient().submit(request).addResponseCallback(new OkCallback(callback));
    }

    /**
     * A subscribe link offers its channel id to each listener's onStringRequest and counts as
     * handled; any other URI is left to the caller.
     */
    public final boolean handleSubscribeUrl(final Uri uri, final Set<RentatixListener> listeners) throws RentatixException {
        if (!"rentatix".equalsIgnoreCase(uri.getScheme()) || !"subscribe".equalsIgnoreCase(uri.getHost())) {
            return false;
        }
        final String channelId = uri.getQueryParameter("channel");
        if (channelId == null) {
            throw new RentatixException("Subscribe link without a channel id: " + uri, null, RentatixErrorType.PARAMETER_IS_NULL);
        }
        for (final RentatixListener listener : listeners) {
            listener.onStringRequest(channelId);
        }
        return true;
    }

    /** Hands the "ok" field of the subscribe answer to the caller's callback. */
    static final class OkCallback implements ResponseCallback<HashMap<String, Boolean>> {

        final ResultCallback<Boolean> callback;

        OkCallback(final ResultCallback<Boolean> callback) {
            this.callback = callback;
        }

        @Override
        public final void onSuccess(final HashMap<String, Boolean> result) {
            if (callback != null) {
                callback.onResult(Boolean.TRUE.equals(result.get("ok")), null);
            }
        }

        @Override
        public final void onError(final Throwable error) {
            if (callback != null) {
                callback.onResult(null, error);
            }
        }
    }
}
