package com.rentatix.aurasmasdk;

/** The gesture that fires an action. */
public enum ActionTrigger {
    Unknown("unknown"),
    Tap("tap"),
    DoubleTap("doubleTap");

    private final String name;

    ActionTrigger(String name) {
        this.name = name;
    }

    /**
     * Matches the wire name ignoring case; Unknown for a missing or unknown trigger.
     */
    public static ActionTrigger getActionTrigger(String source) {
        if (source != null) {
            for (ActionTrigger trigger : values()) {
                if (trigger.name.equalsIgnoreCase(source)) {
                    return trigger;
                }
            }
        }
        return Unknown;
    }
}
