/*
 * Turns a Bitmap into a multipart file part. The MIME type and compression quality both come from
 * the chosen CompressFormat, and the image is compressed only when the part is written.
 */
package com.rentatix.aurasmasdk.http.request;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/** {@code BitmapPart} compresses a Bitmap and adds it to the MultipartRequest representation. */
final class BitmapPart extends MultipartPart<Bitmap> {

    private final Bitmap.CompressFormat format;

    public BitmapPart(final String name, final String filename, final Bitmap bitmap, final Bitmap.CompressFormat formatParam) {
        super(name, filename, bitmap, getMimeType(formatParam));
        format = formatParam;
    }

    /**
     * Any format besides JPEG and WEBP is labelled image/png.
     */
    private static String getMimeType(final Bitmap.CompressFormat format) {
        String type;
        switch (format) {
            case JPEG:
                type = "image/jpeg";
                break;
            case WEBP:
                type = "image/webp";
                break;
            case PNG:
            default:
                type = "image/png";
                break;
        }
        return type;
    }

    /**
     * JPEG gets quality 85; every other format gets 100, and PNG, being lossless, ignores the
     * value.
     */
    private static int getQuality(final Bitmap.CompressFormat format) {
        int quality;
        switch (format) {
            case JPEG:
                quality = 85;
                break;
            case WEBP:
            case PNG:
            default:
                quality = 100;
                break;
        }
        return quality;
    }

    @Override
    final void writeContent(final OutputStream stream) throws Exception {
        // The whole image is compressed into memory first, then written to the stream in one call.
        final ByteArrayOutputStream bytea = new ByteArrayOutputStream();
        content.compress(format, getQuality(format), bytea);
        stream.write(bytea.toByteArray());
    }
}
