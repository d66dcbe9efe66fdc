package com.rentatix.aurasmasdk;

import android.util.Base64;

import com.rentatix.rentatix4.organiser.AuraLoadCallback;
import com.rentatix.aurasmasdk.annotations.Keep;
import com.rentatix.aurasmasdk.annotations.KeepFullSDK;
import com.rentatix.aurasmasdk.util.BaseModel;
import com.rentatix.aurasmasdk.util.LatLong;
import com.rentatix.aurasmasdk.util.Logger;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.IOException;
import java.util.Date;

/**
 * A trigger stored in the local trigger table. It can be location based.
 * <p/>
 * It is uniquely identified by its ID ({@link #getId()}).
 */
@DatabaseTable(tableName = "triggers")
public final class Trigger extends BaseModel {

    private static final Logger LOG = new Logger("Trigger");

    /**
     * The name of the field that maps to the #id field.
     *
     * @see #id
     */
    public static final String ID_COLUMN_NAME = "id";

    /**
     * The name of the field containing the expiration time of the
     * trigger. Useful for deleting old triggers.
     */
    public static final String EXPIRE_TIME_COLUMN_NAME = "expireTime";

    /**
     * Unique id of the trigger.
     */
    @DatabaseField(columnName = ID_COLUMN_NAME, id = true)
    @Keep
    private String id;
    /**
     * Revision of the trigger in the local cache store.
     */
    @DatabaseField(dataType = DataType.STRING, index = true)
    @Keep
    private String rev;
    /**
     * The date when this trigger was created.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    @Keep
    private Date creationTime;
    /**
     * The date when this trigger was last updated.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    @Keep
    private Date updateTime;
    /**
     * The date when this trigger expires. Set to one hour after creation of this object.
     */
    @DatabaseField(columnName = EXPIRE_TIME_COLUMN_NAME, dataType = DataType.DATE_LONG)
    @Keep
    private Date expireTime;
    /**
     * Geographic location identified by latitude/longitude. Only set when both values are given.
     */
    private LatLong location;
    /**
     * Location blob
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    @Keep
    private byte[] locationBlob;

    /**
     * The geographic range of the trigger. Only set for Geographic triggers.
     */
    @DatabaseField(dataType = DataType.DOUBLE)
    @Keep
    private double geographicRange;
    /**
     * State of the trigger.
     */
    @DatabaseField(dataType = DataType.ENUM_STRING)
    @Keep
    private Status status;
    /**
     * The type of the trigger.
     */
    @DatabaseField(dataType = DataType.ENUM_STRING)
    @Keep
    private TriggerType type;
    /**
     * A human-readable name for this trigger.
     */
    @DatabaseField(dataType = DataType.STRING)
    @Keep
    private String name;
    /**
     * The signature of the model data block.
     */
    @DatabaseField(dataType = DataType.STRING)
    @Keep
    private String dataSignature;
    /**
     * The base 64 decoded model data block for this trigger.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    @Keep
    private byte[] serialization;
    /**
     * Whether this trigger has a heading.
     */
    @DatabaseField(dataType = DataType.BOOLEAN)
    @Keep
    private boolean hasHeading = false;
    /**
     * The heading of the trigger.
     */
    @DatabaseField(dataType = DataType.FLOAT)
    @Keep
    private float heading = 0f;

    /**
     * ORMLite builds rows through this constructor and then fills the columns. location has no
     * column, so it stays null on loaded triggers. Only locationBlob carries it.
     */
    protected Trigger() {
        // used by ormlite
    }

    /**
     * Creates a trigger with a location and heading
     */
    public Trigger(String id, String rev, LatLong location, float heading) {
        this.id = id;
        this.rev = rev;
        this.location = location;
        try {
            // LatLong itself is not a column, so it is stored as a serialized blob. If
            // serialization fails, the blob is null and the trigger is still created.
            this.locationBlob = AuraLoadCallback.serialize(location);
        } catch (IOException e) {
            LOG.error("Serialization to a blob failed.");
            this.locationBlob = null;
        }
        // Here a heading of exactly 0 means "no heading". The JSON constructor instead treats any
        // non-null heading, including 0, as present.
        this.hasHeading = heading != 0;
        this.heading = heading;
        // 3600 * 1000 = 3,600,000 ms, which is one hour from construction and well within int
        // range. Old triggers are removed using this column.
        this.expireTime = new Date(System.currentTimeMillis() + 3600 * 1000);
    }

    /**
     * Creates a trigger
     */
    @JsonCreator
    public Trigger(@JsonProperty("id") String id, @JsonProperty("rev") String rev,
                   @JsonProperty("latitude") Double latitude, @JsonProperty("longitude") Double longitude,
                   @JsonProperty("geoRange") Double geoRange, @JsonProperty("heading") Float heading,
                   @JsonProperty("creationTime") long creationTime, @JsonProperty("updateTime") long updateTime,
                   @JsonProperty("status") String status, @JsonProperty("type") String type) {
        this.id = id;
        this.rev = rev;
        // location is set only when both coordinates are present. Otherwise it stays null and the
        // blob is built from null.
        if (latitude != null && longitude != null) {
            this.location = new LatLong(latitude, longitude);
        }
        try {
            this.locationBlob = AuraLoadCallback.serialize(location);
        } catch (IOException e) {
            LOG.error("Serialization to a blob failed.");
            this.locationBlob = null;
        }
        if (heading != null) {
            this.hasHeading = true;
            this.heading = heading;
        }
        // Both are primitive longs, so with Jackson's default settings a missing value becomes 0,
        // which is the epoch.
        this.creationTime = new Date(creationTime);
        this.updateTime = new Date(updateTime);
        // default expiry of one hour from now
        this.expireTime = new Date(System.currentTimeMillis() + 3600 * 1000);
        this.status = Status.fromString(status);
        this.type = TriggerType.fromString(type);
        // geographicRange is set only for Geographic triggers, defaulting to 100 when geoRange is
        // missing. Every other type keeps 0.
        if (this.type == TriggerType.Geographic) {
            if (geoRange != null) {
                this.geographicRange = geoRange;
            } else {
                this.geographicRange = 100;
            }
        }

    }

    /**
     * Sets the trigger model data if it belongs to this trigger's id and revision.
     *
     * @param triggerModelData Trigger data
     */
    public void setModelData(ModelData triggerModelData) {
        // Model data is taken only when both id and rev match this trigger. Any mismatch is
        // silently ignored, leaving the previous signature and serialization in place.
        if (id != null && rev != null && id.equals(triggerModelData.getId()) && rev.equals(triggerModelData.getRev())) {
            this.dataSignature = triggerModelData.getDataSignature();
            this.serialization = triggerModelData.getData();
        }
    }

    /**
     * @return the trigger id
     */
    @KeepFullSDK
    public String getId() {
        return id;
    }

    /**
     * Creates a Trigger from trigger model data
     */
    public static Trigger fromModelData(ModelData jsonData, TriggerType triggerType) {
        // Built with a null location and heading 0, so hasHeading is false and expiry is one hour
        // ahead. type is assigned afterwards because this constructor leaves it unset.
        // geographicRange stays 0 even for Geographic triggers.
        Trigger trigger = new Trigger(jsonData.getId(), jsonData.getRev(), null, 0f);
        trigger.setModelData(jsonData);
        trigger.type = triggerType;
        return trigger;
    }


    /**
     * Returns a String representation of this object
     *
     * @return A String representation of this object
     */
    @Override
    @KeepFullSDK
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(getClass().toString());
        builder.append(" {\n id: ");
        builder.append(id);
        builder.append("\n rev: ");
        builder.append(rev);
        builder.append("\n creationTime: ");
        builder.append(creationTime);
        builder.append("\n updateTime: ");
        builder.append(updateTime);
        builder.append("\n expireTime: ");
        builder.append(expireTime);
        builder.append("\n location: ");
        builder.append(location);
        builder.append("\n geographicRange: ");
        builder.append(geographicRange);
        builder.append("\n type:");
        builder.append(type);
        builder.append("\n name: ");
        builder.append(name);
        builder.append("\n status: ");
        builder.append(status);
        builder.append("\n dataSignature: ");
        builder.append(dataSignature);
        builder.append("\n serialization: ");
        builder.append(serialization);
        builder.append("\n hasHeading: ");
        builder.append(hasHeading);
        builder.append("\n heading: ");
        builder.append(heading);
        builder.append("\n}");
        return builder.toString();
    }

    /**
     * Wrapper class that provides model data information.
     */
    public static class ModelData extends BaseModel {

        private final String id;
        private final String rev;
        private final String dataSignature;
        private final byte[] data;

        /**
         * Creates an instance of ModelData from json data
         */
        public ModelData(@JsonProperty("id") String id, @JsonProperty("rev") String rev,
                         @JsonProperty("signature") String dataSignature,
                         @JsonProperty("data") String data) {
            this.id = id;
            this.rev = rev;
            this.dataSignature = dataSignature;
            // The JSON carries base64 text, which is decoded once here. A null stays null.
            // Malformed base64 makes Android's Base64.decode throw, so this constructor throws as
            // well.
            this.data = data != null ? Base64.decode(data, Base64.DEFAULT) : null;
        }

        /**
         * @return the trigger id
         */
        public final String getId() {
            return id;
        }

        /**
         * @return trigger's revision
         */
        final String getRev() {
            return rev;
        }

        /**
         * @return data signature
         */
        final String getDataSignature() {
            return dataSignature;
        }

        /**
         * @return base 64 decoded data
         */
        final byte[] getData() {
            return data;
        }
    }
}
