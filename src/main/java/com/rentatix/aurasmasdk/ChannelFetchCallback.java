package com.rentatix.aurasmasdk;

import android.util.Pair;

import com.rentatix.aurasmasdk.util.CacheControlParser;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * ResultCallback that expects a Pair of an Channel object and headers map which accompanied that Channel object.
 * Wraps an additional client-passed ResultCallback, delegating to it and augmenting it with Channel specific extraction and caching.
 */
final class ChannelFetchCallback implements ResultCallback {

    final QueryService service;
    final ResultCallback callback;
    final Channel cachedChannel;

    /**
     * cachedChannel is the database copy QueryService found, possibly expired, or null if none was
     * found.
     */
    ChannelFetchCallback(QueryService service, ResultCallback callback, Channel cachedChannel) {
        this.service = service;
        this.callback = callback;
        this.cachedChannel = cachedChannel;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(Object channel, Throwable throwable) {
        // Expects a Pair of the parsed Channel and the response headers; on error the result is
        // never read.
        handleResult((Pair<Channel, Map<String, List<String>>>) channel, throwable);
    }
    
    
    private void handleResult(Pair<Channel, Map<String, List<String>>> result, Throwable throwable) {
        if(throwable != null){
            // Errors go straight to the client callback with no cache changes.
            callback.onResult(null,  throwable);
        } else {
            // Extract the Channel and headers from the result
            Channel channel = result.first;
            Map<String, List<String>> headers = result.second;
            
            // Extract the expire date (if it exists) from the headers:
            Date expireDate = null;
            // With no Cache-Control header, expireDate stays null and the Channel is still stored.
            if (headers.containsKey("Cache-Control")) {
                List<String> cacheControl = headers.get("Cache-Control");
                // Verify that data is "publicly" cachable:
                if (!CacheControlParser.isCacheable(cacheControl)) {
                    if (channel == null) {
                        // Not modified, but no longer cachable: drop the
                        // cached copy and return it
                        try {
                            // The cached copy is removed from the database but still returned,
                            // since it is the current data.
                            service.context.getDatabase().delete(Channel.class, cachedChannel);
                        } catch (SQLException sqlEx) {
                            QueryService.log.error("An error occurred while trying "
                                            + "to delete the channel from the database.", sqlEx);
                        }
                        callback.onResult(cachedChannel, throwable);
                        return;
                    }
                    // Data is for this client only, so we need to just return
                    // it and not store it in the database:
                    callback.onResult(channel, throwable);
                    return;
                }
                // Data is cachable, let's extract the expire date from the
                // header:
                expireDate = CacheControlParser.getExpireDate(cacheControl);
            }

            // We have a valid response that is supposed to be cached so we
            // store it in the database and return it:
            if (channel != null) {
                if (expireDate != null) {
                    // Without a parsed date, the Channel keeps whatever expire time it already
                    // carries.
                    channel.setExpireTime(expireDate);
                }

                try {
                    // An insert failure is only logged; the caller still gets the Channel.
                    service.context.getDatabase().insert(Channel.class, channel);
                } catch (SQLException sqlEx) {
                    QueryService.log.error("An error occurred while trying "
                                    + "to insert the channel into the database.", sqlEx);
                }
                
                callback.onResult(channel, throwable);
                return;
            } else {
                // The server responded with a "Not Modified", so we store the
                // new
                // database data and return the Channel that was existing in the
                // database:
                if (expireDate != null) {
                    cachedChannel.setExpireTime(expireDate);
                } else {
                    // No date came from the headers, so the expiry comes from refreshExpireTime()
                    // instead.
                    cachedChannel.refreshExpireTime();
                }

                try {
                    // A failed update is logged and the in-memory copy is still returned.
                    service.context.getDatabase()
                            .update(Channel.class, cachedChannel);
                } catch (SQLException sqlEx) {
                    QueryService.log.error("An error occurred while trying "
                                    + "to refresh the channel from the database.", sqlEx);
                }

                callback.onResult(cachedChannel, throwable);
                return;
            }
        }
    }

}
