/*
 * Builds a request whose reply is parsed as Results of the given model class, and sends the paging
 * options as request parameters.
 */
package com.rentatix.aurasmasdk.http.request;

import com.rentatix.aurasmasdk.PagingOptions;
import com.fasterxml.jackson.databind.type.TypeFactory;

public final class PagedResultsRequest<TYPE> extends PostFormWithHeadersRequest<TYPE> {
    /**
     * Construct from a paging options instance and
     * a model class.
     *
     * @param options
     * @param modelType
     */
    public PagedResultsRequest(PagingOptions options,
                               Class modelType) {
        // The result type is Results parametrized by modelType, so parse yields Results of that
        // model instead of a raw Results.
        super(TypeFactory.defaultInstance().constructParametricType(Results.class, modelType));
        addParam("limit", String.valueOf(options.getLimit()));
        // The offset from the options goes out under the name skip.
        addParam("skip", String.valueOf(options.getOffset()));
        addParam("includeDeleted", String.valueOf(options.isIncludeDeleted()));
        addParam("includeExpired", String.valueOf(options.isIncludeExpired()));
    }
}
