package com.rentatix.aurasmasdk.matching;

/**
 * Small abstraction for passing around blocks of pixel data between the realtime matching machinery.
 * Note that pixels are stored in ARGB format.
 */
final class RawImage {

	/** an array of pixels, stored in ARGB format **/
	final public int[] pixels;
	
	final public int width;
	
	final public int height;
	
	/**
	 * Keeps the array itself, not a copy. Bitmap.createBitmap expects width times height pixels.
	 */
	public RawImage(int[] rgb, int width, int height) {
		this.pixels = rgb;
		this.width = width;
		this.height = height;
	}
	
}
