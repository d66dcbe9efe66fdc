/*
 * Wraps a list response whose JSON holds the items under a "results" key.
 */
package com.rentatix.aurasmasdk.http.request;

import com.rentatix.aurasmasdk.util.BaseModel;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/** {@code Results} represents a base object for list responses*/
public class Results<TYPE extends BaseModel> extends BaseModel {

    List<TYPE> results;

    @JsonCreator
    public Results(@JsonProperty("results") final List<TYPE> results) {
        this.results = results;
    }

    public final List<TYPE> getResults() {
        return results;
    }
}
