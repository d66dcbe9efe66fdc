package com.rentatix.aurasmasdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rentatix.aurasmasdk.annotations.Keep;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/** A cached thumbnail: the image bytes, their ETag and when they expire. */
@DatabaseTable(tableName = "cachedEntities")
public final class CachedEntity {
    @DatabaseField(columnName = "id", id = true)
    @Keep
    private String id;

    @DatabaseField(dataType = DataType.STRING)
    @Keep
    private String etag;

    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    @Keep
    private byte[] data;

    /**
     * Null when the server gave no max-age.
     */
    @DatabaseField(columnName = "expireTime", dataType = DataType.DATE_LONG)
    @Keep
    private Date expireTime;

    /**
     * Used by ORMLite.
     */
    CachedEntity() {
    }

    public CachedEntity(String id, String etag, byte[] data) {
        this.id = id;
        this.etag = etag;
        this.data = data;
    }

    /**
     * Decodes the stored bytes; null when there are none or they are not an image.
     */
    public final Bitmap getBitmap() {
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public final String getEtag() {
        return etag;
    }

    public final Date getExpireTime() {
        return expireTime;
    }

    public final void setExpiration(Date expireTime) {
        this.expireTime = expireTime;
    }

    public final void clearExpiration() {
        this.expireTime = null;
    }
}
