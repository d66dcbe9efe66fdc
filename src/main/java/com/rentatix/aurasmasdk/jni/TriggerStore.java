package com.rentatix.aurasmasdk.jni;

import com.rentatix.aurasmasdk.Trigger;
import com.rentatix.aurasmasdk.annotations.JniWrapper;
import com.rentatix.aurasmasdk.util.BasicCouchObject;

import java.util.List;

/**
 * Interface to native Trigger store
 *
 */
@JniWrapper
public class TriggerStore extends NativeStore<Trigger> {
    /**
     * Never written from Java; it is 0 until native init stores the pointer.
     */
    private long triggerStore;

    /**
     * Instantiates native trigger store under given store id
     *
     * @param pStoreId id of store
     */
    public TriggerStore(String pStoreId) {
        // The store id is passed through unchanged to native init.
        init(pStoreId);
    }

    @Override
    final long getNativeHandle() {
        // Passed to the tracker interfaces, so this store must outlive them.
        return triggerStore;
    }

    /**
     * Destroys native TriggerStore interface.
     */
    public final void destroy() {
        // After this, add, attemptDelete and the getters must not be called.
        destroyNative();
    }

    /**
     * Add trigger into native trigger store.
     *
     * @param pTrigger Trigger
     */
    public native void add(Trigger pTrigger);

    /**
     * Delete node a node in the store if it is inactive.
     *
     * @param pTriggerId trigger id
     * @return true if the node was deleted
     */
    public native boolean attemptDelete(String pTriggerId);

    /**
     * Gets ids and revisions of all triggers in the native store.
     *
     * @return all ids and revisions lities
     */
    public native List<BasicCouchObject> getAllIdRevs();

    /**
     * Get ids of all triggers in the native store.
     *
     * @return ids list
     */
    public native List<String> getAllIds();

    /**
     * Creates the native store for pStoreId and stores its pointer.
     */
    private native void init(String pStoreId);

    private native void destroyNative();
}
