/*
 * Finishes one overlay get request started by DataEventHandler. On either outcome it first removes
 * overlayId from the handler's overlayRequests, so a later event for that id can request again. A
 * fetched overlay is added to the store, and success is then reported under the id the overlay
 * itself returns.
 */
package com.rentatix.aurasmasdk.jni;

import com.rentatix.aurasmasdk.Overlay;
import com.rentatix.aurasmasdk.http.response.ResponseCallback;

final class OverlayLoadCallback implements ResponseCallback<Overlay> {

    final DataEventHandler handler;
    final String overlayId;
    OverlayLoadCallback(DataEventHandler handler, String overlayId) {
        this.handler = handler;
        this.overlayId = overlayId;
    }

    @Override
    public void onSuccess(Overlay result) {
        onOverlayLoaded(result);
    }

    @Override
    public void onError(Throwable e) {
        handler.overlayRequests.remove(overlayId);
        DataEventHandler.LOG.error("Overlay get request failed with exception for: " + overlayId, e);
        handler.notifyDownloadFailed(overlayId);
    }

    private void onOverlayLoaded(Overlay overlay) {
        handler.overlayRequests.remove(overlayId);
        // Success is told only for an overlay that was stored; otherwise failure was told already.
        if (handler.addOverlay(overlay)) {
            handler.notifyDownloadSucceeded(overlay.getId());
        }
    }
}
