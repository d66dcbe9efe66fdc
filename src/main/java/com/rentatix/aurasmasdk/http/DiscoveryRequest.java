/*
 * GET request to the discovery host's /discovery path, parsed into a map from each ServerType to a
 * URI. HttpClient keeps only each URI's authority.
 */
package com.rentatix.aurasmasdk.http;

import com.rentatix.aurasmasdk.http.request.GetJsonRequest;

import java.util.EnumMap;

public final class DiscoveryRequest extends GetJsonRequest<EnumMap<ServerType, String>> {

    public DiscoveryRequest() {
        super(typeFactory.constructMapType(EnumMap.class, ServerType.class, String.class));
        setServerType(ServerType.DISCOVERY);
        setPath("/discovery");
    }
}
