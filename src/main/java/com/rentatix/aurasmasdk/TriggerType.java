package com.rentatix.aurasmasdk;

/** How a trigger is detected. */
public enum TriggerType {
    Visual,
    Geographic,
    Audio;

    /**
     * Matches the constant name ignoring case; null for a missing or unknown type.
     */
    public static TriggerType fromString(String source) {
        if (source != null) {
            for (TriggerType type : values()) {
                if (type.name().equalsIgnoreCase(source)) {
                    return type;
                }
            }
        }
        return null;
    }
}
