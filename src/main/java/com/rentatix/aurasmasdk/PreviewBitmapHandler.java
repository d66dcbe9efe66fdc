package com.rentatix.aurasmasdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;

/**
 * Decodes fetched preview bytes into a Bitmap and forwards it. Nothing is cached.
 */
final class PreviewBitmapHandler implements ResultCallback<byte[]>
{
	final QueryService service;
	final ResultCallback callback;

	PreviewBitmapHandler(QueryService service, ResultCallback callback)
	{
		this.service = service;
		this.callback = callback;
	}

	@Override
	public final void onResult(byte[] imageBytes, Throwable error) {handleBitmap(imageBytes, error);}

	private void handleBitmap(byte[] imageBytes, Throwable error)
	{
		if (error != null)
			callback.onResult(null, error);
		else if (imageBytes != null)
		{
			// Any throwable from decoding goes to callback, not out of onResult. The callback
			// itself is called once, outside the try.
			Bitmap previewBitmap;
			try
			{
				previewBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
			}
			catch (Throwable throwable)
			{
				callback.onResult(null, throwable);
				return;
			}
			// Bytes that are not an image decode to null, which is reported as RESULT_IS_NULL.
			if (previewBitmap == null)
				callback.onResult(null, new RentatixException("The preview is not an image", null, RentatixErrorType.RESULT_IS_NULL));
			else
				callback.onResult(previewBitmap, null);
		}
		else
		{
			// Null bytes with no error are reported as RESULT_IS_NULL.
			callback.onResult(null, new RentatixException("An error occurred getting the preview", null, RentatixErrorType.RESULT_IS_NULL));
		}
	}
}
