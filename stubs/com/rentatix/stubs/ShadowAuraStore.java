/*
 * Stand-in for the native AuraStore of the AR engine: answers its natives from the in-memory
 * stores of NativeStores.
 */
package com.rentatix.stubs;

import com.rentatix.aurasmasdk.Aura;
import com.rentatix.aurasmasdk.jni.AuraStore;
import com.rentatix.aurasmasdk.util.BasicCouchObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.List;
import java.util.Map;

/**
 * getById returns the very Aura object handed to add, not one rebuilt from native data as the
 * engine's JNI side would, and an unknown id gives null.
 */
@Implements(AuraStore.class)
public class ShadowAuraStore {

    @RealObject
    AuraStore realStore;

    private Map<String, Object> store;

    @Implementation
    protected void init(String storeId) {
        NativeHandles.register(realStore, "auraStore");
        store = NativeStores.store("aura", storeId);
    }

    @Implementation
    protected void destroyNative() {
        store = null;
    }

    @Implementation
    protected void add(Aura doc) {
        NativeStores.add(store, doc);
    }

    @Implementation
    protected boolean attemptDelete(String id) {
        return NativeStores.attemptDelete(store, id);
    }

    @Implementation
    protected List<String> getAllIds() {
        return NativeStores.getAllIds(store);
    }

    @Implementation
    protected List<BasicCouchObject> getAllIdRevs() {
        return NativeStores.getAllIdRevs(store);
    }

    @Implementation
    protected Aura getById(String id) {
        return (Aura) NativeStores.getById(store, id);
    }
}
