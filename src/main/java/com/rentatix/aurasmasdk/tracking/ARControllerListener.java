package com.rentatix.aurasmasdk.tracking;

/**
 * Receives the view-count and all-auras-finished signals from ARControllerTrackerEventHandler.
 */
public interface ARControllerListener {
    /**
     * @param numViews number of GL views required
     */
    void onViewsRequired(int numViews);

    /**
     * No auras currently tracking
     */
    void onEveryAuraFinished();
}
