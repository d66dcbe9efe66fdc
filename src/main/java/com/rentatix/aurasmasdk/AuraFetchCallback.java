package com.rentatix.aurasmasdk;

import android.util.Pair;

import com.rentatix.aurasmasdk.util.CacheControlParser;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * ResultCallback that expects a Pair of an Aura object and headers map which accompanied that Aura object.
 * Wraps an additional client-passed ResultCallback, delegating to it and augmenting it with Aura specific extraction and caching.
 */
final class AuraFetchCallback implements ResultCallback {

    final QueryService service;
    final ResultCallback callback;
    final Aura cachedAura;

    /**
     * cachedAura is the database copy QueryService found, possibly expired, or null if none was
     * found.
     */
    AuraFetchCallback(QueryService service, ResultCallback callback, Aura cachedAura) {
        this.service = service;
        this.callback = callback;
        this.cachedAura = cachedAura;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(Object aura, Throwable throwable) {
        // Expects a Pair of the parsed Aura and the response headers; on error the result is never
        // read.
        handleResult((Pair<Aura, Map<String, List<String>>>) aura, throwable);
    }
    
    
    private void handleResult(Pair<Aura, Map<String, List<String>>> result, Throwable throwable) {
        if(throwable != null){
            // Errors go straight to the client callback with no cache changes.
            callback.onResult(null,  throwable);
        } else {
            // Extract the Aura and headers from the result
            Aura aura = result.first;
            Map<String, List<String>> headers = result.second;
            
            // Extract the expire date (if it exists) from the headers:
            Date expireDate = null;
            // With no Cache-Control header, expireDate stays null and the Aura is still stored.
            if (headers.containsKey("Cache-Control")) {
                List<String> cacheControl = headers.get("Cache-Control");
                // Verify that data is "publicly" cachable:
                if (!CacheControlParser.isCacheable(cacheControl)) {
                    if (aura == null) {
                        // Not modified, but no longer cachable: drop the
                        // cached copy and return it
                        try {
                            // The cached copy is removed from the database but still returned,
                            // since it is the current data.
                            service.context.getDatabase().delete(Aura.class, cachedAura);
                        } catch (SQLException sqlEx) {
                            QueryService.log.error("An error occurred while trying "
                                            + "to delete the Aura from the database.", sqlEx);
                        }
                        callback.onResult(cachedAura, throwable);
                        return;
                    }
                    // Data is for this client only, so we need to just return
                    // it and not store it in the database:
                    callback.onResult(aura, throwable);
                    return;
                }
                // Data is cachable, let's extract the expire date from the
                // header:
                expireDate = CacheControlParser.getExpireDate(cacheControl);
            }

            // We have a valid response that is supposed to be cached so we
            // store it in the database and return it:
            if (aura != null) {
                if (expireDate != null) {
                    // Without a parsed date, the Aura keeps whatever expire time it already
                    // carries.
                    aura.setExpireTime(expireDate);
                }

                try {
                    // An insert failure is only logged; the caller still gets the Aura.
                    service.context.getDatabase().insert(Aura.class, aura);
                } catch (SQLException sqlEx) {
                    QueryService.log.error("An error occurred while trying "
                                    + "to insert the Aura into the database.", sqlEx);
                }
                
                callback.onResult(aura, throwable);
                return;
            } else {
                // The server responded with a "Not Modified", so we store the
                // new
                // database data and return the Aura that was existing in the
                // database:
                if (expireDate != null) {
                    cachedAura.setExpireTime(expireDate);
                } else {
                    // No date came from the headers, so the expiry comes from renewExpireTime()
                    // instead.
                    cachedAura.renewExpireTime();
                }

                try {
                    // A failed update is logged and the in-memory copy is still returned.
                    service.context.getDatabase()
                            .update(Aura.class, cachedAura);
                } catch (SQLException sqlEx) {
                    QueryService.log.error("An error occurred while trying "
                                    + "to refresh the Aura from the database.", sqlEx);
                }

                callback.onResult(cachedAura, throwable);
                return;
            }
        }
    }

}
