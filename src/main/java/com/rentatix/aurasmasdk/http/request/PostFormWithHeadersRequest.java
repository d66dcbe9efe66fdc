package com.rentatix.aurasmasdk.http.request;

import android.util.Pair;

import com.rentatix.aurasmasdk.http.response.HttpResponse;
import com.fasterxml.jackson.databind.JavaType;

import java.util.List;
import java.util.Map;

/** {@code PostFormWithHeadersRequest} is a form post that returns the parsed JSON body
 * paired with the response headers. The body is null for a 304 response.
 * @param <RESULTTYPE> Response type for this request **/
public class PostFormWithHeadersRequest<RESULTTYPE> extends PostFormRequest {

    /**
     * Returns the body paired with the headers, which the raw PostFormRequest superclass allows.
     */
    @Override
    public final Pair<RESULTTYPE, Map<String, List<String>>> parse(final HttpResponse httpResponse) throws Exception {
        return parseWithHeaders(httpResponse);
    }

    /**
     * The caller supplies the JavaType that mapper reads the body into.
     */
    @SuppressWarnings("unchecked")
    public PostFormWithHeadersRequest(final JavaType type) {
        super(type);
    }

    @SuppressWarnings("unchecked")
    private Pair<RESULTTYPE, Map<String, List<String>>> parseWithHeaders(final HttpResponse httpResponse) throws Exception {
        // A 304 has no body, so the stream is not read and the body is null.
        if (httpResponse.getStatusCode() == 304) {
            return new Pair<RESULTTYPE, Map<String, List<String>>>(null, httpResponse.getHeaders());
        } else {
            return new Pair<RESULTTYPE, Map<String, List<String>>>(mapper.<RESULTTYPE>readValue(httpResponse.getStream(), type), httpResponse.getHeaders());
        }
    }
}
