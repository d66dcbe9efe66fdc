/*
 * Stand-in for the AR engine's native download manager: preloading an overlay asks the
 * DataEventHandler for it (an OverlayGetRequired, filled as JNI fills it), and the download
 * results the SDK reports are recorded.
 */
package com.rentatix.stubs;

import com.rentatix.aurasmasdk.dataevents.OverlayGetRequired;
import com.rentatix.aurasmasdk.jni.CoreDownloadManager;
import com.rentatix.aurasmasdk.jni.DataEventHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(CoreDownloadManager.class)
public class ShadowCoreDownloadManager {

    /** Ids the SDK reported as downloaded, and as failed, in order. */
    public static final List<String> SUCCEEDED = Collections.synchronizedList(new ArrayList<String>());
    public static final List<String> FAILED = Collections.synchronizedList(new ArrayList<String>());
    /** Ids the SDK asked to preload, in order. */
    public static final List<String> PRELOADED = Collections.synchronizedList(new ArrayList<String>());

    private DataEventHandler dataEventHandler;

    @Implementation
    protected void init(long coreOverlayStore, long dataEventHandlerHandle) {
        dataEventHandler = (DataEventHandler) NativeHandles.get(dataEventHandlerHandle);
    }

    @Implementation
    protected void preloadOverlay(String id) throws ReflectiveOperationException {
        PRELOADED.add(id);
        OverlayGetRequired event = new OverlayGetRequired();
        set(event, "overlayId", id);
        set(event, "preload", true);
        dataEventHandler.onDataRequiredEvent(event);
    }

    @Implementation
    protected void notifySuccessfullDownload(String id) {
        SUCCEEDED.add(id);
    }

    @Implementation
    protected void notifyFailedToDownload(String id) {
        FAILED.add(id);
    }

    private static void set(Object event, String name, Object value) throws ReflectiveOperationException {
        Field field = event.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(event, value);
    }
}
