package com.rentatix.aurasmasdk.view;

/**
 * Wrapper Runnable for showing spinner overlay to run on UI thread
 */
final class ShowOverlayRunnable implements Runnable {

    final RentatixView owner;

    ShowOverlayRunnable(RentatixView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Runs on the UI thread via post. updateOverlay checks overlayView is non-null before
        // posting.
        owner.overlayView.startAnimation();
    }
}
