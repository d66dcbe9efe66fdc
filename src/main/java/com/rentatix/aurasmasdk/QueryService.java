package com.rentatix.aurasmasdk;

import android.graphics.Bitmap;

import com.rentatix.aurasmasdk.annotations.KeepFullSDK;
import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.http.ServerType;
import com.rentatix.aurasmasdk.http.request.GetJsonWithHeadersRequest;
import com.rentatix.aurasmasdk.http.request.GetRawRequest;
import com.rentatix.aurasmasdk.http.request.GetRawWithHeadersRequest;
import com.rentatix.aurasmasdk.http.response.SimpleResponseHandler;
import com.rentatix.aurasmasdk.util.CachedEntity;
import com.rentatix.aurasmasdk.util.Logger;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Use this object to query for items on the server. See also
 * {@link RentatixContext}.
 @KeepFullSDK
 */
@KeepFullSDK
public final class QueryService {

    /**
     * One QueryService per RentatixContext; all access goes through the synchronized getInstance().
     */
    private static Map<RentatixContext, QueryService> instances = new HashMap<RentatixContext, QueryService>();

    final RentatixContext context;

    static final Logger log = new Logger("QueryService");

    /**
     * Private so instances come only from getInstance().
     */
    private QueryService(RentatixContext context) {
        this.context = context;
    }

    /**
     * Gets the QueryService instance of the specified (active) RentatixContext.
     * 
     * @param context
     *            The active RentatixContext.
     * @throws RentatixException
     *             If the context is null.
     */
    @KeepFullSDK
    public synchronized static QueryService getInstance(RentatixContext context)
            throws RentatixException {
        // A null context is thrown, unlike the null ids below, which are reported through the
        // callback.
        if (context == null) {
            throw new RentatixException(null, new NullPointerException("Rentatix context is null"), RentatixErrorType.RENTATIX_CONTEXT_IS_NULL);
        }

        // Holding the class lock makes lookup and insert atomic, so concurrent callers share one
        // instance per context.
        QueryService queryService = instances.get(context);
        if (queryService == null) {
            queryService = new QueryService(context);
            instances.put(context, queryService);
        }

        return queryService;
    }

    /**
     * Gets an Aura for the given id and asynchronously calls the specified
     * callback with the result.
     * 
     * @param id
     *            The Aura id.
     * @param callback
     *            The callback to invoke with the Aura retrieved.
     * @throws RentatixException
     * @KeepFullSDK
     */
    @KeepFullSDK
    public void getAura(String id, ResultCallback<Aura> callback)
            throws RentatixException {
        Aura cachedEntity = null;
        // A database error is logged and treated as a cache miss; the request then goes out
        // without If-None-Match.
        try {
            // Check the database if the aura is already there:
            cachedEntity = context.getDatabase().queryForId(Aura.class, id);
        } catch (SQLException sqlEx) {
            log.error("An error occurred while trying to extract the Aura from database.", sqlEx);
        }

        // Verify the cached response is valid:
        if (cachedEntity != null) {
            Date expireTime = cachedEntity.getExpireTime();
            // A null expire time counts as expired. A fresh hit calls back synchronously on the
            // caller's thread and makes no request.
            if (expireTime != null && expireTime.after(new Date(System.currentTimeMillis()))) {
                // Data retrieved from the database hasn't expired, so just
                // return it:
                callback.onResult(cachedEntity, null);
                return;
            }
            // The database data has expired, so it needs to be refreshed
            // with data from the server. And we use the cached
            // entity as the "previous entity".
        }
        
        // Set up the web service and the handler
        GetJsonWithHeadersRequest<Aura> auraRequest = new GetJsonWithHeadersRequest<Aura>(Aura.class);
        
        // If we have a cached entity, add the ETag header:
        if (cachedEntity != null) {
            // The stored rev is sent as a quoted entity tag; a rev of abc goes out as "abc". A Not
            // Modified reply lets the callback reuse and re-date cachedEntity.
            auraRequest.addHeader("If-None-Match", "\""
                            + cachedEntity.getRev() + "\"");
        }
        
        // The result from the server should be a pair that contains the Aura object and the received headers
        // Construct an AuraFetchCallback around the passed in ResultCallback that will perform the extraction of the headers and manipulate the database accordingly.
        auraRequest.setServerType(ServerType.PHONE);
        auraRequest.setPath("/aura/get");
        auraRequest.addQueryParam("id", id);

        // cachedEntity is passed even when expired, so the callback can return it on Not Modified.
        // The callback itself runs asynchronously.
        AuraFetchCallback auraFetchCallback = new AuraFetchCallback(this, callback, cachedEntity);
        
        // Throw the request to the server:
        context.getHttpClient().submit(auraRequest).addResponseCallback(new SimpleResponseHandler(auraFetchCallback));
    }

    /**
     * Gets a Channel for the given id and asynchronously calls the specified
     * callback with the result.
     * 
     * @param id
     *            The Channel id.
     * @param callback
     *            The callback to invoke with the Channel retrieved.
     * @throws RentatixException
     * @KeepFullSDK
     */
    @KeepFullSDK
    public void getChannel(String id, ResultCallback<Channel> callback)
            throws RentatixException {
        // Same flow as getAura(): database lookup, freshness check, then a conditional request.
        Channel cachedEntity = null;
        try {
            // Check the database if the channel is already there:
            cachedEntity = context.getDatabase().queryForId(Channel.class, id);
        } catch (SQLException sqlEx) {
            log.error("An error occurred while trying to extract the channel from database.", sqlEx);
        }

        // Verify the cached response is valid:
        if (cachedEntity != null) {
            Date expireTime = cachedEntity.getExpireTime();
            if (expireTime != null && expireTime.after(new Date(System.currentTimeMillis()))) {
                // Data retrieved from the database hasn't expired, so just
                // return it:
                callback.onResult(cachedEntity, null);
                return;
            }
            // The database data has expired, so it needs to be refreshed
            // with data from the server. And we use the cached
            // entity as the "previous entity".
        }
        
        // Set up the web service and the handler
        GetJsonWithHeadersRequest<Channel> channelRequest = new GetJsonWithHeadersRequest<Channel>(Channel.class);
        
        // If we have a cached entity, add the ETag header:
        if (cachedEntity != null) {
            // Same rev-based entity tag as getAura().
            channelRequest.addHeader("If-None-Match", "\""
                            + cachedEntity.getRev() + "\"");
        }
        
        // The result from the server should be a pair that contains the Channel object and the received headers
        // Construct an ChannelFetchCallback around the passed in ResultCallback that will perform the extraction of the headers and manipulate the database accordingly.
        channelRequest.setServerType(ServerType.PHONE);
        channelRequest.setPath("/channels/get");
        channelRequest.addQueryParam("id", id);

        ChannelFetchCallback channelFetchCallback = new ChannelFetchCallback(this, callback, cachedEntity);
        
        // Throw the request to the server:
        context.getHttpClient().submit(channelRequest).addResponseCallback(new SimpleResponseHandler(channelFetchCallback));
    }

    /**
     * Gets an Owner for the given id and asynchronously calls the specified
     * callback with the result.
     * 
     * @param id
     *            The Owner id.
     * @param callback
     *            The callback to invoke with the Owner retrieved.
     * @throws RentatixException
     * @KeepFullSDK
     */
    @KeepFullSDK
    public void getOwner(String id, ResultCallback<Owner> callback) throws RentatixException {
        // A null id is reported through the callback, synchronously, rather than thrown.
        if (id == null) {
            callback.onResult(null,
                    new RentatixException(null, new NullPointerException(
                            "The id parameter is null."), 
                            RentatixErrorType.PARAMETER_IS_NULL)
            );
            return;
        }

        // From here the flow matches getAura().
        Owner cachedEntity = null;
        try {
            // Check the database if the owner is already there:
            cachedEntity = context.getDatabase().queryForId(Owner.class, id);
        } catch (SQLException sqlEx) {
            log.error("An error occurred while trying to extract the owner from database.",
                            sqlEx);
        }

        // Verify the cached response is valid:
        if (cachedEntity != null) {
            Date expireTime = cachedEntity.getExpireTime();
            if (expireTime != null
                    && expireTime.after(new Date(System.currentTimeMillis()))) {
                // Data retrieved from the database hasn't expired, so just
                // return it:
                callback.onResult(cachedEntity, null);
                return;
            }
            // The database data has expired, so it needs to be refreshed
            // with data from the server. And we use the cached
            // entity as the "previous entity".
        }
        
        // Set up the web service and the handler
        GetJsonWithHeadersRequest<Owner> ownerRequest = new GetJsonWithHeadersRequest<Owner>(
                        Owner.class);
        
        // If we have a cached entity, add the ETag header:
        if (cachedEntity != null) {
            ownerRequest.addHeader("If-None-Match", "\""
                            + cachedEntity.getRev() + "\"");
        }
        
        // The result from the server should be a pair that contains the Owner object and the received headers
        // Construct an OwnerFetchCallback around the passed in ResultCallback that will perform the extraction of the headers and manipulate the database accordingly.
        ownerRequest.setServerType(ServerType.PHONE);
        ownerRequest.setPath("/owner/get");
        ownerRequest.addQueryParam("id", id);

        OwnerFetchCallback ownerFetchCallback = new OwnerFetchCallback(this, callback, cachedEntity);
        
        // Throw the request to the server:
        context.getHttpClient().submit(ownerRequest).addResponseCallback(new SimpleResponseHandler(ownerFetchCallback));
    }

    /**
     * Gets a thumbnail for the given id and calls the callback with the bitmap.
     * 
     * @param id
     * @param callback
     * @throws RentatixException
     */
    @KeepFullSDK
    public void getThumbnail(String id, ResultCallback<Bitmap> callback)
            throws RentatixException {
        // A null id goes to the callback synchronously, as in getOwner().
        if (id == null) {
            callback.onResult(null,
                    new RentatixException(null, new NullPointerException(
                            "The id parameter is null."),
                            RentatixErrorType.PARAMETER_IS_NULL)
            );
            return;
        }

        // Thumbnails are cached as CachedEntity rows carrying the bitmap and its ETag.
        CachedEntity cachedEntity = null;
        try {
            // Check the database if the cached entity is already there:
            cachedEntity = context.getDatabase().queryForId(CachedEntity.class, id);
        } catch (SQLException sqlEx) {
            log.error("An error occurred while trying to extract the thumbnail from database.", sqlEx);
        }

        // Extract the bitmap from it (if it exists):
        Bitmap cachedBitmap = null;
        if (cachedEntity != null) {
            try {
                // Any exception in this block, including one from getBitmap() or a null expire
                // time, is caught below and drops the row.
                cachedBitmap = cachedEntity.getBitmap();
                // Verify the bitmap exists and hasn't expired, otherwise
                // prepare it for update and deletion:
                if (cachedBitmap != null) {
                    // An expired bitmap falls through with cachedEntity kept, so its ETag still
                    // goes out on the request.
                    if (cachedEntity.getExpireTime().after(new Date(System.currentTimeMillis()))) {
                        // The bitmap exists and isn't expired, don't bother
                        // with server, just return:
                        callback.onResult(cachedBitmap, null);
                        return;
                    }
                } else {
                    // The cached entity exists, but the bitmap doesn't, this
                    // is strange, so just delete the cached entity:
                    try {
                        context.getDatabase().delete(CachedEntity.class, cachedEntity);
                    } catch (SQLException sqlEx) {
                        log.error("An error occurred while trying to delete the thumbnail from the database.",
                                        sqlEx);
                    }
                    // Cleared so no ETag is sent and the handler gets no stale copy, forcing a
                    // full download.
                    cachedEntity = null;
                }
            } catch (Throwable t) {
                log.error("An error occurred while trying to create the database thumbnail.", t);
                try {
                    context.getDatabase().delete(CachedEntity.class, cachedEntity);
                } catch (SQLException sqlEx) {
                    log.error("An error occurred while trying to delete the thumbnail from the database.", sqlEx);
                }
                // As above: the failing row is deleted and forgotten so the fetch is
                // unconditional.
                cachedEntity = null;
            }
        }

        // Set up the web service and the handler
        GetRawWithHeadersRequest thumbnailRequest = new GetRawWithHeadersRequest();
        // If we still have a cached entity with an ETag, send it:
        if (cachedEntity != null && cachedEntity.getEtag() != null) {
            // Only a surviving row with a non-null ETag makes the request conditional.
            thumbnailRequest.addHeader("If-None-Match", "\""
                            + cachedEntity.getEtag() + "\"");
        }

        thumbnailRequest.setServerType(ServerType.PHONE);
        thumbnailRequest.setPath("/image/thumbnail");
        thumbnailRequest.addQueryParam("id", id);

        // The id is passed separately because cachedEntity may be null here and cannot supply it.
        ThumbnailCacheHandler thumbnailCacheHandler = new ThumbnailCacheHandler(this, callback, cachedEntity, id);
        context.getHttpClient().submit(thumbnailRequest).addResponseCallback(new SimpleResponseHandler(thumbnailCacheHandler));
    }

    /**
     * Gets a preview bitmap for the given id and calls the callback with the
     * bitmap.
     * 
     * @param id
     * @param callback
     * @throws RentatixException
     * @KeepFullSDK
     */
    @KeepFullSDK
    public void getPreview(String id, ResultCallback<Bitmap> callback)
            throws RentatixException {
        // A null id is handled as in getThumbnail().
        if (id == null) {
            callback.onResult(null,
                    new RentatixException(null, new NullPointerException(
                            "The id parameter is null."),
                            RentatixErrorType.PARAMETER_IS_NULL)
            );
            return;
        }

        // Previews are not cached here: every call goes to the server.
        GetRawRequest previewRequest = new GetRawRequest();
        previewRequest.setServerType(ServerType.PHONE);
        previewRequest.setPath("/image/preview");
        previewRequest.addQueryParam("id", id);
        PreviewBitmapHandler previewBitmapHandler = new PreviewBitmapHandler(this, callback);
        context.getHttpClient().submit(previewRequest).addResponseCallback(new SimpleResponseHandler(previewBitmapHandler));
    }

}
