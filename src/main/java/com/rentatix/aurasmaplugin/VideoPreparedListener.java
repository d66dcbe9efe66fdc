/*
 * Shows the share media controller once the MediaPlayer reports that the video is prepared, so the
 * controls appear only after preparation has finished.
 */
package com.rentatix.aurasmaplugin;

import android.media.MediaPlayer;

import com.rentatix.aurasmaplugin.util.ShareMediaController;

final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
  final VideoPlayback playback;
  final ShareMediaController dialog;

  VideoPreparedListener(VideoPlayback playback, ShareMediaController dialog) {
    super();
    this.playback = playback;
    this.dialog = dialog;
  }

  @Override
  public final void onPrepared(final MediaPlayer mp) {
    dialog.show();
  }
}
