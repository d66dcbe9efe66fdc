package com.rentatix.aurasmasdk.jni;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.rentatix.aurasmasdk.annotations.Keep;
import com.rentatix.aurasmasdk.util.Logger;

/** Plays the 16-bit PCM samples native hands over, written by its own AudioPlaybackThread. */
@Keep
final class AudioPlayer {
    static final Logger LOG = new Logger("AudioPlayer");

    /** Released and set to null by the playback thread once a stop has been handled. */
    AudioTrack audioTrack;
    private final AudioPlaybackThread playbackThread;

    /** Created by native; starts paused. */
    @Keep
    AudioPlayer(int sampleRate, int channelCount) {
        int channelConfig = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        playbackThread = new AudioPlaybackThread(this);
        playbackThread.start();
    }

    @Keep
    void write(short[] samples) {
        playbackThread.enqueue(samples);
    }

    @Keep
    void play() {
        playbackThread.play();
    }

    @Keep
    void pause() {
        playbackThread.pause();
    }

    /** The player cannot be used after this. */
    @Keep
    void stop() {
        playbackThread.requestStop();
    }
}
