/*
 * Receives the integer fullscreen mode, which AugmentationSignaller sets to 0 or 1.
 */
package com.rentatix.aurasmasdk.tracking;

public interface FullscreenListener {
    void setFullscreen(int fullscreenMode);
}
