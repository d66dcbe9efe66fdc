package com.rentatix.aurasmasdk.http.request;

import android.util.Pair;

import com.rentatix.aurasmasdk.http.response.HttpResponse;
import com.rentatix.aurasmasdk.http.util.HttpConnection;

import java.io.StreamCorruptedException;
import java.util.List;
import java.util.Map;

/** {@code GetRawWithHeadersRequest} is a GET request that returns the raw body paired with
 * the response headers. The body is null for a 304 response. **/
public final class GetRawWithHeadersRequest extends RentatixRequest<Pair<byte[], Map<String, List<String>>>> {

    @Override
    public final Pair<byte[], Map<String, List<String>>> parse(final HttpResponse httpResponse) throws Exception {
        return readBodyWithHeaders(httpResponse);
    }

    public GetRawWithHeadersRequest() {
        setMethod("GET");
    }

    @Override
    public final void prepareConnection(final HttpConnection connection) throws Exception {
        throw new RuntimeException("Attempt to write to output stream body was made in Request extending GetRawRequest");
    }

    /**
     * The whole body is read on every response, and its length checked on all but a 304, whose
     * length header describes the cached entity. The status check afterwards decides whether the
     * bytes are returned.
     */
    private Pair<byte[], Map<String, List<String>>> readBodyWithHeaders(final HttpResponse response) throws Exception {
        final byte[] data = RequestHelpers.readStream(response.getStream());
        // Check the Content-Length header to make sure we pulled the entire response.
        if (response.getHeader("Content-Length") != null && response.getStatusCode() != 304) {
            if (data.length != Integer.parseInt(response.getHeader("Content-Length"))) {
                log.e("File request failed due to content length not matching: " + getPath() + ", dataLength = " + data.length + ", Content-Length in header: " + response.getHeader("Content-Length"));
                throw new StreamCorruptedException("Response content length does not match");
            }
        }
        // For a 304 the bytes just read are dropped; only the headers are returned.
        if (response.getStatusCode() == 304) {
            return new Pair<byte[], Map<String, List<String>>>(null, response.getHeaders());
        } else {
            return new Pair<byte[], Map<String, List<String>>>(data, response.getHeaders());
        }
    }
}
