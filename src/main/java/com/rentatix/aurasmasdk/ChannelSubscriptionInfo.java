/*
 * Holds one channel subscription as parsed from JSON, with the JSON "id" stored as channelId and
 * the optional full channel document under "doc", which Jackson builds through Channel's own
 * creator.
 */
package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.annotations.KeepFullSDK;
import com.rentatix.aurasmasdk.http.UnixTimestampDeserializer;
import com.rentatix.aurasmasdk.util.BaseModel;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Date;

@KeepFullSDK
public final class ChannelSubscriptionInfo extends BaseModel {
    private String channelId;
    private boolean pending;
    private SubscriptionReason reason;
    /**
     * Jackson merges this field annotation with the since creator parameter, so the value is read
     * by UnixTimestampDeserializer instead of the default date handling.
     */
    @JsonDeserialize(using = UnixTimestampDeserializer.class)
    private Date since;
    private Channel channelDoc;

    @JsonCreator
    public ChannelSubscriptionInfo(
            @JsonProperty("id") String channelId,
            @JsonProperty("pending") Boolean pending,
            @JsonProperty("reason") SubscriptionReason reason,
            @JsonProperty("since") Date since,
            @JsonProperty("doc") Channel channelDoc
    ) {
        this.channelId = channelId;
        // A null or missing pending counts as false.
        this.pending = pending == null ? false : pending;
        this.reason = reason;
        this.since = since;
        this.channelDoc = channelDoc;
    }

    @KeepFullSDK
    public final String getChannelId() {
        return channelId;
    }

    public final Channel getChannelDoc() {
        return channelDoc;
    }

}
