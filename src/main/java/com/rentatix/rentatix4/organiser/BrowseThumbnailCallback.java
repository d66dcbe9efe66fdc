/*
 * Receives a getThumbnail result and caches the Bitmap under the aura id in the tab's thumbnails
 * map, where both later cells and the preview dialog read it. It then posts itself to the UI
 * thread to set the image.
 */
package com.rentatix.rentatix4.organiser;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.rentatix.aurasmasdk.ResultCallback;

/**
 * Caches an aura's thumbnail for the Browse tab and shows it in imageView on the UI thread.
 */
final class BrowseThumbnailCallback implements ResultCallback, Runnable {
    final BrowseTabFragment tab;
    final String auraId;
    final ImageView imageView;
    private Bitmap bitmap;

    BrowseThumbnailCallback(BrowseTabFragment tab, String auraId, ImageView imageView) {
        this.tab = tab;
        this.auraId = auraId;
        this.imageView = imageView;
    }

    @Override
    public final void onResult(Object result, Throwable error) {
        // A detached fragment has a null getActivity(), so the result is dropped and nothing is
        // cached.
        if (error != null || tab.getActivity() == null) {
            AuraLoadCallback.logError("BrowseTab", "getThumbnail failed:", error);
            return;
        }
        // The callback is raw-typed, so the result must be cast to Bitmap.
        bitmap = (Bitmap) result;
        tab.thumbnails.put(auraId, bitmap);
        tab.getActivity().runOnUiThread(this);
    }

    @Override
    public final void run() {
        imageView.setImageBitmap(bitmap);
    }
}
