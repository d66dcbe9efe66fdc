/*
 * Encodes frames drawn onto a MediaCodec input surface into an H.264 ("video/avc") MP4 file in the
 * external cache. The constructor fixes the encode size. startRecording creates the file path,
 * encoder, InputSurface wrapper and muxer. drainEncoder moves encoded buffers from the encoder
 * into the muxer, and release tears everything down. Calls must follow that order, because
 * drainEncoder dereferences the encoder and muxer that startRecording creates. The muxer is not
 * started until drainEncoder sees the encoder's output format, and drainEncoder(true) is the call
 * that signals end of input and waits for the last buffer.
 */
package com.rentatix.aurasmasdk.tracking;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Pair;

import com.rentatix.aurasmasdk.util.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.UUID;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Helper utility for surface-based video recording.
 */
@TargetApi(18)
public final class SurfaceVideoRecorder {
    private static final Logger LOG = new Logger("SurfaceRecorderHelper");

    /**
     * Wraps the encoder's input surface together with the caller's EGL objects; it is
     * package-visible, created by startRecording, and released and nulled by release.
     */
    InputSurface inputSurface;

    /**
     * Target encoder bit rate in bits per second (2 Mbps), passed as KEY_BIT_RATE.
     */
    private int bitRate = 2000000;

    /**
     * Encode dimensions produced by computeEncodeSize, not the input dimensions given to the
     * constructor.
     */
    private final int width;
    private final int height;

    private String outputPath;

    private MediaCodec encoder;
    private MediaMuxer muxer;
    private MediaCodec.BufferInfo bufferInfo;

    /**
     * Muxer track returned by addTrack; it stays -1 until the encoder's output format arrives.
     */
    private int trackIndex;
    /**
     * Set once drainEncoder starts the muxer; sample writes require it, and a second format change
     * throws while it is set.
     */
    private boolean muxerStarted;

    SurfaceVideoRecorder(int inputWidth, int inputHeight) {
        Pair size = computeEncodeSize(inputWidth, inputHeight);
        this.width = (Integer) size.first;
        this.height = (Integer) size.second;

        new StringBuilder("Surface w: ").append(inputWidth)
                .append(", h: ").append(inputHeight)
                .append(", new w: ").append(this.width)
                .append(", new H: ").append(this.height);
    }

    /**
     * Deletes every file whose name ends in .mp4 from the external cache directory, which includes
     * earlier startRecording outputs; it does nothing when no external cache directory is
     * available.
     */
    public static void clearCachedVideos(Context context){
        File folder = context.getExternalCacheDir();
        if (folder != null){
            for (String oldVideo : folder.list(new Mp4FileFilter())){
                new File(folder, oldVideo).delete();
            }
        }
    }

    /**
     * Keeps the aspect ratio while setting the shorter side to 480 and rounding the longer side to
     * the nearest multiple of 16. For 1920x1080: 480*1920/1080 = 853.3, divided by 16 is 53.3,
     * which rounds to 53, giving 848x480; 1080x1920 gives 480x848. A square input takes the else
     * branch and gives 480x480.
     */
    private static Pair<Integer, Integer> computeEncodeSize(int width, int height) {
        Pair newSize;
        int maxSize = 480;
        if(height > width) {
            int newH = Math.round(((float) maxSize * height / width) / 16) * 16;
            newSize = new Pair(Integer.valueOf(maxSize), Integer.valueOf(newH));
        } else {
            int newW = Math.round(((float) maxSize * width / height) / 16) * 16;
            newSize = new Pair(Integer.valueOf(newW), Integer.valueOf(maxSize));
        }

        return newSize;
    }

    final int getWidth() {
        return this.width;
    }

    final int getHeight() {
        return this.height;
    }

    final String getOutputPath() {
        return this.outputPath;
    }

    /**
     * Creates a fresh randomly named .mp4 in the external cache and prepares the encoder and
     * muxer. The muxer is only started later, by drainEncoder, once the encoder reports its
     * output format.
     */
    final String startRecording(Context context, EGL10 egl, EGLDisplay eglDisplay, EGLConfig eglConfig) throws IOException {
        // Each call makes a new random file name, so recordings don't overwrite each other; the
        // path is also kept for getOutputPath.
        String uuid = UUID.randomUUID().toString();
        outputPath = new File(context.getExternalCacheDir(), uuid + ".mp4").toString();

        new StringBuilder("output file is ").append(outputPath);

        bufferInfo = new MediaCodec.BufferInfo();
        // H.264 at the computed size, with surface input, 15 frames per second and a key frame
        // every 10 seconds.
        MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", width, height);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);

        encoder = MediaCodec.createEncoderByType("video/avc");
        encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        // The input surface has to be created after configure and before start, as MediaCodec
        // requires.
        inputSurface = new InputSurface(encoder.createInputSurface(), egl, eglDisplay, eglConfig);

        encoder.start();

        // A muxer creation failure is rethrown unchecked, so the declared IOException can only
        // come from encoder creation.
        try {
            this.muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException ioe) {
            throw new RuntimeException("MediaMuxer creation failed", ioe);
        }

        // Reset for each recording so that drainEncoder adds a fresh track and starts this new
        // muxer.
        trackIndex = -1;
        muxerStarted = false;

        return outputPath;
    }

    /**
     * Stops and frees the encoder, then the input surface, then the muxer, nulling each one;
     * fields that are already null are skipped, so a second call does nothing.
     */
    final void release(EGL10 egl, EGLDisplay eglDisplay) {
        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }

        if (inputSurface != null) {
            inputSurface.release(egl, eglDisplay);
            inputSurface = null;
        }

        if (muxer != null) {
            muxer.stop();
            muxer.release();
            muxer = null;
        }
    }

    /**
     * Moves every available encoded buffer to the muxer. With endOfStream false it returns as soon
     * as a 10 ms dequeue times out. With true it first signals end of input and keeps waiting
     * until a buffer flagged as end of stream arrives.
     */
    final void drainEncoder(boolean endOfStream) {
        new StringBuilder("drainEncoder(").append(endOfStream).append(")");
        if (endOfStream) {
            encoder.signalEndOfInputStream();
        }

        while (true) {
            // Fetched again whenever the codec reports INFO_OUTPUT_BUFFERS_CHANGED, because the
            // dequeued indexes refer to the current array.
            ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();

            while (true) {
                int TIMEOUT_USEC = 10000;
                int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
                if(encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // No output yet: keep waiting only while draining to the end of the stream
                    if(endOfStream) {
                        continue;
                    }
                } else {
                    if(encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // Output buffers changed; fetch them again
                        break;
                    }

                    // The first output format gives the muxer its only track and starts it;
                    // samples can be written only after this.
                    if(encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        if(muxerStarted) {
                            throw new RuntimeException("format changed twice");
                        }

                        MediaFormat newFormat = encoder.getOutputFormat();
                        new StringBuilder("encoder output format changed: ").append(newFormat);
                        trackIndex = muxer.addTrack(newFormat);
                        muxer.start();
                        muxerStarted = true;
                        continue;
                    }

                    // Other negative status codes are logged and skipped.
                    if(encoderStatus < 0) {
                        LOG.warnMessage("unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
                        continue;
                    }

                    ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                    if(encodedData == null) {
                        throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                    }

                    // Codec config data is carried by the output format passed to addTrack, so its
                    // size is zeroed to keep it out of the sample data while still releasing the
                    // buffer below.
                    if((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        bufferInfo.size = 0;
                    }

                    if(bufferInfo.size != 0) {
                        if(!muxerStarted) {
                            throw new RuntimeException("muxer hasn\'t started");
                        }

                        ((Buffer) encodedData).position(bufferInfo.offset);
                        ((Buffer) encodedData).limit(bufferInfo.offset + bufferInfo.size);
                        // The position and limit set just above restrict the written bytes to
                        // offset through offset+size of the buffer.
                        muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
                        new StringBuilder("sent ").append(bufferInfo.size).append(" bytes to muxer");
                    }

                    // Every dequeued buffer is returned to the encoder, whether written or not, so
                    // the encoder's output buffers are not used up.
                    encoder.releaseOutputBuffer(encoderStatus, false);
                    if((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                        continue;
                    }

                    // An end-of-stream flag that was not requested is only logged; the method
                    // still returns.
                    if(!endOfStream) {
                        LOG.warnMessage("reached end of stream unexpectedly");
                    }
                }

                // Reached on a timeout when not draining to the end, or after the end-of-stream
                // buffer has been handled.
                return;
            }
        }
    }

}
