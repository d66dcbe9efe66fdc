/*
 * Describes one part of a multipart form: the field name, filename and content type are fixed
 * metadata, and each subclass writes the typed content in writeContent. The getters are final, so
 * subclasses can change only how the content is written.
 */
package com.rentatix.aurasmasdk.http.request;

import java.io.OutputStream;

/** One file part of a multipart form; subclasses write the content's bytes. */
abstract class MultipartPart<T> {
    private final String name;
    private final String filename;
    final T content;
    private final String contentType;

    MultipartPart(String name, String filename, T content, String contentType) {
        this.name = name;
        this.filename = filename;
        this.content = content;
        this.contentType = contentType;
    }

    final String getName() {
        return name;
    }

    final String getFilename() {
        return filename;
    }

    final String getContentType() {
        return contentType;
    }

    abstract void writeContent(OutputStream stream) throws Exception;
}
