package com.rentatix.aurasmasdk.matching;

import android.util.LruCache;

import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.util.Logger;
import com.rentatix.aurasmasdk.util.db.CacheDatabase;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Maintains a cache of the set of all Matches we have received from server detection. The matching cache only remembers data about whether or not it received matches in the past, the cache does not get the actual data.
 * The cache is backed by an LRU cache so that it won't grow without bound.
 */
public final class MatchingCache extends LruCache<String, Long> {
	private static final long ONE_DAY = 1000L * 60 * 60 * 24; // length of a day in milliseconds
	
	private static final int ONE_MEGABYTE = 1 * (1024 * 1024);
	
	private static final Logger log = new Logger("MatchingCache");
	
	private boolean dirty;
	
	// Determines if the persistent database needs to be updated.
	
	
	
	public MatchingCache() {
		// The LRU limit is in estimated bytes from sizeOf, not entries: 1,048,576 in total.
		super(ONE_MEGABYTE);
		dirty = false;
	}
	
	/**
	 * Rough cost per entry: 64 bytes plus two per UTF-16 char. A 36-char id costs 136, so about
	 * 7,700 such entries fit.
	 */
	private static int estimateSize(String uuid) {
		return 64 + uuid.length() * 2;
	}
	
	@Override
	protected final int sizeOf(String key, Long value) {
		return estimateSize(key);
	}
	
	/**
	 * Overwrites any earlier expiry, so a repeat match pushes expiry out another 24 hours from
	 * now.
	 */
	public final void addMatch(String uuid) {
		long expires = System.currentTimeMillis() + ONE_DAY;
		put(uuid, expires);
		this.dirty = true;
	}
	
	private Long removeEntry(String uuid) {
		this.dirty = true;
		return remove(uuid);
	}

	/**
	 * Rewrites the whole table from a snapshot. Nothing is written if nothing changed. If
	 * clearTable or an insert throws, dirty stays true and the next call writes again.
	 */
	public final void persist(CacheDatabase db) throws SQLException {
		if (this.dirty) {
			Map<String, Long> snapshot = snapshot();
			
			db.clearTable(MatchingDBObject.class);
			
			for (Map.Entry<String, Long> entry : snapshot.entrySet()) {
				MatchingDBObject obj = new MatchingDBObject(entry.getKey(), entry.getValue());
				db.insert(MatchingDBObject.class, obj);
			}
			this.dirty = false;
		}
	}

	/**
	 * Loads stored expiries as they are, including past ones, and does not set dirty.
	 */
	public final void restore(CacheDatabase db) throws RentatixException {
		try {
			List<MatchingDBObject> entries = db.queryForAll(MatchingDBObject.class);
			for (MatchingDBObject e : entries) {
				put(e.getUuid(), e.getExpiryTime());
			}
		} catch (SQLException sql) {
			log.error("SQL error calling queryForAll: ", sql);
			throw new RentatixException("SQL error calling queryForAll: ", sql, RentatixErrorType.DB_SQL_ERROR);
		}
	}
	
	/**
	 * Changes the caller's list: ids still valid are removed from it. Expired ids are evicted and
	 * stay in the list, as do uncached ids. An expiry equal to time still counts as valid.
	 */
	public final void evictExpired(List<String> uuids, long time) {
		Iterator<String> iterator = uuids.iterator();
		while (iterator.hasNext()) {
			String uuid = iterator.next();
			Long expiry = get(uuid);
			if (expiry != null) {
				if (time > expiry) {
					removeEntry(uuid);
				} else {
					iterator.remove();
				}
			}
		}
	}
}
