package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.util.BaseModel;

/**
 * Public field names, underscores included, follow the response keys.
 */
class CreateService$AddAuraResponse extends BaseModel {
    public String _id;
    public String _rev;
    public String auraId;
    public String channelId;
}
