/*
 * Carries the current user's like flag and the global like count parsed from JSON; the id is not
 * part of that JSON and is set afterwards with setId.
 */
package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.annotations.KeepFullSDK;
import com.rentatix.aurasmasdk.util.BaseModel;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Object with user and global like (score) numbers
 */
@KeepFullSDK
public final class LikeInfo extends BaseModel {
    private String id;
    private boolean byUser;
    private int count;

    @JsonCreator
    public LikeInfo(
        @JsonProperty("liked") Boolean byUser,
        @JsonProperty("score") Integer count
    ) {
        // Both values are unboxed here, so the JSON must contain both liked and score; a null in
        // either one throws NullPointerException.
        this.byUser = byUser;
        this.count = count;
    }

    public final void setId(String id) {
        this.id = id;
    }

    /**
     * Global like number
     *
     * @return Global like number
     */
    public final @KeepFullSDK int getCount() { return count; }

    public final @KeepFullSDK boolean isByUser() { return byUser; }
}
