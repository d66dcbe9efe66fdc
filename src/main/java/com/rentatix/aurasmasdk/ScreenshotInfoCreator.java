/*
 * Parcelable creator for ScreenshotInfo: createFromParcel builds one through the
 * ScreenshotInfo(Parcel) constructor, and newArray returns a null-filled array of the requested
 * size.
 */
package com.rentatix.aurasmasdk;

import android.os.Parcel;
import android.os.Parcelable;

final class ScreenshotInfoCreator implements Parcelable.Creator
{
	@Override
	public final Object createFromParcel(Parcel src) {return fromParcel(src);}
	@Override
	public final Object[] newArray(int size) {return createArray(size);}

	private static ScreenshotInfo fromParcel(Parcel in)
	{
		return new ScreenshotInfo(in);
	}

	private static ScreenshotInfo[] createArray(int size)
	{
		return new ScreenshotInfo[size];
	}
}
