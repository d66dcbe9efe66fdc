/*
 * Parses a response body into the given Jackson type, shared by the JSON request classes.
 */
package com.rentatix.aurasmasdk.http.request;

import com.rentatix.aurasmasdk.http.response.HttpResponse;
import com.fasterxml.jackson.databind.JavaType;

public abstract class JsonRequest<RESULTTYPE> extends RentatixRequest<RESULTTYPE> {

    final JavaType type;

    public JsonRequest(final JavaType typeParam) {
        type = typeParam;
    }

    @Override
    public RESULTTYPE parse(final HttpResponse httpResponse) throws Exception {
        // A 304 carries no new body, so null is returned without reading the stream.
        if (httpResponse.getStatusCode() == 304) {
            return null;
        } else {
            return mapper.<RESULTTYPE>readValue(httpResponse.getStream(), type);
        }
    }
}
