package com.rentatix.aurasmasdk.jackson;

import com.rentatix.aurasmasdk.Aura;
import com.rentatix.aurasmasdk.util.BaseModel;

/** One row of a list of auras: the aura's id with the aura itself under "doc". */
public final class AuraIdRevDoc extends BaseModel {
    private String id;
    private Aura doc;

    public final String getId() {
        return id;
    }

    public final Aura getAura() {
        return doc;
    }
}
