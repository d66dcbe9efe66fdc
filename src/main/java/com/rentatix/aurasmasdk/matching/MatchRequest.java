package com.rentatix.aurasmasdk.matching;

import com.rentatix.aurasmasdk.http.request.JsonRequest;
import com.rentatix.aurasmasdk.http.util.HttpConnection;
import com.fasterxml.jackson.databind.type.TypeFactory;

/**
 * Request that posts a queued image as JPEG to the matching server and reads a {@link MatchResult} back.
 */
final class MatchRequest extends JsonRequest<MatchResult> {

	final ServerMatcher owner;
	
	/**
	 * The body is written later by writeImage, which takes the next queued image as JPEG.
	 */
	MatchRequest(ServerMatcher owner) {
		super(TypeFactory.defaultInstance().uncheckedSimpleType(MatchResult.class));
		
		this.owner = owner;
		
		setMethod("POST");
		addHeader("Content-Type", "image/jpeg");
	}

	@Override
	public final void prepareConnection(HttpConnection connection) throws Exception {
		owner.writeImage(connection);
	}
	
}
