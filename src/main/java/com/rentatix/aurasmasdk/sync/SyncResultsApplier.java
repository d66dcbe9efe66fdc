/*
 * Applies one sync response to the in-memory aura, trigger and overlay stores held by the context.
 * It uses the same order as the database task: additions first, then inactive ids, then deleted
 * ids. An optional listener hears about each added overlay.
 */
package com.rentatix.aurasmasdk.sync;

import com.rentatix.aurasmaplugin.util.ShareListener;
import com.rentatix.aurasmasdk.Aura;
import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.Overlay;
import com.rentatix.aurasmasdk.Trigger;

public final class SyncResultsApplier implements Runnable {
    private final RentatixContext context;
    private final SyncResults results;
    private final ShareListener pluginHelper;
    private final OverlayListener overlayListener;

    public SyncResultsApplier(RentatixContext context, SyncResults results, OverlayListener overlayListener) {
        this.results = results;
        this.context = context;
        this.pluginHelper = null;
        this.overlayListener = overlayListener;
    }

    @Override
    public final void run() {
        for(Aura aura : results.auras) {
            context.getAuraStore().add(aura);
        }
        for(Trigger trigger : results.triggers) {
            context.getTriggerStore().add(trigger);
        }
        for(Overlay overlay : results.overlays) {
            context.getOverlayStore().add(overlay);
            // The listener is called after the store add, so the store already holds the overlay
            // when the listener runs; a null listener just skips notification.
            if (overlayListener != null) {
                overlayListener.onOverlayAdded(overlay);
            }
        }

        // Removals run after additions, so an id that is both added and listed here is removed
        // again; any null id list throws NullPointerException.
        for (String id : results.inactive.auras) {
            context.getAuraStore().attemptDelete(id);
        }
        for (String id : results.inactive.triggers) {
            context.getTriggerStore().attemptDelete(id);
        }
        for (String id : results.inactive.overlays) {
            context.getOverlayStore().attemptDelete(id);
        }

        for (String id : results.deleted.auras) {
            context.getAuraStore().attemptDelete(id);
        }
        for (String id : results.deleted.triggers) {
            context.getTriggerStore().attemptDelete(id);
        }
        for (String id : results.deleted.overlays) {
            context.getOverlayStore().attemptDelete(id);
        }

    }
}
