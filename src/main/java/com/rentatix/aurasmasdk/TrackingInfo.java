package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.util.BaseModel;

import java.io.Serializable;

/**
 * Tracking information associated with an Aura or Trigger
 */
final class TrackingInfo extends BaseModel implements Serializable {

    /**
     * Constant used during deserialization
     */
    public static final long serialVersionUID = 9837535000007L;
    /**
     * The group associated with a tracking element
     */
    private String group;
    /**
     * The weight associated with a tracking element
     */
    private int weight;

    /**
     * Creates an instance of the TrackingInfo.
     * @param group the group
     * @param weight the weight, 1 if null
     */
    protected TrackingInfo(String group, Integer weight) {
        this.group = group;
        // A null weight becomes 1, so the primitive field always holds a value. Unboxing a null
        // directly would throw.
        this.weight = weight == null ? 1 : weight;
    }

    /**
     * Returns a String representation of this object
     *
     * @return A String representation of this object
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // getClass().toString() yields "class " plus the fully qualified name, so the output
        // starts "class com.rentatix.aurasmasdk.TrackingInfo {".
        builder.append(getClass().toString());
        builder.append(" {\n group: ");builder.append(group);
        builder.append("\n weight: ");builder.append(weight);
        builder.append("\n}");
        return builder.toString();
    }
}
