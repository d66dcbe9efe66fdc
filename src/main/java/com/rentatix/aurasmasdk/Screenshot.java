package com.rentatix.aurasmasdk;

import android.graphics.Bitmap;

import com.rentatix.aurasmasdk.annotations.KeepFullSDK;

/**
 * Represents a screenshot
 *
 */
@KeepFullSDK
public final class Screenshot
{
	/**
	 * Both are set once at construction. Neither is null-checked.
	 */
	private final Bitmap bitmap;
	private final ScreenshotInfo info;

	/**
	 * Constructs a screenshot
	 * 
	 * @param bitmap Screenshot Bitmap
	 * @param info Recognition info
	 */
	public Screenshot(Bitmap bitmap, ScreenshotInfo info)
	{
		this.bitmap = bitmap;
		this.info = info;
	}

	/**
	 * Retrieve screenshot recognition info
	 * @return Screenshot recognition info
	 */
	public final ScreenshotInfo getInfo()
	{
		return this.info;
	}

	/**
	 * Retrieves screenshot bitmap
	 * @return bitmap
	 */
	@KeepFullSDK
	public final Bitmap getBitmap()
	{
		return this.bitmap;
	}
}
