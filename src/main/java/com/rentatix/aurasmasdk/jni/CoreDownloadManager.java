package com.rentatix.aurasmasdk.jni;

import com.rentatix.aurasmasdk.annotations.JniWrapper;

/** <p>RentatixCoreDownloadManager is a JNI class that store initiates data download
 *  via this class. RentatixCoreDownloadManager notifies native after succesful download,
 *  by calling jni notifySuccessfullDownload(String pId) method. If data fails to download,
 *  RentatixCoreDownloadManager notifies native of download failure, by calling jni
 *  notifyFailedToDownload(String pId) method.</p>
 */
@JniWrapper
public class CoreDownloadManager extends NativeHandleHolder {
    /** Underlying C++ download manager */
    private long coreDownloadManager;

    /** @see NativeHandleHolder#getNativeHandle() */
    @Override
    final long getNativeHandle() {
        // Reads 0 until native init has stored the pointer; nothing in Java assigns it.
        return coreDownloadManager;
    }

    /** Instantiates native data download manager */
    public CoreDownloadManager(OverlayStore overlayStore, DataEventHandler dataEventHandler) {
        // Both collaborators must be initialised first, since their native handles are read and
        // passed on here.
        init(overlayStore.getNativeHandle(), dataEventHandler.getNativeHandle());
    }

    /**
     * Reports that the data for pId has arrived, so native loading of that id can continue.
     */
    public native void notifySuccessfullDownload(String pId);

    /**
     * Reports that the data for pId could not be fetched or stored.
     */
    public native void notifyFailedToDownload(String pId);

    /**
     * Tells the native side to preload the overlay with the given id
     * @param pId the id of the overlay to preload
     */
    public native void preloadOverlay(String pId);

    private native void init(long coreOverlayStore, long dataEventHandler);
}
