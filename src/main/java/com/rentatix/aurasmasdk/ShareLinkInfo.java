/*
 * Holds the JSON reply for a share link (id, ok flag, revision and URL); only the URL is exposed.
 */
package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.util.BaseModel;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public final class ShareLinkInfo extends BaseModel{
    
    /**
     * The JSON key "rev" is stored as revision; ok is a Boolean, so it is null when the key is
     * absent.
     */
    @JsonCreator
    public ShareLinkInfo(@JsonProperty("id") String id,
            @JsonProperty("ok") Boolean ok,
            @JsonProperty("rev") String rev,
            @JsonProperty("url") String url) {
    
        this.id = id;
        this.ok = ok;
        this.revision = rev;
        this.url = url;
    }
    
    public final String getUrl() {
        return url;
    }
    
    private String id;
    
    private Boolean ok;
    
    private String revision;
    
    private String url;
}
