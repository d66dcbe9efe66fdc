package com.rentatix.aurasmasdk.qrcodes;

import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.tracking.RenderListener;
import com.rentatix.aurasmasdk.util.Logger;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

/**
 * Class for processing QR Codes in the camera view.
 */
public final class QrCodeMatcher {

    static final Logger LOG = new Logger("QRMatcherHelper");

    private final RenderListener tracking;
    private final RentatixContext context;
    private final QrCodeEventHandler handler;

    /**
     * lastDecodeTime is written here and again by the decode task when it finishes, so the gap is
     * measured from the end of the last decode as well as from the last submit.
     */
    volatile long lastDecodeTime = 0;
    private volatile ParsedResult lastResult = null;
    private volatile int missCount = 0;

    private static int MISS_LIMIT = 3;
    /**
     * Integer division: 500 / 3 gives 166 ms as the shortest gap between submitted frames.
     */
    private static int MIN_INTERVAL_MS = 500 / MISS_LIMIT;

    public QrCodeMatcher(RenderListener tracking,
                         RentatixContext context,
                         QrCodeEventHandler handler) {
        this.tracking = tracking;
        this.context = context;
        this.handler = handler;
    }

    /**
     * Handles a single frame. This creates a task which is submitted to a thread task queue to
     * process that frame and look for QR Codes if enough time has elapsed from the previous frame.
     *
     * @param frameData The data of the frame to parse as a YUV byte array.
     * @param width The width of the frame in pixels.
     * @param height The height of the frame in pixels.
     */
    public final void onFrame(byte[] frameData,
                              int width,
                              int height) {
        long currentTime = System.currentTimeMillis();

        // Frames that arrive within the interval are dropped rather than queued, so slow decoding
        // does not pile up tasks.
        if (currentTime - lastDecodeTime > MIN_INTERVAL_MS) {
            lastDecodeTime = currentTime;
            // The task decodes a copy: the camera refills frameData once the frame callback returns.
            this.context.submit(new QrFrameDecodeTask(this, frameData.clone(), width, height));
        }
    }

    /**
     * Processes the result of the give decode task. If there is no result within 3 frames,
     * and there was a previously valid result, fire a QR Code Dropped event, otherwise fire a
     * QR Code Found event if a new QR Code was successfully found within one or more frames.
     *
     * @param result the decoded result from a task
     * @throws RentatixException for issues in handling the instance
     */
    protected final void processResult(Result result) throws RentatixException {

        if (result != null) {

            missCount = 0;
            final ParsedResult parsed = ResultParser.parseResult(result);

            // Results are compared by their string form. The same code seen again fires nothing,
            // and a different code first drops the old one and then reports the new one.
            if (lastResult == null || !(lastResult.toString().equals(parsed.toString()))) {
                tracking.onStart();
                if (lastResult != null) {
                    handler.handleEvent(new QrCodeDroppedEvent(lastResult));
                }
                // Set before the found event is handled, so the result counts as current while
                // listeners run.
                lastResult = parsed;
                handler.handleEvent(new QrCodeFoundEvent(parsed));
            }

        } else {

            // missCount goes 1, 2, 3 on the first three empty decodes in a row. The fourth one
            // fires the drop, and any hit resets the count.
            if (missCount >= MISS_LIMIT) {
                if (lastResult != null) {
                    tracking.onStop();
                    // Kept in a local so lastResult can be cleared before listeners see the
                    // dropped event.
                    ParsedResult prev = lastResult;
                    lastResult = null;
                    handler.handleEvent(new QrCodeDroppedEvent(prev));
                }

            } else {
                missCount++;
            }
        }
    }

}
