/*
 * Round-trips Aura, Channel and CachedEntity rows through the context's CacheDatabase. Each test
 * inserts a fixture, reads it back by id and compares fields. It then inserts another object with
 * the same id and checks that the table still holds one row carrying the new values. Aura and
 * Channel fixtures come from JSON read by the request mapper, and each test gets a fresh context
 * that tearDown destroys.
 */
package com.rentatix.aurasmasdk.util.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.rentatix.aurasmasdk.Aura;
import com.rentatix.aurasmasdk.Channel;
import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.RentatixSdk;
import com.rentatix.aurasmasdk.TestSdk;
import com.rentatix.aurasmasdk.http.request.RentatixRequest;
import com.rentatix.aurasmasdk.util.CachedEntity;
import com.rentatix.aurasmasdk.util.ContentHasher;
import com.rentatix.rentatix4.organiser.AuraLoadCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Date;

import javax.imageio.ImageIO;

/** The context's cache database: rows saved by the fetch callbacks come back as they were stored. */
@RunWith(RobolectricTestRunner.class)
public class CacheDatabaseTest {

    private RentatixContext context;
    private CacheDatabase db;

    @Before
    public void setUp() throws Exception {
        context = TestSdk.createContext(RuntimeEnvironment.getApplication());
        db = context.getDatabase();
    }

    @After
    public void tearDown() {
        // Destroys the context created for this test, so the next one starts from a new context.
        RentatixSdk.destroy(context);
    }

    @Test
    public void auraLinksAndLocationSurviveSaveAndLoadAndAReinsertUpdatesTheRow() throws Exception {
        Aura aura = aura("Poster");
        Date expiry = new Date(System.currentTimeMillis() + 60000L);
        // An expiry one minute ahead, which must come back unchanged.
        aura.setExpireTime(expiry);
        db.insert(Aura.class, aura);
        // Inserting null must not throw; the count check further down shows it adds no row.
        db.insert(Aura.class, null);

        Aura loaded = db.queryForId(Aura.class, "a1");
        assertEquals("Poster", loaded.getName());
        assertEquals(expiry, loaded.getExpireTime());
        assertEquals("o1", loaded.getLinks()[0].getOverlayId());
        // The stored links are compared by serializing both arrays with AuraLoadCallback and
        // comparing the bytes.
        assertArrayEquals(AuraLoadCallback.serialize(aura.getLinks()), AuraLoadCallback.serialize(loaded.getLinks()));
        // The private locationBlob is read by reflection and deserialized; its text form carries
        // the fixture's latitude and longitude.
        assertEquals("(51.5, -0.12)", AuraLoadCallback.deserialize((byte[]) field(loaded, "locationBlob")).toString());

        // Same id a1 with a new name: the row is updated, not added.
        db.insert(Aura.class, aura("Renamed"));
        assertEquals(1, db.queryForAll(Aura.class).size());
        assertEquals("Renamed", db.queryForId(Aura.class, "a1").getName());
    }

    @Test
    public void channelSaveAndLoadAndAReinsertUpdatesTheRow() throws Exception {
        Channel channel = channel("1-a", "News");
        db.insert(Channel.class, channel);
        // Every column (privacy by ordinal, dates, flags) comes back as stored.
        assertEquals(channel.toString(), db.queryForId(Channel.class, "c1").toString());

        // A new revision and name for the same id c1.
        db.insert(Channel.class, channel("2-b", "Breaking"));
        assertEquals(1, db.queryForAll(Channel.class).size());
        assertEquals("Breaking", db.queryForId(Channel.class, "c1").getName());
    }

    @Test
    public void thumbnailKeepsItsImageEtagAndExpiryAndAReinsertUpdatesTheRow() throws Exception {
        byte[] png = png(3, 2);
        // The etag is the hash of the PNG bytes, and the bitmap is later decoded from those stored
        // bytes: 3 wide, 2 high.
        CachedEntity thumbnail = new CachedEntity("a1", ContentHasher.hash(png), png);
        Date expiry = new Date(System.currentTimeMillis() + 60000L);
        thumbnail.setExpiration(expiry);
        db.insert(CachedEntity.class, thumbnail);

        CachedEntity loaded = db.queryForId(CachedEntity.class, "a1");
        Bitmap bitmap = loaded.getBitmap();
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        assertEquals(ContentHasher.hash(png), loaded.getEtag());
        assertEquals(expiry, loaded.getExpireTime());

        // Same id a1, a new etag and an expiry 1 s in the past, so the row is both replaced and
        // expired.
        CachedEntity expired = new CachedEntity("a1", "etag-2", png(1, 1));
        expired.setExpiration(new Date(System.currentTimeMillis() - 1000L));
        db.insert(CachedEntity.class, expired);
        assertEquals(1, db.queryForAll(CachedEntity.class).size());
        assertEquals("etag-2", db.queryForId(CachedEntity.class, "a1").getEtag());
        // The cleanup task finds expired thumbnails by this column.
        assertEquals(1, db.getDaoFor(CachedEntity.class).queryBuilder().where().lt("expireTime", new Date()).query().size());

        // After clearExpiration and an update, the stored expiry reads back as null.
        expired.clearExpiration();
        db.update(CachedEntity.class, expired);
        assertNull(db.queryForId(CachedEntity.class, "a1").getExpireTime());
    }

    private static Aura aura(String name) throws Exception {
        // The JSON is written with single quotes and turned into double quotes before parsing. It
        // holds one link to overlay o1 with four anchor points, a tap action and an attachment
        // block.
        return RentatixRequest.mapper.readValue(("{'id':'a1','rev':'1-x','channelId':'c1','name':'" + name + "',"
                + "'triggerId':'t1','latitude':51.5,'longitude':-0.12,'links':[{'id':'l1','overlayId':'o1',"
                + "'anchorPoints':[[0,0,0],[1,0,0],[1,1,0],[0,1,0]],'actions':[{'trigger':'tap','type':'url',"
                + "'value':'https://example.com'}],'attachTo':{'drawOrigin':[0.5,0.5],'fillMode':'Fit'}}]}")
                .replace('\'', '"'), Aura.class);
    }

    private static Channel channel(String rev, String name) throws Exception {
        // A channel with set creation and update times, private privacy and the default flag on.
        return RentatixRequest.mapper.readValue(("{'id':'c1','rev':'" + rev + "','name':'" + name + "',"
                + "'creationTime':1000,'updateTime':2000,'description':'Daily','ownerId':'u1','privacy':'private',"
                + "'isDefault':true}").replace('\'', '"'), Channel.class);
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes a black RGB image of the given size as PNG through ImageIO.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Looks the field up on the object's runtime class only, so fields declared in a superclass
     * are not found.
     */
    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
