/*
 * Models one overlay that can be built from JSON by Jackson or from a native type code, stored as
 * a row of the overlays table through ORMLite, and passed between Android components as a
 * Parcelable. The asset list has two forms: an in-memory list, and a serialized byte blob that is
 * the only persisted form. setAssets keeps the two in step, and getAssets rebuilds the list from
 * the blob on demand. The JSON and type-code constructors set the cache expiry one hour after
 * construction. writeToParcel and the Parcel constructor share one fixed field order and one table
 * of presence flags, so they must change together.
 */
package com.rentatix.aurasmasdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentatix.rentatix4.organiser.AuraLoadCallback;
import com.rentatix.aurasmasdk.annotations.Keep;
import com.rentatix.aurasmasdk.annotations.KeepFullSDK;
import com.rentatix.aurasmasdk.util.BaseModel;
import com.rentatix.aurasmasdk.util.Logger;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Persisted in the overlays table; the protected no-argument constructor lets ORMLite create an
 * instance before it fills the fields.
 */
@DatabaseTable(tableName = "overlays")
public final class Overlay extends BaseModel implements Parcelable {
    public static final String EXPIRE_TIME_COLUMN_NAME = "expireTime";
    public static final String ID_COLUMN_NAME = "id";
    
    private static final Logger LOG = new Logger(Overlay.class.getSimpleName());

    /**
     * Required when using an ORMLite DAO.
     */
    protected Overlay() {
    }
    
    /**
     * Jackson entry point. The type and status strings become enums, the two epoch-millisecond
     * longs become Dates, and noPreload is inverted into preload. A creationTime of 0 becomes the
     * epoch. Expiry is not read from JSON.
     */
    @JsonCreator
    public Overlay(@JsonProperty("id") String id,
                   @JsonProperty("rev") String rev,
                   @JsonProperty("name") String name,
                   @JsonProperty("type") String type,
                   @JsonProperty("url") String url,
                   @JsonProperty("streamUrl") String streamUrl,
                   @JsonProperty("assets") List<String> assets,
                   @JsonProperty("loop") boolean loop,
                   @JsonProperty("width") int width,
                   @JsonProperty("height") int height,
                   @JsonProperty("status") String status,
                   @JsonProperty("creationTime") long creationTime,
                   @JsonProperty("updateTime") long updateTime,
                   @JsonProperty("rotation") int rotation,
                   @JsonProperty("fixToPlane") boolean fixToPlane,
                   @JsonProperty("ignoreGravity") boolean ignoreGravity,
                   @JsonProperty("noPreload") boolean noPreload) {
    	super();
        this.id = id;
        this.rev = rev;
        this.name = name;
        // Matched case-insensitively against each OverlayType name; for example "MODELAGF" gives
        // Model, and null or an unmatched string gives Unknown.
        this.type = OverlayType.fromString(type);
        this.url = url;
        this.streamUrl = streamUrl;
        // Goes through setAssets so the persisted blob is built together with the list.
        setAssets(assets);
        this.loop = loop;
        this.creationTime = new Date(creationTime);
        this.updateTime = new Date(updateTime);
        // Expiry is relative to now: an overlay built at time T ms expires at T + 3,600,000.
        this.expireTime = new Date(System.currentTimeMillis() + DEFAULT_CACHE_TTL);
        this.width = width;
        this.height = height;
        this.status = Status.fromString(status);
        
        this.rotation = rotation;
        this.fixToPlane = fixToPlane;
        this.ignoreGravity = ignoreGravity;
        this.preload = !noPreload;
    }

    /**
     * Builds a minimal overlay from a native type code; getFromCVal maps 8 to Model and any
     * unmatched code to Unknown. Name, status, creation and update times, dimensions, rotation,
     * the plane and gravity flags, and assets stay null, zero or false.
     */
    public Overlay(String id, String rev, int type, String url, String streamUrl, boolean loop, boolean noPreload) {
    	super();
        this.id = id;
        this.rev = rev;
        this.type = OverlayType.getFromCVal(type);
        this.url = url;
        this.streamUrl = streamUrl;
        this.loop = loop;
        this.preload = !noPreload;
        this.expireTime = new Date(System.currentTimeMillis() + DEFAULT_CACHE_TTL);
    }

    @DatabaseField(dataType = DataType.INTEGER)
    @Keep
    private int height;

    @DatabaseField(dataType = DataType.INTEGER)
    @Keep
    private int width;
    
    @DatabaseField(dataType = DataType.INTEGER)
    @Keep
    private int rotation;
    
    @DatabaseField(dataType = DataType.BOOLEAN)
    @Keep
    private boolean fixToPlane;
    
    @DatabaseField(dataType = DataType.BOOLEAN)
    @Keep
    private boolean ignoreGravity;

    @DatabaseField(dataType = DataType.BOOLEAN)
    @Keep
    private boolean loop;
    
    @DatabaseField(dataType = DataType.BOOLEAN)
    @Keep
    private boolean preload;

    // Serialized form of the assets list, stored in the database
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    @Keep
    private byte[] assetsBlob;
    private List<String> assets;

    /**
     * Primary key of the overlays table, stored under the column named by ID_COLUMN_NAME.
     */
    @DatabaseField(columnName = ID_COLUMN_NAME, id = true)
    @Keep
    private String id;
    
    /**
     * Stored with a database index.
     */
    @DatabaseField(dataType = DataType.STRING, index = true)
    @Keep
    private String rev;

    @DatabaseField(dataType = DataType.DATE_LONG)
    @Keep
    private Date creationTime;

    @DatabaseField(dataType = DataType.DATE_LONG)
    @Keep
    private Date updateTime;

    @DatabaseField(columnName = EXPIRE_TIME_COLUMN_NAME, dataType = DataType.DATE_LONG)
    @Keep
    private Date expireTime;
    
    /**
     * ENUM_STRING stores the constant's name, so renaming a Status or OverlayType constant stops
     * existing rows from reading back.
     */
    @DatabaseField(dataType = DataType.ENUM_STRING)
    @Keep
    private Status status;
    
    @DatabaseField(dataType = DataType.ENUM_STRING)
    @Keep
    private OverlayType type;
    
    @DatabaseField(dataType = DataType.STRING)
    @Keep
    private String name;
    
    @DatabaseField(dataType = DataType.STRING)
    @Keep
    private String url;
    
    @DatabaseField(dataType = DataType.STRING)
    @Keep
    private String streamUrl;

    /**
     * Not a database field, so it does not survive storing and reloading; it travels only in the
     * Parcel form and is set through setPreviewAnchors.
     */
    @Keep
    private Anchors previewAnchors;

    
    @KeepFullSDK
    public final String getId() {
        return id;
    }

    /**
     * Returns the cached list if there is one, otherwise deserializes the blob and caches the
     * result. On failure it logs the error and returns null; because the blob is kept, the next
     * call tries again.
     */
    private List<String> getAssets() {
        if (assets != null) {
            return assets;
        } else if (assetsBlob != null) {
            try {
                assets  = (List<String>) AuraLoadCallback.deserialize(assetsBlob);
            } catch (IOException e) {
                LOG.log("Assets deserialization failed.", e);
                assets = null;
            } catch (ClassNotFoundException e) {
                LOG.log("Assets deserialization failed.", e);
                assets = null;
            }
            return assets;
        } else {
            return null;
        }
    }

    /**
     * Keeps list and blob in step; if serialization throws, only a message is logged and
     * assetsBlob keeps whatever it held before.
     */
    private void setAssets(List<String> assets) {
        this.assets = assets;
        try {
            assetsBlob = AuraLoadCallback.serialize(assets);
        } catch (IOException e) {
            LOG.log("Serialization to a blob failed.");
        }
    }

    final void setPreviewAnchors(Anchors anchors) {
        previewAnchors = anchors;
    }

    /**
     * One hour, 3,600,000 ms. Because it is static it is initialized when the class loads, so the
     * constructors declared above it can use it.
     */
    private static final long DEFAULT_CACHE_TTL = TimeUnit.HOURS.toMillis(1);

    @Override
    @KeepFullSDK
    public final String toString() {
        // Prints the assets field directly rather than through getAssets, so an overlay loaded
        // from the database shows null assets until they have been deserialized; previewAnchors is
        // not printed.
        return getClass().toString() + " "
                + "{\n id: " + id
                + "\n rev: " + rev
                + "\n creationTime: " + creationTime
                + "\n updateTime: " + updateTime
                + "\n expireTime: " + expireTime
                + "\n status: " + status
                + "\n type:" + type
                + "\n name: " + name
                + "\n fixToPlane: " + fixToPlane
                + "\n ignoreGravity: " + ignoreGravity
                + "\n loop: " + loop
                + "\n preload: " + preload
                + "\n url: " + url
                + "\n streamUrl: " + streamUrl
                + "\n assets: " + assets
                + "\n height: " + height
                + "\n width: " + width
                + "\n rotation: " +rotation
                + "\n}";
    }

    /**
     * The Parcelable contract requires this public static field so Android can rebuild Overlay
     * instances from a Parcel.
     */
    public static final Creator<Overlay> CREATOR = new OverlayCreator();

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Writes height, width and rotation, then a four-entry flag array, then a twelve-entry
     * presence array, then each non-null value in presence order. The Parcel constructor reads in
     * exactly this order, so adding or moving a field means changing both sides and both array
     * sizes.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(height);
        dest.writeInt(width);
        dest.writeInt(rotation);
        dest.writeBooleanArray(new boolean[]{fixToPlane, ignoreGravity, loop, preload});
    	// Uses getAssets so an overlay loaded from the database, whose list exists only as a blob,
    	// still sends its assets.
    	List<String> assetsList = getAssets();
        // Index i here is present[i] in the reader; for example, entry 10 guards the asset list
        // and entry 11 guards the preview anchors.
        dest.writeBooleanArray(new boolean[]{
                id != null,
                rev != null,
                creationTime != null,
                updateTime != null,
                expireTime != null,
                status != null,
                type != null,
                name != null,
                url != null,
                streamUrl != null,
                assetsList != null,
                previewAnchors != null, 
        });
        
        if (id != null) {
            dest.writeString(id);
        }
        if (rev != null) {
            dest.writeString(rev);
        }
        
        // Dates, Status, OverlayType and Anchors are written with Java serialization, so each of
        // these types must stay Serializable.
        if (creationTime != null) {
            dest.writeSerializable(creationTime);
        }
        if (updateTime != null) {
            dest.writeSerializable(updateTime);
        }
        if (expireTime != null) {
            dest.writeSerializable(expireTime);
        }
        
        if (status != null) {
            dest.writeSerializable(status);
        }
        if (type != null) {
            dest.writeSerializable(type);
        }
        if (name != null) {
            dest.writeString(name);
        }
        if (url != null) {
            dest.writeString(url);
        }
        if (streamUrl != null) {
            dest.writeString(streamUrl);
        }
        if (assetsList != null) {
            dest.writeStringList(assetsList);
        }

        if (previewAnchors != null) {
            dest.writeSerializable(previewAnchors);
        }
    }

    /**
     * Mirror of writeToParcel: it reads the same ints and flag arrays, then each value whose
     * presence flag is set; the absent ones stay null.
     */
    public Overlay(Parcel source) {
        height = source.readInt();
        width = source.readInt();
        rotation = source.readInt();
        {
            boolean[] p = new boolean[4];
            source.readBooleanArray(p);
            fixToPlane = p[0];
            ignoreGravity = p[1];
            loop = p[2];
            preload = p[3];
        }
        // The length must match the twelve flags that writeToParcel writes.
        boolean[] present = new boolean[12];
        source.readBooleanArray(present);
        if (present[0]) {
            id = source.readString();
        }
        if (present[1]) {
            rev = source.readString();
        }
        if (present[2]) {
            creationTime = (Date) source.readSerializable();
        }
        if (present[3]) {
            updateTime = (Date) source.readSerializable();
        }
        if (present[4]) {
            expireTime = (Date) source.readSerializable();
        }
        if (present[5]) {
            status = (Status) source.readSerializable();
        }
        if (present[6]) {
            type = (OverlayType) source.readSerializable();
        }
        if (present[7]) {
            name = source.readString();
        }
        if (present[8]) {
            url = source.readString();
        }
        if (present[9]) {
            streamUrl = source.readString();
        }
        if (present[10]) {
            List<String> assetList = new ArrayList<String>();
            source.readStringList(assetList);
            // setAssets also rebuilds assetsBlob, so an overlay received through a Parcel can be
            // stored with its assets.
            setAssets(assetList);
        }
        if (present[11]) {
            previewAnchors = (Anchors) source.readSerializable();
        }
    }
}
