/*
 * Checks the static CacheControlParser on lists of Cache-Control header values. Directives are
 * matched regardless of case, within one value or spread over several values. max-age sets the
 * expiry, and no max-age gives null. no-store, no-cache or private make a response uncacheable.
 */
package com.rentatix.aurasmasdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

public class CacheControlParserTest {

    @Test
    public void maxAgeGivesTheExpiryAndPublicResponsesAreCacheable() {
        long before = System.currentTimeMillis();
        Date expiry = CacheControlParser.getExpireDate(Arrays.asList("public", "Max-Age=600, must-revalidate"));
        assertTrue(CacheControlParser.isCacheable(Arrays.asList("public", "max-age=600")));
        // 600 s give now + 600 000 ms; the 1 s tolerance covers the time between taking before and
        // parsing.
        assertEquals(before + 600000L, expiry.getTime(), 1000L);
        assertNull(CacheControlParser.getExpireDate(Collections.singletonList("public")));
    }

    @Test
    public void noStoreNoCacheAndPrivateAreNotCacheable() {
        assertFalse(CacheControlParser.isCacheable(Arrays.asList("max-age=60", "No-Store")));
        assertFalse(CacheControlParser.isCacheable(Collections.singletonList("max-age=60, no-cache")));
        assertFalse(CacheControlParser.isCacheable(Collections.singletonList("private,max-age=60")));
    }
}
