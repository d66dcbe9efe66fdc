package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.sync.OverlayListener;

/**
 * Delegate to listen for new overlays while
 * working through the sync results
 */
final class PreloadOverlayListener implements OverlayListener {

    /**
     * the caller task instance
     */
    final SyncTask task;

    PreloadOverlayListener(SyncTask task) {
        this.task = task;
    }

    @Override
    public final void onOverlayAdded(Overlay overlay) {
        // initialSync is fixed when the task is created. Every overlay this task delivers is
        // preloaded while the flag is true.
        if (task.initialSync) {
            // preload assets as they arrive from sync
            task.context.getDownloadManager().preloadOverlay(overlay.getId());
        }
    }
}
