/*
 * Shows or hides the scanning overlay of the view attached to the controller: onStart hides it and
 * onStop updates it. The view is read through a weak reference on each call, so it may already
 * have been collected. ScanningStateListener and the QrCodeMatcher both receive this object from
 * TrackingController.
 */
package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.tracking.RenderListener;
import com.rentatix.aurasmasdk.view.RentatixView;

final class ScanningAnimationController implements RenderListener {
    final TrackingController controller;

    ScanningAnimationController(TrackingController controller) {
        this.controller = controller;
    }

    @Override
    public final void onStart() throws RentatixException {
        RentatixView view = this.controller.attachedView.get();
        // A collected view is reported as RENTATIX_VIEW_IS_NULL rather than as a
        // NullPointerException; ScanningStateListener logs it.
        if (view == null) {
            throw new RentatixException("Rentatix View destroyed before attached to a controller!", new NullPointerException(), RentatixErrorType.RENTATIX_VIEW_IS_NULL);
        } else {
            view.hideOverlay();
        }
    }

    @Override
    public final void onStop() throws RentatixException {
        RentatixView view = this.controller.attachedView.get();
        if (view == null) {
            throw new RentatixException("Rentatix View destroyed before attached to a controller!", new NullPointerException(), RentatixErrorType.RENTATIX_VIEW_IS_NULL);
        } else {
            // updateOverlay runs only while the view is still reachable; otherwise the exception
            // leaves the overlay as it was.
            view.updateOverlay();
        }
    }
}
