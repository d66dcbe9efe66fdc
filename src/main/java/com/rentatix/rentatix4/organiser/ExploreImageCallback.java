/*
 * Receives the result of the preview image request, casts it to a Bitmap and hands it to an
 * ExploreImageUpdater on the UI thread.
 */
package com.rentatix.rentatix4.organiser;

import android.graphics.Bitmap;

import com.rentatix.aurasmasdk.ResultCallback;
import com.rentatix.skinned.templateapp4.R;

final class ExploreImageCallback implements ResultCallback {
    final AuraPreviewDialog fragment;

    ExploreImageCallback(AuraPreviewDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(Object result, Throwable exception) {
        onImageLoaded((Bitmap) result, exception);
    }

    private void onImageLoaded(Bitmap auraImage, Throwable exception) {
        // A failure, or a dialog no longer attached to an activity, is logged and reported as a
        // server error, and no image is set; in the detached case the exception may be null.
        if (exception != null || fragment.getActivity() == null) {
            AuraLoadCallback.logError("ExploreAuraPreview", "getImage failed:", exception);
            AuraPreviewDialog.showErrorMessage(fragment, R.string.rentatix_serverError);
            return;
        }
        // This needs to run on the UI thread, because ImageView is a UI component.
        fragment.getActivity().runOnUiThread(new ExploreImageUpdater(this, auraImage));
    }
}
