package com.rentatix.aurasmasdk;

/** What an action does when its trigger fires. */
public enum ActionType {
    Unknown("unknown"),
    Url("url"),
    InfoPane("infoPane"),
    Fullscreen("fullscreen"),
    LinkActionList("linkActionList");

    private final String name;

    ActionType(String name) {
        this.name = name;
    }

    /**
     * Matches the wire name ignoring case; Unknown for a missing or unknown type.
     */
    public static ActionType getActionType(String source) {
        if (source != null) {
            for (ActionType type : values()) {
                if (type.name.equalsIgnoreCase(source)) {
                    return type;
                }
            }
        }
        return Unknown;
    }
}
