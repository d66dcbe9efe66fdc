/*
 * Receives a page of aura id/revision documents plus response headers and hands the caller a list
 * of aura id strings. When the paging options include deleted entries, each aura document is first
 * inserted into the local database. A failed insert is logged and the loop moves on. An error is
 * passed through with a null result, and a null page yields an empty list.
 */
package com.rentatix.aurasmasdk;

import android.util.Pair;

import com.rentatix.aurasmasdk.jackson.AuraIdRevDoc;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ChannelAurasCallback implements ResultCallback
{
	final Social social;
	final ResultCallback callback;
	final PagingOptions options;

	ChannelAurasCallback(Social social, ResultCallback callback, PagingOptions options)
	{
		this.social = social;
		this.callback = callback;
		this.options = options;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void onResult(Object result, Throwable error) {handleResponse((Pair<List<AuraIdRevDoc>,Map<String,List<String>>>)result,error);}

	private void handleResponse(Pair<List<AuraIdRevDoc>,Map<String,List<String>>> resource, Throwable error)
	{
		if (error != null)
			callback.onResult(null, error);
		else if (resource == null)
			callback.onResult(new ArrayList<String>(), null);
		else
		{
			// The inserts are attempted before the ids are collected, so they are done by the time
			// the callback runs. Only resource.first is read; the header map in resource.second is
			// ignored.
			if (options.isIncludeDeleted() && resource.first.size() > 0)
			{
				for (AuraIdRevDoc auraIdRevDoc : resource.first)
				{
					try
					{
						social.context.getDatabase().insert(Aura.class, auraIdRevDoc.getAura());
					}
					catch (SQLException e)
					{
						Social.log.error("An error occurred while trying to insert an Aura into the database.", e);
					}
				}
			}
			// The ids keep the page's order; for example, three documents give a three-element
			// list in the same order.
			ArrayList<String> auraIds = new ArrayList<String>(resource.first.size());
			for (AuraIdRevDoc auraIdRevDoc : resource.first)
			{
				auraIds.add(auraIdRevDoc.getId());
			}
			callback.onResult(auraIds, null);
		}
	}
}
