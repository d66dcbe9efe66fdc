/*
 * Sweeps the trigger, aura and overlay stores in turn, calling attemptDelete on every id each
 * store lists, then tells the optional callback that the sweep finished, passing null for both
 * result and error.
 */
package com.rentatix.aurasmasdk;

/**
 * Task to clean the cache.
 */
final class CacheCleanupTask implements Runnable {

    final RentatixContext context;
    final ResultCallback callback;
    
    CacheCleanupTask(RentatixContext context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Whether a given id is actually removed is left to each store's attemptDelete; this loop
        // does not check the outcome.
        for(String id : context.triggerStore.getAllIds()){
            context.triggerStore.attemptDelete(id);
        }
        for(String id : context.auraStore.getAllIds()){
            context.auraStore.attemptDelete(id);
        }
        for(String id : context.overlayStore.getAllIds()){
            context.overlayStore.attemptDelete(id);
        }
        
        if(callback != null){
            callback.onResult(null, null);
        }
    }
}
