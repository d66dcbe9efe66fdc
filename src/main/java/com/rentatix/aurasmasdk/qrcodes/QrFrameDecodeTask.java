package com.rentatix.aurasmasdk.qrcodes;

import com.rentatix.aurasmasdk.errors.RentatixException;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Runnable that crops and decodes a single camera frame, passing any result to the matcher.
 */
final class QrFrameDecodeTask implements Runnable {

    final QrCodeMatcher matcher;
    final byte[] frameData;
    final int width;
    final int height;

    /**
     * Constructs a new QrFrameDecodeTask with the specified parameters.
     *
     * @param matcher the QrCodeMatcher to use to handle the result of the task
     * @param frameData an array representing the camera data
     * @param width the width of the camera data, in pixels
     * @param height the height of the camera data, in pixels
     */
    QrFrameDecodeTask(QrCodeMatcher matcher,
                      byte[] frameData,
                      int width,
                      int height) {
        this.matcher = matcher;
        this.frameData = frameData;
        this.width = width;
        this.height = height;
    }

    /**
     * Gets the some region of the buffer and decodes data from it.
     */
    @Override
    public final void run() {
        // Only the luminance plane is read. The crop starts at the top-left and leaves out the
        // right tenth of the width: a 640-pixel-wide frame gives 640 - 64 = 576 columns at full
        // height.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frameData,
                width,
                height,
                0,
                0,
                width - width / 10,
                height,
                false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Result result = null;
        try {
            // No code in the frame leaves result null, which the matcher counts as a miss.
            result = new MultiFormatReader().decode(bitmap);
        } catch (NotFoundException ignored) {
            // this is invoked in the case of no data in the frame
        }

        try {
             matcher.processResult(result);
        } catch (RentatixException e) {
            QrCodeMatcher.LOG.error("Error processing QR Code", e);
        }

        // Stamped after processing so the next frame waits a full interval from when this decode
        // ended.
        matcher.lastDecodeTime = System.currentTimeMillis();
    }

}
