package com.rentatix.aurasmasdk.jni;

import com.rentatix.aurasmasdk.annotations.JniWrapper;
import com.rentatix.aurasmasdk.tracking.WebAugFactory;

/** Interface to the native factory that creates augmentations of every overlay type. */
@JniWrapper
public class AugmentationFactoryCommonImpl extends NativeHandleHolder {
    /** Never written from Java; it is 0 until native init stores the pointer. */
    private long augmentationFactory;

    /**
     * @param audio          plays the augmentations' sound
     * @param webAugFactory  native calls it back for the web views of web augmentations
     */
    public AugmentationFactoryCommonImpl(AugmentationAudio audio, WebAugFactory webAugFactory) {
        init(audio.getNativeHandle(), webAugFactory);
    }

    @Override
    final long getNativeHandle() {
        return augmentationFactory;
    }

    /** Destroys the native factory. */
    public final void destroy() {
        destroyNative();
    }

    private native void init(long audio, WebAugFactory webAugFactory);

    private native void destroyNative();
}
