package com.rentatix.aurasmaplugin.web;

import android.view.KeyEvent;
import android.view.View;
import android.widget.VideoView;

/**
 * Closes the full-screen video when the back key is pressed while the video is playing.
 */
final class VideoKeyListener implements View.OnKeyListener
{
	/**
	 * A reference to the enclosing FullscreenChromeClient, used mainly to get at the
	 * RentatixWebActivity.
	 */
	final FullscreenChromeClient owner;

	/**
	 * The VideoView displaying the video to full-screen. We need to know when it stops.
	 */
	final VideoView videoView;

	/**
	 * Constructor
	 * 
	 * @param owner
	 *            the enclosing FullscreenChromeClient, used mainly to get at the RentatixWebActivity.
	 * @param videoView
	 *            The VideoView displaying the video to full-screen. We need to know when it stops.
	 */
	VideoKeyListener(FullscreenChromeClient owner, VideoView videoView)
	{
		this.owner = owner;
		this.videoView = videoView;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed only while the video is playing. A paused or finished video lets
			// the key pass to the next listener.
			if (videoView.isPlaying()) {
				owner.activity.chromeClient.onHideCustomView();
				// Returning true consumes this back press, so no other listener sees it.
				return true;
			}
		}

		// Let the original listener continue
		return false;
	}
}
