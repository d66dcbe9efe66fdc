/*
 * Describes one link that places an overlay, either parsed from JSON through the annotated
 * constructor or built from id, layer and overlay id alone. The class implements Serializable. The
 * JSON noFadeIn flag is stored inverted as fadeIn.
 */
package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.util.BaseModel;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;

public final class Link extends BaseModel implements Serializable
{
    /**
     * Changing this value makes Link objects serialized earlier unreadable.
     */
    public static final long serialVersionUID = 9837535000004L;

    /**
     * Leaves every field at its Java default, with anchors, actions and assetId null.
     */
    protected Link() {}

    private Anchors anchors;
    private Action[] actions;
    private String id;
    private String overlayId;
    private boolean hideOnStart;
    private boolean fadeIn;
    private int layer;
    private String assetId;
    private AttachmentInfo attachmentInfo;

    @JsonCreator
    public Link(
            @JsonProperty("id") String id,
            @JsonProperty("layer") int layer,
            @JsonProperty("overlayId") String overlayId,
            @JsonProperty("assetId") String assetId,
            @JsonProperty("anchorPoints") Anchors anchors,
            @JsonProperty("actions") Action[] actions,
            @JsonProperty("hideOnStart") boolean hideOnStart,
            @JsonProperty("noFadeIn") boolean noFadeIn,
            @JsonProperty("attachTo") AttachmentInfo attachmentInfo
    ) {
        this.id = id;
        this.layer = layer;
        this.overlayId = overlayId;
        this.anchors = anchors;
        this.actions = actions;
        // A missing assetId is stored as an empty string, so this constructor never leaves assetId
        // null.
        this.assetId = (assetId == null ? "" : assetId);
        this.hideOnStart = hideOnStart;
        // The flag is inverted, so an absent noFadeIn (false) means the link fades in.
        this.fadeIn = !noFadeIn;
        this.attachmentInfo = attachmentInfo;
    }

    /**
     * assetId, anchors, actions and attachmentInfo stay null, and hideOnStart and fadeIn stay
     * false, unlike the JSON constructor, where an absent noFadeIn gives fadeIn true.
     */
    public Link(String id, int layer, String overlayId) {
        this.id = id;
        this.layer = layer;
        this.overlayId = overlayId;
    }

    /**
     * Id of Overlay associated with this link
     *
     * @return Overlay id string
     */
    public final String getOverlayId() { return overlayId; }

    /**
     * Get anchors
     *
     * @return Anchors
     */
    final Anchors getAnchors() { return anchors; }

    @Override
    public final String toString() {
        // Arrays.toString prints each action instead of the array's identity hash.
        return this.getClass().toString() +
                " {\n id: " + id +
                "\n overlayId: " + overlayId +
                "\n actions: " + Arrays.toString(actions) +
                "\n anchors: " + anchors +
                "\n assetId: " + assetId +
                "\n attachmentInfo: " + attachmentInfo +
                "\n hideOnStart: " + hideOnStart +
                "\n layer: " + layer +
                "\n fadeIn: " + fadeIn +
                "\n}";
    }
}
