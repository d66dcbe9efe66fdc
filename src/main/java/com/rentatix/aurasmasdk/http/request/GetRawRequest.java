/*
 * Fetches a response body as raw bytes with GET, from the SDK's own server or an external URI.
 */
package com.rentatix.aurasmasdk.http.request;

import android.net.Uri;

import com.rentatix.aurasmasdk.http.response.HttpResponse;
import com.rentatix.aurasmasdk.http.util.HttpConnection;

import java.io.StreamCorruptedException;

public final class GetRawRequest extends RentatixRequest<byte[]> {

    @Override
    public final byte[] parse(final HttpResponse httpResponse) throws Exception {
        return readVerifiedBody(httpResponse);
    }

    public GetRawRequest() {
        setMethod("GET");
    }

    /**
     * The given URI is used as an external address rather than a path on an SDK server.
     */
    public GetRawRequest(final Uri uri) {
        setExternalUri(uri);
        setMethod("GET");
    }

    @Override
    public final void prepareConnection(final HttpConnection connection) throws Exception {
        throw new RuntimeException("Attempt to write to output stream body was made in Request extending GetRawRequest");
    }

    private byte[] readVerifiedBody(final HttpResponse response) throws Exception {
        // The whole body is read into memory before any check.
        final byte[] data = RequestHelpers.readStream(response.getStream());
        // Check the Content-Length header to make sure we pulled the entire response.
        if (response.getHeader("Content-Length") != null) {
            // A header of "100" with 98 bytes read throws StreamCorruptedException; a non-numeric
            // header makes parseInt throw NumberFormatException instead.
            if (data.length != Integer.parseInt(response.getHeader("Content-Length"))) {
                log.e("File request failed due to content length not matching: " + getPath() + ", dataLength = " + data.length + ", Content-Length in header: " + response.getHeader("Content-Length"));
                throw new StreamCorruptedException("Response content length does not match");
            }
        }
        return data;
    }
}
