/*
 * Tests QueryService against a local content server started before each test and stopped after it.
 * setUp loads aura, channel and owner documents, builds a context with TestSdk and logs in a user
 * the server knows. fetchAny routes a kind to getAura, getChannel or getOwner and waits on an
 * Outcome. The tests check several cache rules: fetched items are stored with an expiry one hour
 * ahead, and unexpired entries are served without new requests. Expired entries are revalidated, a
 * 304 is answered from the database, and thumbnails are cached under a content hash used as their
 * etag.
 */
package com.rentatix.aurasmasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.rentatix.aurasmasdk.util.CachedEntity;
import com.rentatix.aurasmasdk.util.ContentHasher;
import com.rentatix.aurasmasdk.util.db.CacheDatabase;
import com.rentatix.stubs.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class QueryServiceTest {

    /**
     * One hour in milliseconds: 60 × 60 × 1000.
     */
    private static final long HOUR = 3600000L;

    private ContentServer server;
    private RentatixContext context;
    private QueryService query;

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start();
        server.put("aura", "{\"id\":\"a1\",\"rev\":\"1-a\",\"channelId\":\"c1\",\"name\":\"Poster\",\"triggerId\":\"t1\",\"links\":[]}");
        server.put("channel", "{\"id\":\"c1\",\"rev\":\"1-c\",\"name\":\"News\",\"ownerId\":\"o1\",\"privacy\":\"Public\"}");
        server.put("owner", "{\"id\":\"o1\",\"rev\":\"1-o\",\"name\":\"Acme\"}");
        context = TestSdk.createContext(RuntimeEnvironment.getApplication());
        TestSdk.logIn(context, server.addUser("ann"));
        query = QueryService.getInstance(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void auraChannelAndOwnerAreFetchedCachedAndThenServedFromTheDatabase() throws Exception {
        assertEquals("Poster", fetch("aura").getName());
        assertEquals("News", ((Channel) fetchAny("channel")).getName());
        assertEquals("Acme", ((Owner) fetchAny("owner")).getName());
        CacheDatabase db = context.getDatabase();
        assertExpiresInAnHour(db.queryForId(Aura.class, "a1").getExpireTime());
        assertExpiresInAnHour(db.queryForId(Channel.class, "c1").getExpireTime());
        assertExpiresInAnHour(db.queryForId(Owner.class, "o1").getExpireTime());

        // The request count after the first round; repeating the three fetches must not raise it,
        // which shows they came from the database.
        int served = server.requests().size();
        fetch("aura");
        fetchAny("channel");
        fetchAny("owner");
        assertEquals(served, server.requests().size());
    }

    @Test
    public void expiredEntriesAreRevalidatedAndA304IsServedFromTheDatabase() throws Exception {
        fetch("aura");
        fetchAny("channel");
        fetchAny("owner");
        CacheDatabase db = context.getDatabase();
        Aura aura = db.queryForId(Aura.class, "a1");
        // Date(0) is long past, so the entry counts as expired; update writes it back so
        // QueryService sees the expiry on the next fetch.
        aura.setExpireTime(new Date(0));
        db.update(Aura.class, aura);
        Channel channel = db.queryForId(Channel.class, "c1");
        channel.setExpireTime(new Date(0));
        db.update(Channel.class, channel);
        Owner owner = db.queryForId(Owner.class, "o1");
        owner.setExpireTime(new Date(0));
        db.update(Owner.class, owner);

        assertEquals("Poster", fetch("aura").getName());
        assertEquals("News", ((Channel) fetchAny("channel")).getName());
        assertEquals("Acme", ((Owner) fetchAny("owner")).getName());
        // Each of the three revalidations got a 304, and the names still come from the database
        // copies.
        assertEquals(3, server.notModifiedCount());
        // A 304 also pushes each expiry a fresh hour ahead.
        assertExpiresInAnHour(db.queryForId(Aura.class, "a1").getExpireTime());
        assertExpiresInAnHour(db.queryForId(Channel.class, "c1").getExpireTime());
        assertExpiresInAnHour(db.queryForId(Owner.class, "o1").getExpireTime());
    }

    @Test
    public void thumbnailIsCachedUnderItsContentHashAndRevalidatedWithIt() throws Exception {
        byte[] png = png(4, 3);
        server.putImage("a1", png);
        Outcome<Bitmap> first = new Outcome<Bitmap>();
        query.getThumbnail("a1", first);
        assertEquals(4, first.get().getWidth());
        CachedEntity cached = context.getDatabase().queryForId(CachedEntity.class, "a1");
        // The etag stored with the thumbnail is ContentHasher.hash of the served PNG bytes.
        assertEquals(ContentHasher.hash(png), cached.getEtag());
        assertExpiresInAnHour(cached.getExpireTime());

        // Once expired, the next call revalidates with that etag; the server answers 304 and the
        // cached bitmap (height 3) is returned.
        cached.setExpiration(new Date(0));
        context.getDatabase().update(CachedEntity.class, cached);
        Outcome<Bitmap> again = new Outcome<Bitmap>();
        query.getThumbnail("a1", again);
        assertEquals(3, again.get().getHeight());
        assertEquals(1, server.notModifiedCount());
        assertExpiresInAnHour(context.getDatabase().queryForId(CachedEntity.class, "a1").getExpireTime());
    }

    @Test
    public void previewIsDecodedFromTheServedBytes() throws Exception {
        server.putImage("c1", png(8, 5));
        Outcome<Bitmap> preview = new Outcome<Bitmap>();
        query.getPreview("c1", preview);
        assertEquals(8, preview.get().getWidth());
    }

    private Aura fetch(String kind) throws Exception {
        return (Aura) fetchAny(kind);
    }

    private Object fetchAny(String kind) throws Exception {
        Outcome<Object> outcome = new Outcome<Object>();
        if ("aura".equals(kind)) {
            // The raw cast lets one Outcome<Object> stand for ResultCallback<Aura>, <Channel> or
            // <Owner>; the result is cast back by the caller.
            query.getAura("a1", (ResultCallback) outcome);
        } else if ("channel".equals(kind)) {
            query.getChannel("c1", (ResultCallback) outcome);
        } else {
            query.getOwner("o1", (ResultCallback) outcome);
        }
        return outcome.get();
    }

    private static void assertExpiresInAnHour(Date expires) {
        long left = expires.getTime() - System.currentTimeMillis();
        // left must lie in (HOUR − 60000, HOUR]: never more than an hour, and at most one minute
        // used up between the write and this check.
        assertTrue("expires in " + left + " ms", left > HOUR - 60000 && left <= HOUR);
    }

    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect; only the width and height
        // matter to the tests.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
