/*
 * Plays queued 16-bit sample buffers through the player's AudioTrack on its own thread. Other
 * threads only offer buffers or set volatile request flags, and the run loop handles them in a
 * fixed order each pass: stop first, then pause or play, then at most one buffer write, or a 20 ms
 * sleep when paused or idle. A stop request stops, flushes and releases the track, sets the
 * player's reference to null, drops queued buffers and ends the loop. Playback starts paused, so
 * nothing is written until play() has been handled.
 */
package com.rentatix.aurasmasdk.jni;

import android.media.AudioTrack;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Thread that writes samples to AudioTrack
 */
final class AudioPlaybackThread extends Thread {
    final AudioPlayer player;
    private final Queue<short[]> audioQueue = new LinkedBlockingQueue<short[]>();
    private boolean finished;
    private volatile boolean stopRequested;
    private volatile boolean pauseRequested;
    private volatile boolean playRequested;
    /**
     * Starts true, so queued buffers wait until a play request has been handled.
     */
    private boolean paused = true;

    AudioPlaybackThread(AudioPlayer player) {
        super();
        this.player = player;
    }

    @Override
    public final void run() {
        while (!finished) {
            // Stop takes precedence over any pause or play that is pending in the same pass.
            if (stopRequested) {
                player.audioTrack.stop();
                player.audioTrack.flush();
                player.audioTrack.release();
                player.audioTrack = null;
                audioQueue.clear();
                stopRequested = false;
                finished = true;
            } else {
                // A pause and a play that are both pending cancel out: no track call is made and
                // paused keeps its previous value.
                if (pauseRequested && playRequested) {
                    pauseRequested = false;
                    playRequested = false;
                } else if (pauseRequested) {
                    player.audioTrack.pause();
                    pauseRequested = false;
                    paused = true;
                } else if (playRequested) {
                    player.audioTrack.play();
                    playRequested = false;
                    paused = false;
                }
                // Polls rather than blocking on the queue, so new flags are seen within about one
                // 20 ms sleep.
                if (paused || audioQueue.isEmpty()) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        // harmless
                    }
                } else {
                    // Only one buffer is written per pass, so requests are checked again between
                    // buffers.
                    short[] nextSample = audioQueue.remove();
                    final int result = player.audioTrack.write(nextSample, 0, nextSample.length);
                    if (result == AudioTrack.ERROR_BAD_VALUE) {
                        AudioPlayer.LOG.error("Bad value, audioTrack parameters don't resolve to valid data and indexes");
                    } else if (result == AudioTrack.ERROR_INVALID_OPERATION) {
                        AudioPlayer.LOG.error("Invalid operation, audioTrack not properly initialised");
                    } else if (result < nextSample.length) {
                        AudioPlayer.LOG.warn("Short audio write of %1$d samples out of %2$d", result, nextSample.length);
                    }
                }
            }
        }
    }

    final void enqueue(short[] samples) {
        audioQueue.offer(samples);
    }

    /**
     * Stop and release audioTrack
     */
    public final void requestStop() {
        stopRequested = true;
    }

    public final void pause() {
        pauseRequested = true;
    }

    public final void play() {
        playRequested = true;
    }
}
