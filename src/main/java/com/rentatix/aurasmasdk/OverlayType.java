package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.annotations.JniObject;
import com.rentatix.aurasmasdk.annotations.KeepFullSDK;

/**
 * An enumeration of supported overlay types.
 */
@JniObject
@KeepFullSDK
public enum OverlayType {
	
    /**
     * The native codes do not follow declaration order; for example, Empty is 11. Lookups match on
     * the code, so each code must be unique.
     */
    @KeepFullSDK Unknown(0, "unknown"),
    @KeepFullSDK Empty(11, "empty"),
    /**
     * An Overlay that renders one image
     */
    @KeepFullSDK Image(1, "image"),
    /**
     * An Overlay that renders a video
     */
    @KeepFullSDK Video(2, "video"),
    /**
     * An Overlay that renders an animated image
     */
    @KeepFullSDK Animation(6, "animation"),
    /**
     * An Overlay that renders a model file
     */
    @KeepFullSDK Model(8, "modelagf"),
    /**
     * An Overlay that displays a webpage
     */
    @KeepFullSDK Web(10, "web"),
    /**
     * An Overlay driven by a script
     */
    @KeepFullSDK Script(13, "script");

    private final int cVal;
    final String name;

    OverlayType(int cVal, String name) {
        this.cVal = cVal;
        this.name = name;
    }


    /**
     * Linear scan over the constants. An unmatched code returns Unknown, never null.
     */
    public static OverlayType getFromCVal(int cVal) {
        for (OverlayType overlay : values()) {
            if (overlay.cVal == cVal) {
                return overlay;
            }
        }
        return Unknown;
    }
    
    /**
     * Matches the wire name, not the constant name, ignoring case. For example, "modelagf" gives
     * Model, but "model" gives Unknown. Null also gives Unknown.
     */
    public static OverlayType fromString(String source) {
    	if (source != null) {
	        for (OverlayType overlay : values()) {
	            if (overlay.name.equalsIgnoreCase(source)) {
	                return overlay;
	            }
	        }
    	}
        return Unknown;
    }

    /**
     * Returns the native value of this type.
     */
    public final int getcVal() {
        return cVal;
    }

}
