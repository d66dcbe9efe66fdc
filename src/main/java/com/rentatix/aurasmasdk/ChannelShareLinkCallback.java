/*
 * Adapts an HTTP response callback to a ResultCallback for a channel share link. Transport errors
 * go straight through. A link object whose shareLink is null becomes a SERVER_ERROR
 * RentatixException. Otherwise the link string is delivered with a null error.
 */
package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.http.response.ResponseCallback;

final class ChannelShareLinkCallback implements ResponseCallback
{
	final SocialService service;
	final ResultCallback callback;

	ChannelShareLinkCallback(SocialService service, ResultCallback callback)
	{
		this.service = service;
		this.callback = callback;
	}

	@Override
	public final void onSuccess(Object result) {handleShareLink((SocialService.ChannelShareLink)result);}
	@Override
	public final void onError(Throwable cause) {callback.onResult(null, cause);}

	private void handleShareLink(SocialService.ChannelShareLink link)
	{
		if (link.shareLink == null)
		{
			callback.onResult(null, new RentatixException("Server failed to get share link", null, RentatixErrorType.SERVER_ERROR));
		}
		else
		{
			callback.onResult(link.shareLink, null);
		}
	}
}
