/*
 * Holds the ids of auras, triggers and overlays that a sync response marks as inactive or deleted;
 * Jackson fills it from the JSON keys of the same names through the annotated constructor.
 */
package com.rentatix.aurasmasdk.sync;

import com.rentatix.aurasmasdk.util.BaseModel;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class InactiveContent extends BaseModel{

    public List<String> auras;
    public List<String> triggers;
    public List<String> overlays;

    @JsonCreator
    public InactiveContent(
            @JsonProperty("auras") List<String> auras,
            @JsonProperty("triggers") List<String> triggers,
            @JsonProperty("overlays") List<String> overlays) {
        this.auras = auras;
        this.triggers = triggers;
        this.overlays = overlays;
    }

}
