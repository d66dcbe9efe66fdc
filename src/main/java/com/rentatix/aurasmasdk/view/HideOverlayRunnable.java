package com.rentatix.aurasmasdk.view;

/**
 * Wrapper Runnable for hiding spinner overlay to run on UI thread
 */
final class HideOverlayRunnable implements Runnable {

    final RentatixView owner;

    HideOverlayRunnable(RentatixView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Runs on the UI thread via post. hideOverlay checks overlayView is non-null before
        // posting.
        owner.overlayView.stopAnimation();
    }
}
