package com.rentatix.aurasmasdk;

/** Processing state of a trigger or overlay on the server. */
public enum Status {
    Unknown("unknown"),
    Processing("processing"),
    Complete("complete"),
    Failed("failed");

    /**
     * The wire name.
     */
    final String value;

    Status(String value) {
        this.value = value;
    }

    /**
     * Matches the wire name ignoring case; Unknown for a missing or unknown state.
     */
    public static Status fromString(String source) {
        if (source != null) {
            for (Status status : values()) {
                if (status.value.equalsIgnoreCase(source)) {
                    return status;
                }
            }
        }
        return Unknown;
    }
}
