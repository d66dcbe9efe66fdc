package com.rentatix.rentatix4.organiser;

import android.graphics.Bitmap;

/**
 * This class will be the entry point of thread to update the result from
 * getThumbnail() method in FollowingThumbnailCallback.
 *
 */
final class FollowingThumbnailUpdater implements Runnable {
    final FollowingThumbnailCallback callback;
    final Bitmap bitmap;

    FollowingThumbnailUpdater(FollowingThumbnailCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        // This runs on the UI thread, where ImageView must be updated. FollowingThumbnailCallback
        // posts it.
        callback.thumbnailView.setImageBitmap(bitmap);
    }
}
