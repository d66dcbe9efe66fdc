/*
 * Form POST used for the OAuth /token login. It parses the JSON reply into a String map and adds
 * the X-Rentatix-User response header under "AuramsaUserId", where LoginResponseHandler reads the
 * user ID.
 */
package com.rentatix.aurasmasdk.http;

import com.rentatix.aurasmasdk.http.request.PostFormRequest;
import com.rentatix.aurasmasdk.http.response.HttpResponse;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.HashMap;

final class TokenRequest extends PostFormRequest<HashMap<String, String>> {

    @Override
    public final HashMap<String, String> parse(HttpResponse response) throws Exception {
        return parseResponse(response);
    }

    TokenRequest() {
        super(TypeFactory.defaultInstance().constructMapType(HashMap.class, String.class, String.class));
    }

    private static HashMap<String, String> parseResponse(final HttpResponse result) throws Exception {

        // Each JSON value in the reply is read into a String map entry.
        final HashMap<String, String> map = mapper.readValue(
                result.getStream(),
                TypeFactory.defaultInstance().constructMapType(HashMap.class, String.class, String.class)
        );

        // Without the header the key stays absent, so the login stores a null user ID.
        if(result.getHeader("X-Rentatix-User") != null) {
            map.put("AuramsaUserId", result.getHeader("X-Rentatix-User"));
        }
        return map;
    }
}
