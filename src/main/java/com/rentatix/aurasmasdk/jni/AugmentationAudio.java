package com.rentatix.aurasmasdk.jni;

import android.content.Context;

import com.rentatix.aurasmasdk.annotations.JniWrapper;

/** Interface to the native audio of augmentations; native plays the sound through AudioPlayers. */
@JniWrapper
public class AugmentationAudio extends NativeHandleHolder {
    /** Never written from Java; it is 0 until native init stores the pointer. */
    private long augmentationAudio;

    /**
     * @param context the application context
     */
    public AugmentationAudio(Context context) {
        init(context);
    }

    @Override
    final long getNativeHandle() {
        return augmentationAudio;
    }

    /** Stops the sound and destroys the native audio. */
    public final void destroy() {
        destroyNative();
    }

    private native void init(Context context);

    private native void destroyNative();
}
