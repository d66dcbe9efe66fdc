/*
 * A JSON request sent with GET, built from a Jackson JavaType or a plain class.
 */
package com.rentatix.aurasmasdk.http.request;

import com.rentatix.aurasmasdk.http.util.HttpConnection;
import com.fasterxml.jackson.databind.JavaType;

public class GetJsonRequest<TYPE> extends JsonRequest<TYPE> {

    public GetJsonRequest(final JavaType typeParam) {
        super(typeParam);
        setMethod("GET");
    }

    public GetJsonRequest(final Class<TYPE> classParam) {
        this(typeFactory.constructType(classParam));
    }

    @Override
    public final void prepareConnection(final HttpConnection connection) {
        // A GET carries no body, so any attempt to prepare one fails.
        throw new RuntimeException("Attempt to write to output stream body was made in Request extending GetJsonRequest");
    }
}
