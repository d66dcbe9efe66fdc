package com.rentatix.aurasmasdk.tracking;

import com.rentatix.aurasmasdk.TrackingState;

/**
 * Listener notified when the {@link TrackingState} changes.
 */
public interface TrackingStateListener {
    /**
     * Notifies a {@link TrackingState} state change.
     *
     * @param state current tracking state.
     */
    void onTrackingStateChanged(TrackingState state);
}
