/*
 * Turns a thumbnail HTTP response into a Bitmap and keeps a local cache of the image bytes in step
 * with the response's Cache-Control header. With fresh bytes, an uncacheable response deletes any
 * existing cache entry and decodes the bytes directly. A cacheable one inserts a new CachedEntity
 * keyed by cacheKey and the content hash, with an expiration when the header gives one. With no
 * body but an existing entry, the entry is either deleted or has its expiration refreshed, and its
 * stored bitmap is returned. Database failures are logged and never stop delivery.
 */
package com.rentatix.aurasmasdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.util.CacheControlParser;
import com.rentatix.aurasmasdk.util.CachedEntity;
import com.rentatix.aurasmasdk.util.ContentHasher;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class ThumbnailCacheHandler implements ResultCallback
{
	final QueryService service;
	final ResultCallback callback;
	/**
	 * The cache entry already held for this key, or null when there is none; it decides whether an
	 * empty body can still be answered.
	 */
	final CachedEntity cachedResource;
	final String cacheKey;

	ThumbnailCacheHandler(QueryService service, ResultCallback callback, CachedEntity cachedResource, String cacheKey)
	{
		this.service = service;
		this.callback = callback;
		this.cachedResource = cachedResource;
		this.cacheKey = cacheKey;
	}

	@Override
	public final void onResult(Object result, Throwable error) {handleResponse((Pair<byte[],Map<String,List<String>>>)result,error);}

	private void handleResponse(Pair<byte[],Map<String,List<String>>> fetchedResource, Throwable error)
	{
		if (error != null)
		{
			callback.onResult(null, error);
		}
		else
		{
			// A non-null body means the server sent new content; a null body can only be answered
			// when cachedResource exists.
			if (fetchedResource.first != null)
			{
				Date expiration;

				// Without a Cache-Control header, the new entry is stored with no expiration.
				if (fetchedResource.second.containsKey("Cache-Control"))
				{
					//Cache Control was found in the response header.
					List<String> repsonseHeaderValues = fetchedResource.second.get("Cache-Control");

					//The response may not be cached.
					if (!CacheControlParser.isCacheable(repsonseHeaderValues))
					{
						//Delete the thumbnail from the database, if it exists there.
						if (cachedResource != null)
						{
							try
							{
								service.context.getDatabase().delete(CachedEntity.class, cachedResource);
							}
							catch (SQLException e)
							{
								QueryService.log.error("An error occurred while trying to delete the channel from the database.", e);
							}
						}

						//Return the thumbnail.
						Bitmap bitmap;
						try
						{
							// An uncacheable body is decoded straight from the fetched bytes and
							// never stored. Decode failures go to callback instead of being
							// thrown; the callback itself is called once, outside the try.
							bitmap = BitmapFactory.decodeByteArray(fetchedResource.first, 0, fetchedResource.first.length);
						}
						catch (Throwable throwable)
						{
							callback.onResult(null, throwable);
							return;
						}
						callback.onResult(bitmap, null);
						return;
					}
					else
						expiration = CacheControlParser.getExpireDate(repsonseHeaderValues);
				}
				else
					expiration = null;

				//We insert the resource into the database.
				CachedEntity resource = new CachedEntity(cacheKey, ContentHasher.hash(fetchedResource.first), fetchedResource.first);
				// The expiration is set only when the parser returns a date.
				if (expiration != null)
					resource.setExpiration(expiration);

				try
				{
					service.context.getDatabase().insert(CachedEntity.class, resource);
				}
				catch (SQLException e)
				{
					QueryService.log.error("An error occurred while trying to insert the channel into the database.", e);
				}

				//Convert the bytes to a bitmap.
				Bitmap bitmap;
				try
				{
					// A failed insert above was only logged, so the image is still returned from
					// the entity built here.
					bitmap = resource.getBitmap();
				}
				catch (Throwable throwable)
				{
					callback.onResult(null, throwable);
					return;
				}
				callback.onResult(bitmap, null);
			}
			else if (cachedResource != null)
			{
				Date expiration;

				if (fetchedResource.second.containsKey("Cache-Control"))
				{
					//Cache Control was found in the response header.
					List<String> repsonseHeaderValues = fetchedResource.second.get("Cache-Control");

					//The response may not be cached.
					if (!CacheControlParser.isCacheable(repsonseHeaderValues))
					{
						//Delete the thumbnail from the database.
						try
						{
							// An uncacheable response with no body still deletes the entry, yet it
							// returns the bitmap already stored in it.
							service.context.getDatabase().delete(CachedEntity.class, cachedResource);
						}
						catch (SQLException e)
						{
							QueryService.log.error("An error occurred while trying to delete the channel from the database.", e);
						}

						//Return the cached thumbnail.
						Bitmap bitmap;
						try
						{
							bitmap = cachedResource.getBitmap();
						}
						catch (Throwable throwable)
						{
							callback.onResult(null, throwable);
							return;
						}
						callback.onResult(bitmap, null);
						return;
					}
					else
						expiration = CacheControlParser.getExpireDate(repsonseHeaderValues);
				}
				else
					expiration = null;

				// When the header gives no expiration, any old one is cleared rather than kept, so
				// the refreshed entry reflects only this response.
				if (expiration != null)
					cachedResource.setExpiration(expiration);
				else
					cachedResource.clearExpiration();

				try
				{
					// The update persists the new expiration; if it fails, the in-memory entry
					// still carries it and is returned.
					service.context.getDatabase().update(CachedEntity.class, cachedResource);
				}
				catch (SQLException e)
				{
					QueryService.log.error("An error occurred while trying to refresh the channel from the database.", e);
				}

				Bitmap bitmap;
				try
				{
					bitmap = cachedResource.getBitmap();
				}
				catch (Throwable throwable)
				{
					callback.onResult(null, throwable);
					return;
				}
				callback.onResult(bitmap, null);
			}
			else
			{
				// With no body and no cached entry there is nothing to return, so this is reported
				// as RESULT_IS_NULL.
				callback.onResult(null, new RentatixException("An error occurred getting the thumbnail", null, RentatixErrorType.RESULT_IS_NULL));
			}
		}
	}
}
