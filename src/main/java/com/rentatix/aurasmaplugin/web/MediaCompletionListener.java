package com.rentatix.aurasmaplugin.web;

import android.media.MediaPlayer;

/**
 * A <em>very</em> simple class that just runs onHideCustomView when a video has finished playing.
 * 
 */
final class MediaCompletionListener implements MediaPlayer.OnCompletionListener
{
	/**
	 * A reference to the enclosing FullscreenChromeClient, used mainly to get at the RentatixWebActivity.
	 */
	final FullscreenChromeClient owner;
	
	/**
	 * Constructor
	 * 
	 * @param owner
	 *            the enclosing FullscreenChromeClient, used mainly to get at the RentatixWebActivity.
	 */
	MediaCompletionListener(FullscreenChromeClient owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onCompletion(MediaPlayer mp)
	{
		// Playback has ended, so the full-screen video is hidden through the web view's chrome
		// client, the same call the back key makes.
		owner.activity.chromeClient.onHideCustomView();
	}
}
