/*
 * Takes the thumbnail bitmap for one aura from a query and posts ThumbnailUpdater to put it into
 * the stored image view.
 */
package com.rentatix.rentatix4.organiser;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.rentatix.aurasmasdk.ResultCallback;

/**
 * Caches an aura thumbnail in the fragment and shows it in imageView on the UI thread.
 */
final class AuraThumbnailCallback implements ResultCallback {
	
	final ChannelInfoFragment fragment;
	final String auraId;
	final ImageView imageView;
	
	AuraThumbnailCallback(final ChannelInfoFragment fragment, final String auraId, final ImageView imageView) {
		this.fragment = fragment;
		this.auraId = auraId;
		this.imageView = imageView;
	}
	
	@Override
	@SuppressWarnings("hiding")
	public final void onResult(final Object bitmap, final Throwable error) {
		handleThumbnail((Bitmap) bitmap, error);
	}

	private void handleThumbnail(final Bitmap bitmap, final Throwable error) {
		// On an error, or when the fragment is detached or has no view, the bitmap is neither
		// cached nor shown, and only a log entry is written.
		if (error != null || fragment.getActivity() == null || fragment.getView() == null) {
			AuraLoadCallback.logError("ChannelInfo", "getThumbnail failed:", error);
		} else {
			// It is cached before posting, so AuraPreviewRunnable can later pass it to
			// AuraPreviewDialog as the preview image.
			fragment.thumbnails.put(this.auraId, bitmap);
			
			fragment.getActivity().runOnUiThread(new ThumbnailUpdater(this, bitmap));
		}
	}
	
}
