package com.rentatix.aurasmasdk.matching;

import com.rentatix.aurasmasdk.Aura;
import com.rentatix.aurasmasdk.Trigger;
import com.rentatix.aurasmasdk.Trigger.ModelData;
import com.rentatix.aurasmasdk.TriggerType;
import com.rentatix.aurasmasdk.util.BaseModel;
import com.rentatix.aurasmasdk.util.Logger;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class sent by the Matching server when an image is submitted for matching.
 */
public class MatchResult extends BaseModel {

    /** our matched Auras **/
    public final List<Aura> matchedAuras;
    /** the match result could include triggers - 
     * if it does, they will be visual triggers
     */
    public final List<Trigger> matchedTriggers;
    
    private static final Logger LOG = new Logger("Matching");
   
    @JsonCreator
    public MatchResult(@JsonProperty("results") Aura[] auraArray,
            @JsonProperty("modelData") List<ModelData> modelDataList){
        // A null "results" array leaves matchedAuras null, not empty; hasMatches treats both as no
        // match. Arrays.asList gives a fixed-size list, so add and remove throw.
        if (auraArray != null) {
            this.matchedAuras = Arrays.asList(auraArray);
        }
        else {
            this.matchedAuras = null;
        }
        if (modelDataList != null) {
            // Each ModelData becomes a Visual trigger, in the order the server sent them.
            this.matchedTriggers = new ArrayList<Trigger>(modelDataList.size());
            for (ModelData data : modelDataList) {
                // all triggers from image detection are visual triggers
                this.matchedTriggers.add(Trigger.fromModelData(data, TriggerType.Visual));
            }
        }
        else {
            // Auras without model data are only logged. matchedTriggers stays null, so callers
            // must null-check it.
            if (auraArray != null && auraArray.length > 0) {
                LOG.warn("Warning: aura matched, but no apparent world data (yet).");
            }
            this.matchedTriggers = null;
        }
    }

    /**
     * True only when at least one aura came back; triggers alone never count as a match.
     */
    final public boolean hasMatches() {
        boolean hasMatch = false;
        // a non-empty aura list means we had a successful match.
        if (this.matchedAuras != null && this.matchedAuras.size() > 0) {
            hasMatch = true;
        }
        return hasMatch;
    }


}
