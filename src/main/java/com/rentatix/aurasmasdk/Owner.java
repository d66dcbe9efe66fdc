/*
 * Models an owner record (id, revision, name) that Jackson builds from JSON and ORMLite stores in
 * the owners table. Its expiry starts one hour after construction; setExpireTime can move it to
 * any Date, and resetExpireTime sets it to one hour from the current time.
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
import java.util.concurrent.TimeUnit;

@DatabaseTable(tableName = "owners")
@KeepFullSDK
public class Owner extends BaseModel{
	
    public static final String EXPIRE_TIME_COLUMN_NAME = "expireTime";
    public static final String ID_COLUMN_NAME = "id";
    
    /**
     * Required when using an ORMLite DAO.
     */
    protected Owner() {
    }
    
    /**
     * Expiry is not part of the JSON; it comes from the clock, so an owner parsed at time T ms
     * expires at T + 3,600,000.
     */
    @JsonCreator
    @KeepFullSDK
    public Owner(@JsonProperty("id") String id,
                   @JsonProperty("rev") String rev,
                   @JsonProperty("name") String name) {
        this.id = id;
        this.rev = rev;
        this.name = name;
        this.expireTime = new Date(System.currentTimeMillis() + DEFAULT_CACHE_TTL);
    }

    /**
     * Primary key of the owners table, stored under ID_COLUMN_NAME.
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

    @DatabaseField(dataType = DataType.STRING)
    @Keep
    private String name;
    
    @DatabaseField(columnName = EXPIRE_TIME_COLUMN_NAME, dataType = DataType.DATE_LONG)
    @Keep
    private Date expireTime;

    private static final long DEFAULT_CACHE_TTL = TimeUnit.HOURS.toMillis(1);

    @KeepFullSDK
    public final String getRev() {
        return rev;
    }

    @KeepFullSDK
    public final String getName() {
        return name;
    }

    public final Date getExpireTime() {
        return expireTime;
    }
    
	public void setExpireTime(Date newExpireTime) {
		expireTime = newExpireTime;
	}
	
	/**
	 * Unlike setExpireTime, which accepts any Date, this always sets the current time plus one
	 * hour.
	 */
	public final void resetExpireTime() {
        this.expireTime = new Date(System.currentTimeMillis() + DEFAULT_CACHE_TTL);
    }

    @Override
    public String toString() {
        return getClass().toString() + " "
                + "{\n id: " + id
                + "\n rev: " + rev
                + "\n expireTime: " + expireTime
                + "\n name: " + name
                + "\n}";
    }

}
