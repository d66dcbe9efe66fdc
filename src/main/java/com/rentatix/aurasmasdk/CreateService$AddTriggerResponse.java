package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.util.BaseModel;

/**
 * Keys here are ok, id, rev, without underscores.
 */
class CreateService$AddTriggerResponse extends BaseModel {
    public boolean ok;
    public String id;
    public String rev;
}
