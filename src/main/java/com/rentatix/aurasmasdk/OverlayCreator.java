package com.rentatix.aurasmasdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for creating {@code Overlay} objects from a {@code Parcel}.
 * 
 * @see Parcelable
 */
final class OverlayCreator implements Parcelable.Creator {

    /**
     * @param  parcel  the {@code Parcel} from which to create the {@code Overlay} object 
     * @return the {@code Overlay} object created from the given {@code Parcel}
     */
    @Override
    public Object createFromParcel(Parcel parcel) {
        // Delegates to Overlay's Parcel constructor, which must read values in the order Overlay
        // writes them.
        return createOverlay(parcel);
    }

    private static Overlay createOverlay(Parcel parcel) {
        return new Overlay(parcel);
    }

    /**
     * @param  size  the size of the array 
     * @return the {@code Overlay} array with the given size
     */
    @Override
    public Object[] newArray(int size) {
        return newOverlayArray(size);
    }

    /**
     * Returns a typed Overlay[] rather than Object[], so the result can be cast to Overlay[].
     */
    private static Overlay[] newOverlayArray(int size) {
        return new Overlay[size];
    }
}
