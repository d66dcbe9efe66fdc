/*
 * Sends fields as a URL-encoded form post and parses the JSON reply through JsonRequest. Params
 * are kept in insertion order, and duplicate fields are sent as often as added. Nothing goes on
 * the wire until prepareConnection writes the encoded body to the connection's output stream.
 */
package com.rentatix.aurasmasdk.http.request;

import android.net.Uri;

import com.rentatix.aurasmasdk.http.util.HttpConnection;
import com.rentatix.aurasmasdk.util.KeyValue;
import com.fasterxml.jackson.databind.JavaType;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.List;

/** Used for sending a simple Form post. All params are formatted as key=value */
public class PostFormRequest<RESULTTYPE> extends JsonRequest<RESULTTYPE> {

    private final List<KeyValue<String, String>> params;
    private boolean gzipEnabled;

    public PostFormRequest(final JavaType typeParam) {
        super(typeParam);
        params = new LinkedList<KeyValue<String, String>>();
        gzipEnabled = false;
        setMethod("POST");
        addHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    public final void addParam(final String field, final String value) {
        // A null field or value is refused here, since the encoder could not write it.
        if (field == null || value == null) {
            throw new NullPointerException("Can't add a null post param field or value");
        }
        params.add(new KeyValue<String, String>(field, value));
    }

    @Override
    public final void prepareConnection(final HttpConnection connection) throws Exception {
        if (gzipEnabled) {
            throw new UnsupportedOperationException("We haven't needed to implement gzip content compression in our SDK yet, so I haven't done it!");
        } else {
            final OutputStream stream = connection.getOutputStream();
            // The body is encoded as UTF-8 before percent-encoding, matching the charset writer
            // below.
            final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream, "UTF-8"));

            // Params a=1 and b="x y" produce "a=1&b=x%20y"; with no params, the body is empty.
            boolean needsAmp = false;
            try {
                for (final KeyValue<String, String> param : params) {
                    if (needsAmp) {
                        writer.write("&");
                    }
                    // Uri.encode escapes '&' and '=', so they cannot split a pair.
                    writer.write(Uri.encode(param.key));
                    writer.write("=");
                    writer.write(Uri.encode(param.value));
                    needsAmp = true;
                }
                writer.flush();
            } finally {
                // Closing the writer also closes the connection's stream, also after a write
                // error.
                writer.close();
                stream.close();
            }
        }
    }
}
