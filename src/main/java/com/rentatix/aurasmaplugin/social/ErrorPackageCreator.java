/*
 * Rebuilds TwitterHelper.ErrorPackage objects from a Parcel for Android's Parcelable mechanism,
 * reading an error type and an optional message, and allocates typed arrays of them.
 */
package com.rentatix.aurasmaplugin.social;

import android.os.Parcel;
import android.os.Parcelable;

 final class ErrorPackageCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return readPackage(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return newPackageArray(size);
    }

    private static TwitterHelper.ErrorPackage readPackage(Parcel source) {
        TwitterHelper.ErrorType type = (TwitterHelper.ErrorType) source.readSerializable();
        // An int flag of zero marks a missing message, so the string is read only when the flag is
        // non-zero; these reads must follow the order in which the fields were written to the
        // parcel.
        String message = source.readInt() == 0 ? null : source.readString();
        return new TwitterHelper.ErrorPackage(type, message);
    }

    private static TwitterHelper.ErrorPackage[] newPackageArray(int size) {
        return new TwitterHelper.ErrorPackage[size];
    }
}
