package com.rentatix.aurasmasdk.matching;

import com.rentatix.aurasmasdk.annotations.Keep;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Data class used in conjunction with {@link com.rentatix.aurasmasdk.util.db.CacheDatabase} to persist a matching cache
 * to disk across application instances.
 */
@DatabaseTable(tableName = "Matching")
@Keep
public class MatchingDBObject {

	/**
	 * Filled in by the database on insert and never read here.
	 */
	@SuppressWarnings("unused")
	@DatabaseField(generatedId = true)
	@Keep
	private int id;

	@DatabaseField(index = true)
	@Keep
	private String uuid;
	
	@DatabaseField
	@Keep
	private long expiryTime;
	
	/**
	 * ORMLite creates rows through this no-argument constructor, then sets the fields.
	 */
	protected MatchingDBObject() {
		// Required for ORMLite
	}
	
	/**
	 * expiryTime is unboxed here, so a null Long throws NullPointerException.
	 */
	MatchingDBObject(String uuid, Long expiryTime){
		this.uuid = uuid;
		this.expiryTime = expiryTime;
	}
	
	final String getUuid() {
		return this.uuid;
	}

	final long getExpiryTime() {
		return this.expiryTime;
	}
}
