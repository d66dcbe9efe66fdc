package com.rentatix.aurasmasdk.util;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Reads the directives of Cache-Control response headers. */
public final class CacheControlParser {

    private CacheControlParser() {
    }

    /**
     * False when any header carries private, no-store or no-cache.
     */
    public static boolean isCacheable(List<String> headerValues) {
        for (String value : headerValues) {
            for (String directive : value.split(",")) {
                String name = directive.trim().toLowerCase(Locale.US);
                if (name.equals("private") || name.equals("no-store") || name.equals("no-cache")) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Now plus max-age seconds, or null when no header gives a max-age.
     */
    public static Date getExpireDate(List<String> headerValues) {
        for (String value : headerValues) {
            for (String directive : value.split(",")) {
                String name = directive.trim().toLowerCase(Locale.US);
                if (name.startsWith("max-age=")) {
                    try {
                        long seconds = Long.parseLong(name.substring("max-age=".length()).trim());
                        return new Date(System.currentTimeMillis() + seconds * 1000L);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }
}
