/*
 * Parcelable creator that rebuilds a CustomOptions from a Parcel and allocates CustomOptions
 * arrays, so that arrays unparcelled through it have the CustomOptions element type.
 */
package com.rentatix.aurasmaplugin;

import android.os.Parcel;
import android.os.Parcelable;

final class CustomOptionsCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(final Parcel source) {
    return fromParcel(source);
  }

  private static CustomOptions fromParcel(final Parcel source) {
    return new CustomOptions(source);
  }

  private static CustomOptions[] createArray(final int size) {
    return new CustomOptions[size];
  }

  @Override
  public final Object[] newArray(final int size) {
    return createArray(size);
  }
}
