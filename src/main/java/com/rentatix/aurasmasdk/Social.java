/*
 * Entry point for social queries, with one instance per RentatixContext, cached in a static map on
 * first request. fetchAurasByChannel builds a paged request to the PHONE server for a channel's
 * auras. It submits the request through the context's HTTP client and wraps the caller's callback,
 * so results arrive as a list of aura ids.
 */
package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.annotations.KeepFullSDK;
import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.http.ServerType;
import com.rentatix.aurasmasdk.http.request.PagedResultsRequest;
import com.rentatix.aurasmasdk.http.response.ResultsResponseHandler;
import com.rentatix.aurasmasdk.jackson.AuraIdRevDoc;
import com.rentatix.aurasmasdk.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@KeepFullSDK
public final class Social
{
	static final Logger log = new Logger("Social");
	/**
	 * One Social per RentatixContext, keyed by the context's equals and hashCode. Entries are never
	 * removed.
	 */
	private static Map<RentatixContext,Social> instances = new HashMap<RentatixContext,Social>();
	final RentatixContext context;

	private Social(RentatixContext context)
	{
		this.context = context;
	}

	/**
	 * A null context throws and is never cached; a later call with an equal context returns the
	 * same Social.
	 */
	@KeepFullSDK
	public static Social getInstance(RentatixContext context)
	throws RentatixException
	{
		if (context == null)
			throw new RentatixException(null, new NullPointerException("rentatixContext is null"), RentatixErrorType.RENTATIX_CONTEXT_IS_NULL);
		Social social = instances.get(context);
		if (social == null)
		{
			social = new Social(context);
			instances.put(context, social);
		}
		return social;
	}

	@KeepFullSDK
	public final void fetchAurasByChannel(String channelId, PagingOptions options, ResultCallback<List<String>> callback)
	throws RentatixException
	{
		// A null channelId is reported through the callback rather than thrown, and no request is
		// sent.
		if (channelId == null)
			callback.onResult(null, new RentatixException(null, new NullPointerException("The channelId parameter is null."), RentatixErrorType.PARAMETER_IS_NULL));
		else
		{
			PagedResultsRequest<AuraIdRevDoc> httpRequest = new PagedResultsRequest<AuraIdRevDoc>(options, AuraIdRevDoc.class);
			httpRequest.setServerType(ServerType.PHONE);
			httpRequest.setPath("/aura/byChannel");
			httpRequest.addParam("channelId", channelId);
			// ResultsResponseHandler feeds ChannelAurasCallback, which is given this Social so it
			// can reach the context's database when the options include deleted auras.
			context.getHttpClient().submit(httpRequest).addResponseCallback(new ResultsResponseHandler(new ChannelAurasCallback(this, callback, options)));
		}
	}
}
