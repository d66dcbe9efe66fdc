package com.rentatix.aurasmasdk.http.request;

import android.graphics.Bitmap;

import com.rentatix.aurasmasdk.http.response.HttpResponse;
import com.rentatix.aurasmasdk.http.util.HttpConnection;
import com.rentatix.aurasmasdk.util.KeyValue;
import com.fasterxml.jackson.databind.JavaType;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/** {@code MultipartRequest} is used for uploading other mime types in a post. */
public final class MultipartRequest<RESPONSE> extends RentatixRequest<RESPONSE> {

    /**
     * 64 symbols, all allowed in a MIME boundary.
     */
    private final static char[] BOUNDARY_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    final JavaType type;
    private String boundary;
    private List<MultipartPart> parts;
    private final List<KeyValue<String, String>> params;
    boolean boundaryWritten;
    private boolean gzipEnabled;

    public MultipartRequest(final Class<RESPONSE> classParam) {
        boundary = null;
        parts = new ArrayList<MultipartPart>();
        boundaryWritten = false;

        params = new LinkedList<KeyValue<String, String>>();
        gzipEnabled = false;
        type = typeFactory.constructType(classParam);

        // Setup MIME boundary.
        final StringBuffer buf = new StringBuffer();
        final Random rand = new Random();
        // 30 symbols drawn from 64 give 64^30 = 2^180 possible boundaries. The boundary must not
        // appear inside any part's content.
        for (int i = 0; i < 30; i++) {
            buf.append(BOUNDARY_CHARS[rand.nextInt(BOUNDARY_CHARS.length)]);
        }
        boundary = buf.toString();

        // Write multipart headers.
        setMethod("POST");
        // The header must name the same boundary that the body writes.
        addHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    /** Adds a field to the form. */
    public final void addParam(final String field, final String value) {
        // Only the value is checked. A null field is written as name="null".
        if (value == null) {
            throw new NullPointerException("Can't add a null post param field or value");
        }
        params.add(new KeyValue<String, String>(field, value));
    }

    /** Adds an image to the form.
    @param name the name of the field
    @param filename the name of the file field
    @param bitmap the Bitmap
    @param format the image format to be used */
    public final void addBitmap(final String name, final String filename, final Bitmap bitmap, final Bitmap.CompressFormat format) {
        final BitmapPart part = new BitmapPart(name, filename, bitmap, format);
        parts.add(part);
    }

    /**
     * Writes the delimiter that opens a part; every part gets one. boundaryWritten records that the
     * body has a part, which prepareConnection then closes.
     */
    private void writeBoundary(final OutputStream stream) {
        try {
            stream.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
        } catch (final IOException e) {
            e.printStackTrace();
        }
        boundaryWritten = true;
    }

    @Override
    public final void prepareConnection(final HttpConnection connection) throws Exception {
        // Reset on every call, so only a body that wrote a part gets the closing delimiter.
        boundaryWritten = false;
        if (gzipEnabled) {
            throw new UnsupportedOperationException("We haven't needed to implement gzip content compression in our SDK yet, so I haven't done it!");
        } else {
            // Layout for one param p=v and one bitmap: --B, p's headers, a blank line, v, --B, the
            // bitmap's headers, a blank line, the bytes, then --B--. Each item ends with CRLF, and
            // any number of params and bitmaps follow the same pattern.
            final OutputStream stream = connection.getOutputStream();
            try {
                for (final KeyValue<String, String> param : params) {
                    writeBoundary(stream);
                    stream.write(("Content-Disposition: form-data; name=\"" + param.key + "\"\r\n").getBytes("UTF-8"));
                    stream.write("Content-Type: text/plain; charset=UTF-8\r\n".getBytes("UTF-8"));
                    stream.write("Content-Transfer-Encoding: 8bit\r\n\r\n".getBytes("UTF-8"));
                    stream.write(param.value.getBytes("UTF-8"));
                    stream.write("\r\n".getBytes("UTF-8"));
                }
                for (final MultipartPart part : parts) {
                    writeBoundary(stream);
                    stream.write(("Content-Disposition: form-data; name=\"" + part.getName() + "\"; filename=\"" + part.getFilename() + "\"\r\n").getBytes("UTF-8"));
                    if (part.getContentType() != null) {
                        stream.write(("Content-Type: " + part.getContentType() + "\r\n").getBytes("UTF-8"));
                    }
                    stream.write("Content-Transfer-Encoding: binary\r\n\r\n".getBytes("UTF-8"));
                    part.writeContent(stream);
                    stream.write("\r\n".getBytes("UTF-8"));
                }
                // The delimiter ending in "--" closes the multipart body after its last part.
                if (boundaryWritten) {
                    stream.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                }
                stream.flush();
            } finally {
                // The connection's stream is closed also after a write error.
                stream.close();
            }
        }
    }

    @Override
    public final RESPONSE parse(final HttpResponse httpResponse) throws Exception {
        // Always parses JSON. Unlike JsonRequest, a 304 gets no special case.
        return mapper.<RESPONSE>readValue(httpResponse.getStream(), type);
    }
}
