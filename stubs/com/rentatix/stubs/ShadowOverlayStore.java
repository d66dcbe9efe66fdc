/*
 * Stand-in for the native OverlayStore of the AR engine: answers its natives from the in-memory
 * stores of NativeStores.
 */
package com.rentatix.stubs;

import com.rentatix.aurasmasdk.Overlay;
import com.rentatix.aurasmasdk.jni.OverlayStore;
import com.rentatix.aurasmasdk.util.BasicCouchObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.List;
import java.util.Map;

@Implements(OverlayStore.class)
public class ShadowOverlayStore {

    @RealObject
    OverlayStore realStore;

    private Map<String, Object> store;
    private String storeId;

    @Implementation
    protected void init(String storeId) {
        NativeHandles.register(realStore, "overlayStore");
        this.storeId = storeId;
        store = NativeStores.store("overlay", storeId);
    }

    @Implementation
    protected void destroyNative() {
        store = null;
    }

    @Implementation
    protected void add(Overlay doc) {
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
    protected void insertOverlayData(byte[] data, String id, String rev) {
        NativeStores.putOverlayData(storeId, id, data);
    }
}
