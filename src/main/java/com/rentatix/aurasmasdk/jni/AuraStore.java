package com.rentatix.aurasmasdk.jni;

import com.rentatix.aurasmasdk.Aura;
import com.rentatix.aurasmasdk.annotations.JniWrapper;
import com.rentatix.aurasmasdk.util.BasicCouchObject;

import java.util.List;

/**
 * Interface to native Aura store
 *
 */
@JniWrapper
public class AuraStore extends NativeStore<Aura> {
    /**
     * Never written from Java; it is 0 until native init stores the pointer.
     */
    private long auraStore;

    /**
     * Instantiates native aura store under given store id
     *
     * @param pStoreId id of store
     */
    public AuraStore(String pStoreId) {
        init(pStoreId);
    }

    @Override
    final long getNativeHandle() {
        return auraStore;
    }

    /**
     * Destroys native AuraStore interface.
     */
    public final void destroy() {
        destroyNative();
    }

    /**
     * Add aura into native aura store.
     *
     * @param pAura Aura
     */
    public native void add(Aura pAura);

    /**
     * Delete a node in the store if it is inactive.
     *
     * @param pAuraId aura id
     * @return true if the node was deleted
     */
    public native boolean attemptDelete(String pAuraId);

    /**
     * Gets ids and revisions of all auras in the native store.
     */
    public native List<BasicCouchObject> getAllIdRevs();

    /**
     * Get ids of all auras in the native store.
     */
    public native List<String> getAllIds();

    /**
     * Gets the aura stored under the id, or null.
     */
    public native Aura getById(String pAuraId);

    private native void init(String pStoreId);

    private native void destroyNative();
}
