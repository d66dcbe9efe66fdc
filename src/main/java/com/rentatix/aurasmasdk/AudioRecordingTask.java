package com.rentatix.aurasmasdk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.rentatix.aurasmasdk.util.ContentHasher;

/**
 * Body of the recording thread started by startAudioTracking; reads microphone audio into one
 * reused buffer and feeds the audio tracker.
 */
final class AudioRecordingTask implements Runnable {
    final TrackingController controller;
    final int bufferSize;
    final byte[] audioBuffer;

    AudioRecordingTask(TrackingController controller, int bufferSize, byte[] audioBuffer) {
        this.controller = controller;
        this.bufferSize = bufferSize;
        this.audioBuffer = audioBuffer;
    }

    @Override
    public final void run() {
        AudioRecord audioRecord = null;
        try {
            // Same rate, channel and encoding values that sized bufferSize.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, this.bufferSize);
            audioRecord.startRecording();
            long startTime = System.currentTimeMillis();
            int numIterations = 0;

            // Checked once per read, so the thread ends within one buffer after trackingActive is
            // cleared, or after a later start has handed the audio to a new task.
            while(this.controller.trackingActive && this.controller.audioRecording == this) {
                int length = audioRecord.read(this.audioBuffer, 0, this.audioBuffer.length);
                this.controller.audioTracker.updateAudioTracker(this.audioBuffer, length, ContentHasher.currentTimeSeconds());
                ++numIterations;
            }

            // The rate counts 2 bytes per sample: 30 reads of 16640 bytes in 15600 ms give 16000
            // samples per second.
            long durationMs = System.currentTimeMillis() - startTime;
            // Recording rate summary; built but not logged
            new StringBuilder("Got  ").append(numIterations).append(" audio calls in ").append(durationMs / 1000.0D).append(" seconds. Frame rate is ").append((numIterations * this.bufferSize) / (durationMs * 2.0D) * 1000.0D).append(" frames / s.");
            audioRecord.stop();
        } catch (Exception e) {
            // Any failure, including recorder setup, is logged and ends the thread.
            TrackingController.LOG.error("file audio error:", e, new Object[0]);
        } finally {
            // Releasing also stops a recorder that a failure left recording.
            if (audioRecord != null) {
                audioRecord.release();
            }
        }

    }
}
