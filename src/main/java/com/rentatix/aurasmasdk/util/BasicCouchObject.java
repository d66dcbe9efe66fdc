package com.rentatix.aurasmasdk.util;

import com.rentatix.aurasmasdk.annotations.JniObject;

/** An id and revision pair, as the native stores list what they hold. */
@JniObject
public final class BasicCouchObject {
    private final String id;
    private final String rev;

    public BasicCouchObject(String id, String rev) {
        this.id = id;
        this.rev = rev;
    }

    public final String getId() {
        return id;
    }

    public final String getRev() {
        return rev;
    }
}
