package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.util.BaseModel;

class EditService$OkObject extends BaseModel {
    /**
     * Boxed Boolean, so it stays null when never set.
     */
    public Boolean ok;
}
