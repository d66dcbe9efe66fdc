package com.rentatix.aurasmasdk.http.util;

/** Names the overlay kinds this client renders, sent in the X-Rentatix-Capabilities header. */
public final class CapabilitiesProvider {

    /**
     * The wire names of the renderable OverlayTypes (all but Unknown and Empty), comma separated.
     */
    private static final String CAPABILITIES = "image,video,animation,modelagf,web,script";

    public final String getCapabilities() {
        return CAPABILITIES;
    }
}
