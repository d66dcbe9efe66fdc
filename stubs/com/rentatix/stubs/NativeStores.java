/*
 * Stand-in for the native AR engine's content stores (AuraStore, OverlayStore, TriggerStore): a small
 * working in-memory replacement, one store per store id and kind, shared by every wrapper opened on
 * that id, as the engine's are. Documents are kept as the Java objects handed in; ids and revisions
 * are read from their fields as JNI does.
 */
package com.rentatix.stubs;

import com.rentatix.aurasmasdk.util.BasicCouchObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NativeStores {

    private static final Map<String, Map<String, Object>> STORES = new HashMap<String, Map<String, Object>>();
    private static final Map<String, byte[]> OVERLAY_DATA = new HashMap<String, byte[]>();

    private NativeStores() {
    }

    /** Empties every store: each run starts from a fresh engine. */
    public static synchronized void reset() {
        STORES.clear();
        OVERLAY_DATA.clear();
    }

    static synchronized Map<String, Object> store(String kind, String storeId) {
        String key = kind + "/" + storeId;
        Map<String, Object> store = STORES.get(key);
        if (store == null) {
            store = new LinkedHashMap<String, Object>();
            STORES.put(key, store);
        }
        return store;
    }

    static synchronized void add(Map<String, Object> store, Object doc) {
        store.put(field(doc, "id"), doc);
    }

    static synchronized boolean attemptDelete(Map<String, Object> store, String id) {
        return store.remove(id) != null;
    }

    static synchronized List<String> getAllIds(Map<String, Object> store) {
        return new ArrayList<String>(store.keySet());
    }

    static synchronized List<BasicCouchObject> getAllIdRevs(Map<String, Object> store) {
        List<BasicCouchObject> idRevs = new ArrayList<BasicCouchObject>();
        for (Object doc : store.values()) {
            idRevs.add(new BasicCouchObject(field(doc, "id"), field(doc, "rev")));
        }
        return idRevs;
    }

    static synchronized Object getById(Map<String, Object> store, String id) {
        return store.get(id);
    }

    static synchronized void putOverlayData(String storeId, String id, byte[] data) {
        OVERLAY_DATA.put(storeId + "/" + id, data);
    }

    /** The overlay data bytes the SDK handed to a store, or null. */
    public static synchronized byte[] overlayData(String storeId, String id) {
        return OVERLAY_DATA.get(storeId + "/" + id);
    }

    private static String field(Object doc, String name) {
        for (Class<?> type = doc.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (String) field.get(doc);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No " + name + " field in " + doc.getClass());
    }
}
