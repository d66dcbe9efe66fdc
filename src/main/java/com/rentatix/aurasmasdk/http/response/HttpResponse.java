/*
 * Abstracts an HTTP reply: its status code, its body stream, and its headers as a multi-valued map
 * or by name.
 */
package com.rentatix.aurasmasdk.http.response;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface HttpResponse {
    InputStream getStream() throws IOException;

    Map<String, List<String>> getHeaders();

    int getStatusCode() throws IOException;

    String getHeader(String name);
}
