package com.rentatix.aurasmasdk;

/**
 * Interface that must be implemented by classes that wish to receive
 * notification of state change, such a enabled/disabled state
 */
interface StateListener {
    /**
     * Implemented by listeners that wish to receive state change notifications.
     * @param state boolean that represents the new enabled state
     */
    void onStateChanged(boolean state);
}
