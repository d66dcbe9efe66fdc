package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.util.BaseModel;

/**
 * Public field names, underscores included, follow the response keys.
 */
class CreateService$AddOverlayResponse extends BaseModel {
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
