package com.rentatix.aurasmasdk.jni;

import com.rentatix.aurasmasdk.Overlay;
import com.rentatix.aurasmasdk.annotations.JniWrapper;
import com.rentatix.aurasmasdk.util.BasicCouchObject;

import java.util.List;

/**
 * Interface to native Overlay store
 *
 */
@JniWrapper
public class OverlayStore extends NativeStore<Overlay> {
    /**
     * Never written from Java; it is 0 until native init stores the pointer.
     */
    private long overlayStore;


    /**
     * Instantiates native overlay store under given store id
     *
     * @param pStoreId id of store
     */
    public OverlayStore(String pStoreId) {
        // Stores with the same store id address the same native store id; the id is passed through
        // unchanged.
        init(pStoreId);
    }

    @Override
    final long getNativeHandle() {
        return overlayStore;
    }

    /**
     * Destroys OverlayStore native interface.
     */
    public final void destroy() {
        // After this, add, attemptDelete, the getters and insertOverlayData must not be called.
        destroyNative();
    }

    /**
     * Add overlay into native overlay store.
     *
     * @param pOverlay Overlay
     */
    public native void add(Overlay pOverlay);

    /**
     * Delete node a node in the store if it is inactive.
     *
     * @param pOverlayId overlay id
     * @return true if the node was deleted
     */
    public native boolean attemptDelete(String pOverlayId);

    /**
     * Gets ids and revisions of all overlays in the native store.
     *
     * @return all ids and revisions lities
     */
    public native List<BasicCouchObject> getAllIdRevs();

    /**
     * Get ids of all overlays in the native store.
     *
     * @return ids list
     */
    public native List<String> getAllIds();

    /**
     * Stores downloaded augmentation data for pId under revision rev. It is called by
     * DataEventHandler when a fetch succeeds.
     */
    public native void insertOverlayData(byte[] data, String pId, String rev);

    private native void init(String pStoreId);

    private native void destroyNative();
}
