package com.rentatix.rentatix4.organiser;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.rentatix.aurasmasdk.ResultCallback;

/**
 * This class will be the entry point to process the results from
 * getThumbnail method.
 *
 */
final class FollowingThumbnailCallback implements ResultCallback {

    final FollowingMeTabFragment tab;
    final String channelId;
    final ImageView thumbnailView;

    FollowingThumbnailCallback(FollowingMeTabFragment tab, String channelId, ImageView thumbnailView) {
        this.tab = tab;
        this.channelId = channelId;
        this.thumbnailView = thumbnailView;
    }

    @Override
    public final void onResult(Object result, Throwable exception) {
        onThumbnailLoaded((Bitmap) result, exception);
    }


    /**
     * getThumbnail completion listener. Caches the bitmap and attaches it to the ImageView.
     *
     * @param bitmap    The image.
     * @param exception The error that occurred (if appropriate).
     */
    private void onThumbnailLoaded(Bitmap bitmap, Throwable exception) {
        // Caching and display are both skipped on failure or when the fragment is detached.
        // getActivity() is still needed below to post the update.
        if (exception != null || tab.getActivity() == null) {
            AuraLoadCallback.logError("FollowingMeTab", "getThumbnail failed:", exception);
            return;
        }
        // The cache is keyed by the channel id this callback was built with, not by anything in
        // the bitmap.
        tab.thumbnails.put(channelId, bitmap);

        // Adds the icon to the view.
        tab.getActivity().runOnUiThread(new FollowingThumbnailUpdater(this, bitmap));
    }
}
