/*
 * Stand-in for the native TriggerStore of the AR engine: answers its natives from the in-memory
 * stores of NativeStores.
 */
package com.rentatix.stubs;

import com.rentatix.aurasmasdk.Trigger;
import com.rentatix.aurasmasdk.jni.TriggerStore;
import com.rentatix.aurasmasdk.util.BasicCouchObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.List;
import java.util.Map;

/**
 * init binds the NativeStores "trigger" store for storeId and registers the wrapper; the other
 * natives forward to NativeStores on that store until destroyNative clears it.
 */
@Implements(TriggerStore.class)
public class ShadowTriggerStore {

    @RealObject
    TriggerStore realStore;

    private Map<String, Object> store;

    @Implementation
    protected void init(String storeId) {
        NativeHandles.register(realStore, "triggerStore");
        store = NativeStores.store("trigger", storeId);
    }

    @Implementation
    protected void destroyNative() {
        store = null;
    }

    @Implementation
    protected void add(Trigger doc) {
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
}
