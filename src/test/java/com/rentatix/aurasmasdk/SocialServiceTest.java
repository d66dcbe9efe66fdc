package com.rentatix.aurasmasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.rentatix.aurasmasdk.http.request.GetRawRequest;
import com.rentatix.stubs.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SocialServiceTest {

    private ContentServer server;
    private RentatixContext context;
    private SocialService social;

    @Before
    public void setUp() throws Exception {
        // The server starts first because the login below goes to it, and the channels are seeded
        // before any test calls the service.
        server = ContentServer.start();
        server.put("channel", "{\"id\":\"c1\",\"rev\":\"1-c\",\"name\":\"News\",\"privacy\":\"Public\"}");
        server.put("channel", "{\"id\":\"c2\",\"rev\":\"1-d\",\"name\":\"Sport\",\"privacy\":\"PRIVATE\"}");
        // createContext resets the native stores, so every test starts with none of a previous
        // test's stored content.
        context = TestSdk.createContext(RuntimeEnvironment.getApplication());
        TestSdk.logIn(context, server.addUser("ann"));
        // The service is taken after login, and every call below acts as ann, as the isByUser
        // checks show.
        social = SocialService.getInstance(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void likesCountPerUserInTheRatings() throws Exception {
        // bob's like is made directly on the server, so before ann likes anything the rating is 1
        // and is not hers.
        server.addUser("bob");
        server.like("bob", "a1");
        LikeInfo before = auraRating();
        assertFalse(before.isByUser());
        assertEquals(1, before.getCount());

        // After ann likes a1 through the service, the count is 2 (bob's like plus hers) and
        // isByUser turns true.
        Outcome<String> liked = new Outcome<String>();
        social.likeAura("a1", liked);
        assertEquals("a1", liked.get());
        LikeInfo after = auraRating();
        assertTrue(after.isByUser());
        assertEquals(2, after.getCount());

        Outcome<String> likedChannel = new Outcome<String>();
        social.likeChannel("c1", likedChannel);
        // The like's result is read but not checked; only the rating and the server's count below
        // are asserted.
        likedChannel.get();
        Outcome<LikeInfo> channelRating = new Outcome<LikeInfo>();
        social.getChannelRating("c1", channelRating);
        assertTrue(channelRating.get().isByUser());
        // The server records exactly one like on c1, which is ann's.
        assertEquals(1, server.likeCount("c1"));
    }

    @Test
    public void verifyIdsSubscribesAndUnsubscribesAndTheListFollows() throws Exception {
        server.subscribe("ann", "c1");
        Outcome<Boolean> verified = new Outcome<Boolean>();
        // ann starts subscribed to c1; after verifyIds is given c2 in the first list and c1 in the
        // second, her server subscriptions hold only c2.
        social.verifyIds(Collections.singletonList("c2"), Collections.singletonList("c1"), verified);
        assertTrue(verified.get());
        assertEquals(Collections.singleton("c2"), server.subscriptionsOf("ann"));

        Outcome<List<ChannelSubscriptionInfo>> list = new Outcome<List<ChannelSubscriptionInfo>>();
        social.listSubscribedChannels(new PagingOptions(true, false, 10, 0), list);
        List<ChannelSubscriptionInfo> subscribed = list.get();
        assertEquals(1, subscribed.size());
        assertEquals("c2", subscribed.get(0).getChannelId());
        // Listing subscriptions also stores the channel in the local database, with the name
        // seeded on the server.
        assertEquals("Sport", context.getDatabase().queryForId(Channel.class, "c2").getName());
    }

    @Test
    public void shareLinkAndUploadedScreenshotAreServed() throws Exception {
        Outcome<String> link = new Outcome<String>();
        social.shareChannelLink("c1", link);
        // Only the link's ending is checked, so the test holds on whatever host the server runs;
        // the link doubles as the failure message.
        assertTrue(link.get(), link.get().endsWith("/channels/c1"));

        // A 6×2 bitmap is used; its width of 6 is what the round trip must preserve.
        Bitmap picture = Bitmap.createBitmap(6, 2, Bitmap.Config.ARGB_8888);
        Outcome<Uri> uploaded = new Outcome<Uri>();
        social.uploadScreenshot(new Screenshot(picture, new ScreenshotInfo(null, Arrays.asList("a1"), null)), uploaded);
        // The returned Uri is fetched raw through the context's own HTTP client, waiting at most
        // 10 seconds, and decoded back into a bitmap.
        byte[] served = context.getHttpClient().submit(new GetRawRequest(uploaded.get())).get(10, TimeUnit.SECONDS);
        assertEquals(6, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());
    }

    @Test
    public void aurasOfAChannelArePagedAndStored() throws Exception {
        // Three auras are seeded, two in c1 and one in c2, so the fetch must filter by channel.
        server.put("aura", "{\"id\":\"a1\",\"rev\":\"1-a\",\"channelId\":\"c1\",\"links\":[]}");
        server.put("aura", "{\"id\":\"a2\",\"rev\":\"1-b\",\"channelId\":\"c1\",\"links\":[]}");
        server.put("aura", "{\"id\":\"a3\",\"rev\":\"1-c\",\"channelId\":\"c2\",\"links\":[]}");
        Outcome<List<String>> all = new Outcome<List<String>>();
        Social.getInstance(context).fetchAurasByChannel("c1", new PagingOptions(true, false, 10, 0), all);
        assertEquals(Arrays.asList("a1", "a2"), all.get());
        // Only c1's auras reach the local database; a3 is absent.
        assertEquals(new HashSet<String>(Arrays.asList("a1", "a2")), ids(context.getDatabase().queryForAll(Aura.class)));

        Outcome<List<String>> second = new Outcome<List<String>>();
        // With the last two paging arguments both 1, the page holds only a2, the second of c1's
        // two auras.
        Social.getInstance(context).fetchAurasByChannel("c1", new PagingOptions(false, false, 1, 1), second);
        assertEquals(Collections.singletonList("a2"), second.get());
    }

    /**
     * Reads the rating of a1 through the service; it is called before and after ann's like.
     */
    private LikeInfo auraRating() throws Exception {
        Outcome<LikeInfo> rating = new Outcome<LikeInfo>();
        social.getAuraRating("a1", rating);
        return rating.get();
    }

    /**
     * Collects ids into a set, so the database check ignores row order.
     */
    private static HashSet<String> ids(List<Aura> auras) {
        HashSet<String> ids = new HashSet<String>();
        for (Aura aura : auras) {
            ids.add(aura.getId());
        }
        return ids;
    }
}
