/*
 * Callback told of each overlay that SyncResultsApplier adds to the overlay store.
 */
package com.rentatix.aurasmasdk.sync;

import com.rentatix.aurasmasdk.Overlay;

public interface OverlayListener {
    void onOverlayAdded(Overlay overlay);
}
