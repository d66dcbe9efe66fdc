package com.rentatix.aurasmasdk.jni;

import android.net.Uri;
import android.util.Pair;

import com.rentatix.rentatix4.organiser.AuraLoadCallback;
import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.Overlay;
import com.rentatix.aurasmasdk.annotations.JniWrapper;
import com.rentatix.aurasmasdk.annotations.Keep;
import com.rentatix.aurasmasdk.dataevents.AugmentationDataRequired;
import com.rentatix.aurasmasdk.dataevents.DataEvent;
import com.rentatix.aurasmasdk.dataevents.OverlayGetRequired;
import com.rentatix.aurasmasdk.http.ServerType;
import com.rentatix.aurasmasdk.http.concurrency.RequestFuture;
import com.rentatix.aurasmasdk.http.request.GetJsonRequest;
import com.rentatix.aurasmasdk.http.request.GetRawRequest;
import com.rentatix.aurasmasdk.util.Logger;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 *This class handles data requests native events and dispatches their handling to the RentatixContext
 * to perform. Based on responses it notifies the Native layer on successful or failed download.
 */
@JniWrapper
public class DataEventHandler extends NativeHandleHolder {
    private long dataEventHandler;

    /**
     * Held weakly so this handler does not keep the context alive; every use must handle a cleared
     * reference.
     */
    private final WeakReference<RentatixContext> contextRef;
    /** Maps ids loaded thus far to future objects and the priority they were added with.
     * The future object aims to maintain the at-most-once guarantee */
    final Map<String, Pair<RequestFuture<Overlay>, Boolean>> overlayRequests;
    /**
     * Same layout as overlayRequests: the future plus the preload flag it was issued with.
     */
    final Map<String, Pair<RequestFuture<byte[]>, Boolean>> augDataRequests;

    static final Logger LOG = new Logger("DataEventHandler");

    /**
     * Class that handles data requests native events.
     */
    public DataEventHandler(RentatixContext rentatixContext) {
        contextRef = new WeakReference<>(rentatixContext);
        // The maps are written here and by the load callbacks on completion, so access is
        // synchronized.
        overlayRequests = Collections.synchronizedMap(new HashMap<String, Pair<RequestFuture<Overlay>, Boolean>>());
        augDataRequests = Collections.synchronizedMap(new HashMap<String, Pair<RequestFuture<byte[]>, Boolean>>());
        init();
    }

    @Override
    final long getNativeHandle() {
        return dataEventHandler;
    }

    /**
     * Method that handles and routes data requests in a tail called manner to avoid the same
     * overlay being downloaded twice, invokes context requests for overlays
     * and augmentationData, the Observers of which handle notifying the Native layer.
     *
     * @param dataEvent - the DataEvent (either Overlay or AugmentationData) that is required
     *                    for the core to continue the loading process
     */
    @Keep
    public void onDataRequiredEvent(final DataEvent dataEvent) {
        final RentatixContext context = this.contextRef.get();
        // With no context or HTTP client nothing can be fetched, so native is told at once that
        // the id failed rather than left waiting.
        if (context == null || context.getHttpClient() == null) {
            LOG.error("RentatixContext or CoreDownloadManager are null, for successful id: " + dataEvent.getId());
            notifyDownloadFailed(dataEvent.getId());
            return;
        }

        final String eventId = dataEvent.getId();

        if (dataEvent instanceof OverlayGetRequired) {
            OverlayGetRequired event = (OverlayGetRequired)dataEvent;
            if (shouldRequestOverlay(event)) {
                GetJsonRequest<Overlay> overlayRequest = new GetJsonRequest<>(Overlay.class);
                overlayRequest.setServerType(ServerType.PHONE);
                overlayRequest.setPath("/augmentation/get");
                overlayRequest.addQueryParam("id", eventId);
                RequestFuture<Overlay> future = context.getHttpClient().submit(overlayRequest);
                // The entry is stored before the callback is attached, so a callback that runs at
                // once still finds and removes it.
                overlayRequests.put(eventId, Pair.create(future, event.isPreload()));
                RequestFuture.attachCallback(future, context, new OverlayLoadCallback(this, eventId));
            }
        } else if (dataEvent instanceof AugmentationDataRequired) {
            final AugmentationDataRequired event = (AugmentationDataRequired) dataEvent;
            if (shouldRequestAugData(event)) {
                // Preloads are fetched only on Wi-Fi; a normal request goes over any network. A
                // missing URL always fails.
                if (event.getAugDataUrl() != null
                        && (!event.isPreload() || AuraLoadCallback.isOnWifi(context.getContext()))) {
                    GetRawRequest augDataRequest = new GetRawRequest(Uri.parse(event.getAugDataUrl()));
                    RequestFuture<byte[]> future = context.getHttpClient().submit(augDataRequest);
                    augDataRequests.put(eventId, Pair.create(future, event.isPreload()));
                    RequestFuture.attachCallback(future, context, new AugDataLoadCallback(this, event, eventId));
                } else {
                    // Reports failure so native does not wait on data that will not be requested.
                    notifyDownloadFailed(eventId); //not an exact analogue as RentatixContext may not be gone
                }
            }
        } else {
            // Only overlay and augmentation data events are handled; any other subtype is
            // rejected.
            throw new UnsupportedOperationException("Unrecognised data Event");
        }
    }

    /**
     * Dedupes by id. A pending preload is cancelled and replaced when a normal request arrives;
     * otherwise the new request is dropped. Example: preload of "a" pending, then a normal "a"
     * arrives, so the preload is cancelled and a new get is issued. A normal "a" pending, then a
     * preload "a" arrives, so the preload is skipped.
     */
    private boolean shouldRequestOverlay(OverlayGetRequired event) {
        boolean shouldRequest = true;
        Pair<RequestFuture<Overlay>, Boolean> previousRequest = overlayRequests.get(event.getId());
        if (previousRequest != null) {
            if (previousRequest.second && !event.isPreload()) {
                // cancel(false) lets an already running request finish; the entry is removed so
                // the new request can take its place.
                previousRequest.first.cancel(false);//cancel any pending preloads for this id if a standard request comes in
                overlayRequests.remove(event.getId());
            } else {
                shouldRequest = false;
                LOG.warn("Overlay get request already exists with same or higher priority, cancelling new for " + event.getId());
            }
        }
        return shouldRequest;
    }
    private boolean shouldRequestAugData(AugmentationDataRequired event) {
        boolean shouldRequest = true;
        Pair<RequestFuture<byte[]>, Boolean> previousRequest = augDataRequests.get(event.getId());
        if (previousRequest != null) {
            if (previousRequest.second && !event.isPreload()) {
                previousRequest.first.cancel(false);//cancel any pending preloads for this id if a standard request comes in
                augDataRequests.remove(event.getId());
            } else {
                shouldRequest = false;
                LOG.warn("Aug data request already exists with same or higher priority, cancelling new for " + event.getId());
            }
        }
        return shouldRequest;
    }

    /**
     * Notify native of successful download by calling jni notifySuccessfullDownload(String pId)
     * method.
     *
     * @param pId - id of the downloaded data
     */
    void notifyDownloadSucceeded(String pId) {
        RentatixContext context = this.contextRef.get();
        if (context != null && context.getDownloadManager() != null) {
            context.getDownloadManager().notifySuccessfullDownload(pId);
        } else {
            LOG.error("RentatixContext or CoreDownloadManager are null, for successful id: " + pId);
        }
    }

    /**
     * Notify native of download failure by calling jni notifyFailedToDownload(String pId) method.
     *
     * @param pId - id of the downloaded data
     */
    final void notifyDownloadFailed(String pId) {
        RentatixContext context = this.contextRef.get();
        if (context != null && context.getDownloadManager() != null) {
            context.getDownloadManager().notifyFailedToDownload(pId);
        } else {
            LOG.error("RentatixContext or CoreDownloadManager are null, for failed to download id: " + pId);
        }
    }

    /**
     * @return whether the overlay was stored; if not, native has been told the id failed
     */
    boolean addOverlay(Overlay overlay) {
        // Without a store the overlay cannot be kept, so native is told the id failed.
        if (this.contextRef.get() == null || this.contextRef.get().getOverlayStore() == null) {
            LOG.error("addOverlay: RentatixContext or OverlayStore are null, for failed to download id: " + overlay.getId());
            notifyDownloadFailed(overlay.getId());
            return false;
        }

        this.contextRef.get().getOverlayStore().add(overlay);
        return true;
    }

    /**
     * @return whether the data was stored; if not, native has been told the id failed
     */
    final boolean addOverlayData(byte[] dataBytes, String overlayId, String newRev) {
        // Same guard as addOverlay: with no store the data is discarded and the id reported as
        // failed.
        if (this.contextRef.get() == null || this.contextRef.get().getOverlayStore() == null) {
            LOG.error("addOverlayData: RentatixContext or OverlayStore are null, for failed to download id: " + overlayId);
            notifyDownloadFailed(overlayId);
            return false;
        }

        this.contextRef.get().getOverlayStore().insertOverlayData(dataBytes, overlayId, newRev);
        return true;
    }

    /**
     * Clears the context reference and destroys the native handler.
     */
    public final void destroy() {
        // The reference is cleared first, so callbacks that complete later see no context and only
        // log instead of calling native.
        contextRef.clear();
        destroyNative();
    }

    private native void init();

    private native void destroyNative();

}
