package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.util.BaseModel;
import com.rentatix.aurasmasdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

public final class EditService {
    private static final Logger log = new Logger("EditService");

    /**
     * Keyed by RentatixContext, which does not override equals, so lookups match by instance.
     */
    private static Map<RentatixContext, EditService> instances = new HashMap<RentatixContext, EditService>();

    static class OkObject extends BaseModel {
        /**
         * Boxed Boolean, so it stays null when never set.
         */
        public Boolean ok;
    }
}
