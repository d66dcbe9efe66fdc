package com.rentatix.aurasmaplugin;

import android.media.MediaPlayer;

import com.rentatix.aurasmaplugin.util.ShareMediaController;

/**
 * Shows the share media controller only after the player reports that it is prepared.
 */
final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
  final VideoPlayback playback;
  final ShareMediaController dialog;

  VideoPreparedListener(VideoPlayback playback2, ShareMediaController dialog2) {
    super();
    this.playback = playback2;
    this.dialog = dialog2;
  }

  @Override
  public final void onPrepared(final MediaPlayer mp) {
    dialog.show();
  }
}
