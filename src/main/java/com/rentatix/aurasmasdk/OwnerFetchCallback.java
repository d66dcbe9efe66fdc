package com.rentatix.aurasmasdk;

import android.util.Pair;

import com.rentatix.aurasmasdk.util.CacheControlParser;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * ResultCallback that expects a Pair of an Owner object and headers map which accompanied that Owner object.
 * Wraps an additional client-passed ResultCallback, delegating to it and augmenting it with Owner specific extraction and caching.
 */
final class OwnerFetchCallback implements ResultCallback {

    final QueryService service;
    final ResultCallback callback;
    final Owner cachedOwner;

    /**
     * cachedOwner is the database copy QueryService found, possibly expired, or null if none was
     * found.
     */
    OwnerFetchCallback(QueryService service, ResultCallback callback, Owner cachedOwner) {
        this.service = service;
        this.callback = callback;
        this.cachedOwner = cachedOwner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(Object owner, Throwable throwable) {
        // Expects a Pair of the parsed Owner and the response headers; on error the result is
        // never read.
        handleResult((Pair<Owner, Map<String, List<String>>>) owner, throwable);
    }
    
    
    private void handleResult(Pair<Owner, Map<String, List<String>>> result, Throwable throwable) {
        if(throwable != null){
            // Errors go straight to the client callback with no cache changes.
            callback.onResult(null,  throwable);
        } else {
            // Extract the Owner and headers from the result
            Owner owner = result.first;
            Map<String, List<String>> headers = result.second;
            
            // Extract the expire date (if it exists) from the headers:
            Date expireDate = null;
            // With no Cache-Control header, expireDate stays null and the Owner is still stored.
            if (headers.containsKey("Cache-Control")) {
                List<String> cacheControl = headers.get("Cache-Control");
                // Verify that data is "publicly" cachable:
                if (!CacheControlParser.isCacheable(cacheControl)) {
                    if (owner == null) {
                        // Not modified, but no longer cachable: drop the
                        // cached copy and return it
                        try {
                            // The cached copy is removed from the database but still returned,
                            // since it is the current data.
                            service.context.getDatabase().delete(Owner.class, cachedOwner);
                        } catch (SQLException sqlEx) {
                            QueryService.log.error("An error occurred while trying "
                                            + "to delete the owner from the database.", sqlEx);
                        }
                        callback.onResult(cachedOwner, throwable);
                        return;
                    }
                    // Data is for this client only, so we need to just return
                    // it and not store it in the database:
                    callback.onResult(owner, throwable);
                    return;
                }
                // Data is cachable, let's extract the expire date from the
                // header:
                expireDate = CacheControlParser.getExpireDate(cacheControl);
            }

            // We have a valid response that is supposed to be cached so we
            // store it in the database and return it:
            if (owner != null) {
                if (expireDate != null) {
                    // Without a parsed date, the Owner keeps whatever expire time it already
                    // carries.
                    owner.setExpireTime(expireDate);
                }

                try {
                    // An insert failure is only logged; the caller still gets the Owner.
                    service.context.getDatabase().insert(Owner.class, owner);
                } catch (SQLException sqlEx) {
                    QueryService.log.error("An error occurred while trying "
                                    + "to insert the owner into the database.", sqlEx);
                }
                
                callback.onResult(owner, throwable);
                return;
            } else {
                // The server responded with a "Not Modified", so we store the
                // new
                // database data and return the Owner that was existing in the
                // database:
                if (expireDate != null) {
                    cachedOwner.setExpireTime(expireDate);
                } else {
                    // No date came from the headers, so the expiry comes from resetExpireTime()
                    // instead.
                    cachedOwner.resetExpireTime();
                }

                try {
                    // A failed update is logged and the in-memory copy is still returned.
                    service.context.getDatabase()
                            .update(Owner.class, cachedOwner);
                } catch (SQLException sqlEx) {
                    QueryService.log.error("An error occurred while trying "
                                    + "to refresh the owner from the database.", sqlEx);
                }

                callback.onResult(cachedOwner, throwable);
                return;
            }
        }
    }

}
