/*
 * Decoded sync response: new auras, triggers and overlays, plus the ids to remove as deleted or
 * inactive. The constructor also joins the separate modelData list onto the triggers by id, and
 * keeps no field for that list, so model data is read from each trigger.
 */
package com.rentatix.aurasmasdk.sync;

import com.rentatix.aurasmasdk.Aura;
import com.rentatix.aurasmasdk.Overlay;
import com.rentatix.aurasmasdk.Trigger;
import com.rentatix.aurasmasdk.Trigger.ModelData;
import com.rentatix.aurasmasdk.util.BaseModel;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncResults extends BaseModel {

    public final List<Aura> auras;
    public final List<Trigger> triggers;
    public final List<Overlay> overlays;
    public final InactiveContent deleted;
    public final InactiveContent inactive;

    @JsonCreator
    public SyncResults(
            @JsonProperty("auras") List<Aura> auras,
            @JsonProperty("triggers") List<Trigger> triggers,
            @JsonProperty("overlays") List<Overlay> overlays,
            @JsonProperty("deleted") InactiveContent deleted,
            @JsonProperty("inactive") InactiveContent inactive,
            @JsonProperty("modelData") List<ModelData> modelData) {
        this.auras = auras;
        this.triggers = triggers;
        this.overlays = overlays;
        this.deleted = deleted;
        this.inactive = inactive;

        // copy modelData parameters into all appropriate triggers
        Map<String, ModelData> modelDataMap = new HashMap<String, Trigger.ModelData>();
        if (modelData != null) {
            for (ModelData imageData : modelData) {
                // On a duplicate id the later entry replaces the earlier one in the map.
                modelDataMap.put(imageData.getId(), imageData);
            }
        }
        if (triggers != null) {
            for (Trigger trigger : triggers) {
                ModelData imageData = modelDataMap.get(trigger.getId());
                // Triggers with no matching entry keep their model data untouched; for example
                // modelData ids [a] with triggers [a, b] sets data on a only.
                if (imageData != null) {
                    trigger.setModelData(imageData);
                }
            }
        }
    }
}
