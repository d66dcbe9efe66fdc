/*
 * Holds three response types with only public fields, one each for an added aura, overlay and
 * trigger; they carry no logic of their own beyond what BaseModel gives.
 */
package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.util.BaseModel;

final class CreateService {

    static class AddAuraResponse extends BaseModel {
        public String _id;
        public String _rev;
        public String auraId;
        public String channelId;
    }

    static class AddOverlayResponse extends BaseModel {
        public String _id;
        public String _rev;
        public String augData;
        public String augType;
        public double rotation;
        public String name;
        public long creationTime;
        public boolean fromPhone;
        public String creator;
    }

    /**
     * Unlike the other two types, this one names its identifiers id and rev, without leading
     * underscores, and adds an ok flag.
     */
    static class AddTriggerResponse extends BaseModel {
        public boolean ok;
        public String id;
        public String rev;
    }
}
