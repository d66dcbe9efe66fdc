/*
 * Groups the Jackson models used for search responses: a search result that wraps a full document,
 * and an accessory record that is adapted into an Overlay with an optional thumbnail. It also
 * keeps a map from each RentatixContext to its own SearchService.
 */
package com.rentatix.aurasmasdk;

import android.util.Base64;

import com.rentatix.aurasmasdk.annotations.KeepFullSDK;
import com.rentatix.aurasmasdk.util.BaseModel;
import com.rentatix.aurasmasdk.util.CachedEntity;
import com.rentatix.aurasmasdk.util.ContentHasher;
import com.rentatix.aurasmasdk.util.Logger;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

@KeepFullSDK
public final class SearchService {

    private static final Logger log = new Logger(SearchService.class.getSimpleName());

    /**
     * One search hit: its id, revision and type, with the full record in doc.
     */
    static class GlobalSearchResult extends BaseModel {
        @JsonProperty("id")
        public String id;
        
        @JsonProperty("rev")
        public String rev;
        
        @JsonProperty("type")
        public String type;
        
        @JsonProperty("doc")
        public GlobalSearchDoc doc;
    }
    
    /**
     * Fields typed Boolean, Integer or Double stay null when the JSON omits them, while the
     * primitive long and boolean fields fall back to 0 and false, so readers must check the boxed
     * ones for null.
     */
    static class GlobalSearchDoc extends BaseModel {
        @JsonProperty("id")
        public String id;
        
        @JsonProperty("rev")
        public String rev;
        
        @JsonProperty("trackGroup")
        public String trackGroup;
        
        @JsonProperty("creationTime")
        public long creationTime;

        @JsonProperty("updateTime")
        public long updateTime;
        
        @JsonProperty("isDefault")
        public Boolean isDefaultBoolean;
        
        @JsonProperty("trackWeight")
        public Integer trackWeight;
        
        @JsonProperty("priority")
        public Integer priority;
        
        @JsonProperty("name")
        public String name;
        
        @JsonProperty("description")
        public String description;
        
        @JsonProperty("ownerId")
        public String ownerId;
        
        @JsonProperty("channelId")
        public String channelId;
        
        @JsonProperty("privacy")
        public String privacy;
        
        @JsonProperty("latitude")
        public Double latitude;
        
        @JsonProperty("longitude")
        public Double longitude;

        /**
         * The JSON key "viewport" is mapped to viewportId.
         */
        @JsonProperty("viewport")
        public String viewportId;

        @JsonProperty("triggerId")
        public String triggerId;

        @JsonProperty("ratingPrompt")
        public boolean ratingPrompt;

        @JsonProperty("links")
        public Link[] links;

        @JsonProperty("imageData")
        public String imageData;
    }

    /**
     * Adapts an accessory JSON record, whose keys differ from Overlay's (_id, _rev, augType,
     * augDataUrl), into an Overlay plus an optional CachedEntity thumbnail.
     */
    static class AccessoryOverlay extends BaseModel {
        final Overlay overlay;
        final CachedEntity idThumbnail;

        @JsonCreator
        public AccessoryOverlay(@JsonProperty("_id") String id,
                @JsonProperty("_rev") String rev,
                @JsonProperty("name") String name,
                @JsonProperty("augType") String type,
                @JsonProperty("augDataUrl") String url,
                @JsonProperty("streamUrl") String streamUrl,
                @JsonProperty("width") int width,
                @JsonProperty("height") int height,
                @JsonProperty("rotation") int rotation,
                @JsonProperty("fixToPlane") boolean fixToPlane,
                @JsonProperty("ignoreGravity") boolean ignoreGravity,
                @JsonProperty("previewAnchors") Anchors previewAnchors,
                @JsonProperty("imageData") String imageData) {
            // Fixed values fill what the accessory JSON lacks: no assets, no looping, status
            // Complete, creation and update times of 0 (the epoch), and noPreload false, so
            // preload is true. augType goes through OverlayType.fromString, so an unrecognised
            // type becomes Unknown.
            overlay = new Overlay(
                    id,
                    rev,
                    name,
                    type,
                    url,
                    streamUrl,
                    null,
                    false,
                    width,
                    height,
                    Status.Complete.value,
                    0,
                    0,
                    rotation,
                    fixToPlane,
                    ignoreGravity,
                    false);
            // Preview anchors are not a constructor argument of Overlay, so they are attached
            // afterwards through the package-private setter.
            overlay.setPreviewAnchors(previewAnchors);
            // imageData is Base64 text; it is decoded, and the thumbnail is keyed by the overlay
            // id and a hash of the decoded bytes. Without imageData, idThumbnail is null.
            byte[] thumbData = imageData == null ? null : Base64.decode(imageData, Base64.DEFAULT);
            idThumbnail = thumbData == null 
                    ? null 
                    : new CachedEntity(id, ContentHasher.hash(thumbData), thumbData);
        }
    }
    
    /**
     * Holds one SearchService for each RentatixContext.
     */
    private static Map<RentatixContext, SearchService> instances
            = new HashMap<RentatixContext, SearchService>();
}
