/*
 * Puts a loaded thumbnail into the image view held by AuraThumbnailCallback, run on the UI thread.
 */
package com.rentatix.rentatix4.organiser;

import android.graphics.Bitmap;

final class ThumbnailUpdater implements Runnable	{

	final AuraThumbnailCallback parent;
	final Bitmap bitmap;

	ThumbnailUpdater(AuraThumbnailCallback parent, Bitmap bitmap) {
		super();
		this.parent = parent;
		this.bitmap = bitmap;
	}

	@Override
	public final void run() {
		// Writes straight to the stored view, without checking the fragment's view.
		parent.imageView.setImageBitmap(bitmap);
	}

}
