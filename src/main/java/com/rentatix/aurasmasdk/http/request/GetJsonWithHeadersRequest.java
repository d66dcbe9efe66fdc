package com.rentatix.aurasmasdk.http.request;

import android.util.Pair;

import com.rentatix.aurasmasdk.http.response.HttpResponse;
import com.fasterxml.jackson.databind.JavaType;

import java.util.List;
import java.util.Map;

/** {@code GetJsonWithHeadersRequest} is a GET request that returns the parsed JSON body
 * paired with the response headers. The body is null for a 304 response.
 * @param <TYPE> Response type for this request **/
public final class GetJsonWithHeadersRequest<TYPE> extends GetJsonRequest {

    /**
     * Returns the body paired with the headers, not the bare body. Extending the raw
     * GetJsonRequest allows this return type.
     */
    @Override
    public final Pair<TYPE, Map<String, List<String>>> parse(final HttpResponse httpResponse) throws Exception {
        return parseWithHeaders(httpResponse);
    }

    @SuppressWarnings("unchecked")
    private GetJsonWithHeadersRequest(final JavaType type) {
        super(type);
        setMethod("GET");
    }

    /**
     * Takes a raw Class, so TYPE is not checked against it.
     */
    public GetJsonWithHeadersRequest(final Class type) {
        this(typeFactory.constructType(type));
    }

    @SuppressWarnings("unchecked")
    private Pair<TYPE, Map<String, List<String>>> parseWithHeaders(final HttpResponse httpResponse) throws Exception {
        // A 304 has no body, so the stream is not read and the body is null.
        if (httpResponse.getStatusCode() == 304) {
            return new Pair<TYPE, Map<String, List<String>>>(null, httpResponse.getHeaders());
        } else {
            return new Pair<TYPE, Map<String, List<String>>>(mapper.<TYPE>readValue(httpResponse.getStream(), type), httpResponse.getHeaders());
        }
    }
}
