/*
 * Stand-in for the device's video encoder (android.media.MediaCodec) fed through an input Surface,
 * which Robolectric's codec shadow does not offer. It encodes nothing: each frame swapped onto its
 * input surface (see EncoderInputSurface) becomes one output sample holding the frame's
 * presentation time; the output starts with a format change and a codec-config buffer, and ends
 * with an end-of-stream buffer once the input stream is signalled closed. The samples go on to
 * Robolectric's MediaMuxer shadow, which writes them to the file.
 */
package com.rentatix.stubs;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Deque;

@Implements(MediaCodec.class)
public class ShadowSurfaceEncoder {

    private static final int SLOTS = 4;

    private final ByteBuffer[] outputBuffers = new ByteBuffer[SLOTS];
    private final boolean[] held = new boolean[SLOTS];
    private final Deque<Object[]> pending = new ArrayDeque<Object[]>();
    private MediaFormat format;
    private boolean started;
    private boolean formatReported;
    private boolean inputEnded;
    /** Frames taken from the input surface. */
    public int frames;

    @Implementation
    protected void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        this.format = format;
    }

    @Implementation
    protected Surface createInputSurface() {
        return new EncoderInputSurface(this);
    }

    @Implementation
    protected synchronized void start() {
        started = true;
        for (int i = 0; i < SLOTS; i++) {
            outputBuffers[i] = ByteBuffer.allocate(64);
        }
        pending.add(new Object[] {new byte[] {0, 0, 0, 1, 0x67}, MediaCodec.BUFFER_FLAG_CODEC_CONFIG, 0L});
    }

    /** A frame was swapped onto the input surface. */
    synchronized void onFrame() {
        if (started && !inputEnded) {
            frames++;
            long presentationUs = System.nanoTime() / 1000;
            pending.add(new Object[] {ByteBuffer.allocate(8).putLong(presentationUs).array(), 0, presentationUs});
        }
    }

    @Implementation
    protected synchronized void signalEndOfInputStream() {
        if (!inputEnded) {
            inputEnded = true;
            pending.add(new Object[] {new byte[0], MediaCodec.BUFFER_FLAG_END_OF_STREAM, 0L});
        }
    }

    @Implementation
    protected ByteBuffer[] getOutputBuffers() {
        return outputBuffers;
    }

    @Implementation
    protected synchronized int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        if (!started) {
            throw new IllegalStateException("The encoder is not started");
        }
        if (!formatReported && !pending.isEmpty()) {
            formatReported = true;
            return MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;
        }
        int slot = 0;
        while (slot < SLOTS && held[slot]) {
            slot++;
        }
        if (pending.isEmpty() || slot == SLOTS) {
            return MediaCodec.INFO_TRY_AGAIN_LATER;
        }
        Object[] output = pending.poll();
        byte[] data = (byte[]) output[0];
        outputBuffers[slot].clear();
        outputBuffers[slot].put(data).flip();
        info.set(0, data.length, (Long) output[2], (Integer) output[1]);
        held[slot] = true;
        return slot;
    }

    @Implementation
    protected synchronized void releaseOutputBuffer(int index, boolean render) {
        held[index] = false;
    }

    @Implementation
    protected MediaFormat getOutputFormat() {
        return format;
    }

    @Implementation
    protected synchronized void stop() {
        started = false;
    }

    @Implementation
    protected synchronized void release() {
        started = false;
        pending.clear();
    }

    /**
     * The encoder's input Surface. EGL hands each buffer swapped onto a window surface to its
     * native window; this window, being Runnable, takes it as one frame for the encoder.
     */
    static final class EncoderInputSurface extends Surface implements Runnable {
        private final ShadowSurfaceEncoder encoder;

        EncoderInputSurface(ShadowSurfaceEncoder encoder) {
            this.encoder = encoder;
        }

        @Override
        public void run() {
            encoder.onFrame();
        }
    }
}
