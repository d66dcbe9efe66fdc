/*
 * Models a channel that Jackson parses from JSON through the annotated constructor and ORMLite
 * stores as a row of the "channels" table, with id as the primary key. Parsing turns millisecond
 * times into Dates, maps the privacy text to an enum constant and sets an expiry one hour ahead.
 * refreshExpireTime and setExpireTime move that expiry later. ORMLite builds loaded rows through
 * the protected no-argument constructor and sets the annotated fields on them.
 */
package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.annotations.Keep;
import com.rentatix.aurasmasdk.annotations.KeepFullSDK;
import com.rentatix.aurasmasdk.util.BaseModel;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "channels")
public final class Channel extends BaseModel {
    /**
     * These public column names are the same strings the annotations below use for the primary key
     * and expiry columns.
     */
    public static final String ID_COLUMN_NAME = "id";
    public static final String EXPIRE_TIME_COLUMN_NAME = "expireTime";

    @DatabaseField(columnName = ID_COLUMN_NAME, id = true)
    @Keep
    private String id;
    @DatabaseField(dataType = DataType.STRING, index = true)
    @Keep
    private String rev;
    /**
     * DATE_LONG stores the Date as epoch milliseconds, and creationTime and updateTime are stored
     * the same way.
     */
    @DatabaseField(columnName = EXPIRE_TIME_COLUMN_NAME, dataType = DataType.DATE_LONG)
    @Keep
    private Date expireTime;
    @DatabaseField(dataType = DataType.STRING)
    @Keep
    private String name;
    @DatabaseField(dataType = DataType.DATE_LONG)
    @Keep
    private Date creationTime;
    @DatabaseField(dataType = DataType.DATE_LONG)
    @Keep
    private Date updateTime;
    @DatabaseField(dataType = DataType.STRING)
    @Keep
    private String description;
    @DatabaseField(dataType = DataType.STRING)
    @Keep
    private String ownerId;
    /**
     * ENUM_INTEGER stores the constant's ordinal, so reordering or inserting ChannelPrivacy
     * constants changes what existing rows read back as.
     */
    @DatabaseField(dataType = DataType.ENUM_INTEGER)
    @Keep
    private ChannelPrivacy privacy;
    @DatabaseField(dataType = DataType.BOOLEAN)
    @Keep
    private boolean isDefault;

    /**
     * ORMLite needs a no-argument constructor; every field keeps its Java default until the row
     * values are set.
     */
    protected Channel() {}

    /**
     * Channel object
     *
     * @param id Channel id
     * @param rev Channel rev id
     * @param name Channel name
     * @param creationTime Creation time in milliseconds
     * @param updateTime Update time in milliseconds
     * @param description Channel description
     * @param ownerId Channel owner id
     * @param privacy Channel visibility setting, Unknown if missing
     * @param isDefault Whether it is the default channel
     */
    @JsonCreator
    public Channel(
            @JsonProperty("id") String id,
            @JsonProperty("rev") String rev,
            @JsonProperty("name") String name,
            @JsonProperty("creationTime") long creationTime,
            @JsonProperty("updateTime") long updateTime,
            @JsonProperty("description") String description,
            @JsonProperty("ownerId") String ownerId,
            @JsonProperty("privacy") String privacy,
            @JsonProperty("isDefault") Boolean isDefault
    ) {
        this.id = id;
        this.rev = rev;
        this.name = name;
        this.description = description;
        this.ownerId = ownerId;

        // Because the parameters are primitive longs, a missing JSON time arrives as 0 and becomes
        // the epoch, not null.
        this.creationTime = new Date(creationTime);
        this.updateTime = new Date(updateTime);
        // Expiry is counted from the moment of parsing, one hour (3,600,000 ms) later, not from
        // any time in the JSON; refreshExpireTime uses the same offset.
        this.expireTime = new Date(System.currentTimeMillis() + 3600000L);

        // Null or empty privacy maps to Unknown without calling valueOf.
        if (privacy == null || privacy.length() == 0) {
            this.privacy = ChannelPrivacy.Unknown;
        } else {
            // The first character is upper-cased and the rest lower-cased, so "PUBLIC" and
            // "pUBLIC" both become "Public". valueOf throws IllegalArgumentException when no
            // constant has that exact name, which fails the whole construction.
            String canonicalPrivacy = privacy.substring(0, 1).toUpperCase() +
                    privacy.substring(1).toLowerCase();
            this.privacy = ChannelPrivacy.valueOf(canonicalPrivacy);
        }

        // A null or absent isDefault counts as false.
        this.isDefault = Boolean.TRUE.equals(isDefault);
    }

    /**
     * Channel revision id string.
     *
     * @return Channel revision id string
     */
    @KeepFullSDK
    public final String getRev() { return rev; }

    public final Date getExpireTime() {
        return expireTime;
    }

    /**
     * This only changes the field in memory; the stored expireTime column changes only when the
     * object is written to the table again.
     */
    public final void refreshExpireTime() {
        this.expireTime = new Date(System.currentTimeMillis() + 3600000L);
    }

    /**
     * Channel name string
     *
     * @return Channel name string
     */
    @KeepFullSDK
    public final String getName() { return name; }

    @KeepFullSDK
    public final String getDescription() { return description; }

    /**
     * @return Channel owner's user id string
     */
    @KeepFullSDK
    public final String getOwnerId() { return ownerId; }

    public final void setExpireTime(final Date expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public final String toString() {
        // Every field is printed on its own line, including expireTime and privacy, which the
        // getters do not all expose.
        return this.getClass().toString() +
                " {\n id: " + id +
                "\n rev: " + rev +
                "\n creationTime: " + creationTime +
                "\n updateTime: " + updateTime +
                "\n expireTime: " + expireTime +
                "\n name: " + name +
                "\n description: " + description +
                "\n ownerId:" + ownerId +
                "\n privacy: " + privacy +
                "\n isDefault: " + isDefault +
                "\n}";
    }

}
