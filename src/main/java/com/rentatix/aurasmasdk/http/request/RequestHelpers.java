/*
 * Reads an input stream fully into a byte array for request code in this package.
 */
package com.rentatix.aurasmasdk.http.request;

import com.rentatix.aurasmasdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class RequestHelpers {

    private static final Logger log = new Logger("RequestHelpers");

    /**
     * Reads chunks of up to 1024 bytes until read returns -1, copying only count bytes each time
     * so a short last read adds no stale bytes; an empty stream yields a zero-length array, and
     * the stream itself is not closed here.
     */
    static byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        try {
            int count;
            while (true) {
                count = is.read(chunk);
                if (-1 != count) {
                    baos.write(chunk, 0, count);
                } else {
                    break;
                }
            }

            byte[] bytes = baos.toByteArray();
            baos.close();
            return bytes;
        } catch (IOException e) {
            // Read failures are logged and then rethrown unchanged, so callers still see the
            // original exception.
            log.error("getHttpInputBytes - IOException: ", e);
            throw e;
        }
    }
}
