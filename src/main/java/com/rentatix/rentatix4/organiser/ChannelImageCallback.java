/*
 * Takes the channel icon bitmap and hands it to ChannelImageUpdater on the UI thread.
 */
package com.rentatix.rentatix4.organiser;

import android.graphics.Bitmap;

import com.rentatix.aurasmasdk.ResultCallback;

final class ChannelImageCallback implements ResultCallback {
	
	final ChannelInfoFragment fragment;
	
	ChannelImageCallback(final ChannelInfoFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	@SuppressWarnings("hiding")
	public final void onResult(final Object bitmap, final Throwable error) {
		handleChannelImage((Bitmap) bitmap, error);
	}

	private void handleChannelImage(final Bitmap bitmap, final Throwable error) {
		// A failure or a detached fragment is only logged. No error dialog appears and the icon is
		// left as it was.
		if (error != null || fragment.getActivity() == null || fragment.getView() == null) {
			AuraLoadCallback.logError("ChannelInfo", "getChannelImage failed:", error);
		} else {
			fragment.getActivity().runOnUiThread(new ChannelImageUpdater(this, bitmap));
		}
	}
	
}
