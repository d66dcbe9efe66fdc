/*
 * Finishes one augmentation-data download started by DataEventHandler. On either outcome it first
 * removes this id from the handler's augDataRequests, so a later event for the same id can start a
 * new request. Success stores the bytes under the event's id and revision; failure logs the URL
 * and reports failure for requestId.
 */
package com.rentatix.aurasmasdk.jni;

import com.rentatix.aurasmasdk.dataevents.AugmentationDataRequired;
import com.rentatix.aurasmasdk.http.response.ResponseCallback;

final class AugDataLoadCallback implements ResponseCallback<byte[]> {

    final DataEventHandler handler;
    final String requestId;
    final AugmentationDataRequired required;
    AugDataLoadCallback(DataEventHandler handler, AugmentationDataRequired required, String requestId) {
        this.handler = handler;
        this.required = required;
        this.requestId = requestId;
    }

    @Override
    public void onSuccess(byte[] result) {
        onAugDataLoaded(result);
    }

    @Override
    public void onError(Throwable e) {
        DataEventHandler.LOG.error("Request failed with exception for: " + required.getAugDataUrl(), e);
        handler.augDataRequests.remove(requestId);
        handler.notifyDownloadFailed(requestId);
    }

    private void onAugDataLoaded(byte[] augData) {
        handler.augDataRequests.remove(requestId);
        // Success is told only for data that was stored; otherwise failure was told already.
        if (handler.addOverlayData(augData, required.getId(), required.getAugRevision())) {
            // DataEventHandler builds this callback with requestId equal to required.getId(), so
            // success and failure report the same id.
            handler.notifyDownloadSucceeded(required.getId());
        }
    }
}
