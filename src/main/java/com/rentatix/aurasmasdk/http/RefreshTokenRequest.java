/*
 * Builds the OAuth form post that trades a refresh token for new tokens.
 */
package com.rentatix.aurasmasdk.http;

import com.rentatix.aurasmasdk.http.request.PostFormRequest;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.HashMap;

final class RefreshTokenRequest extends PostFormRequest<HashMap<String, String>> {

    RefreshTokenRequest(final String refreshToken) {
        // The JSON response parses into a string map read for "access_token" and "refresh_token".
        super(TypeFactory.defaultInstance().constructMapType(HashMap.class, String.class, String.class));
        setServerType(ServerType.OAUTH);
        setPath("/token");
        addParam("grant_type", "refresh_token");
        addParam("refresh_token", refreshToken);
    }
}
