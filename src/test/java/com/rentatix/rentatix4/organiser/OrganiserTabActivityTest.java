/*
 * Runs OrganiserTabActivity on Robolectric against the content server. The activity has three
 * tabs: browse at index 0, index 1, which finishes the activity, and Following at index 2. Tests
 * click views as a user would, then run the main looper with idle(). Server data arrives on other
 * threads, so results are polled with waitUntil and waitForText, which fail after 10 s. Fragments
 * are found by tag: tabs by their label string, the channel page by "detail" and the aura preview
 * by "AuraPreview". The activity field must be refreshed after a recreate, because every helper
 * reads it.
 */
package com.rentatix.rentatix4.organiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentatix.aurasmasdk.Aura;
import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.TestSdk;
import com.rentatix.skinned.templateapp4.R;
import com.rentatix.stubs.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

/**
 * The organiser behind the licence check, fed by the content-server stand-in: "alice" is logged in and
 * subscribes to channel ch-1 (owner Olive, 13 auras, liked once by "bob"); the context holds aura-1.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganiserTabActivityTest {

    private ContentServer server;
    private ActivityController<OrganiserTabActivity> screen;
    private OrganiserTabActivity activity;

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start();
        server.put("owner", "{\"id\":\"owner-1\",\"rev\":\"1\",\"name\":\"Olive\"}");
        server.put("channel", "{\"id\":\"ch-1\",\"rev\":\"1\",\"name\":\"Cats\",\"description\":\"All about cats\","
                + "\"ownerId\":\"owner-1\",\"privacy\":\"Public\",\"isDefault\":false}");
        // Thirteen auras, aura-1 to aura-13, all in ch-1, each with its own trigger id.
        for (int i = 1; i <= 13; i++) {
            server.put("aura", aura(i));
        }
        // Images exist only for the channel and for trigger-1.
        server.putImage("ch-1", png());
        server.putImage("trigger-1", png());
        // One user likes ch-1 and the user who logs in below follows it, so the channel starts
        // with one like and one subscription.
        server.like(server.addUser("bob"), "ch-1");
        server.subscribe(server.addUser("alice"), "ch-1");
        RentatixContext context = TestSdk.installInPlugin(RuntimeEnvironment.getApplication());
        TestSdk.logIn(context, "alice");
        // aura-1 is also put in the context's aura store.
        context.getAuraStore().add(new ObjectMapper().readValue(aura(1), Aura.class));
        // setup() drives the activity through create, start and resume, so the tab host exists
        // when the tests run.
        screen = Robolectric.buildActivity(OrganiserTabActivity.class).setup();
        activity = screen.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tabsShowTheSelectedOneAndViewfinderCloses() throws Exception {
        assertEquals(3, tabs().getTabWidget().getTabCount());
        assertTrue(fragment(R.string.rentatix_browse_tab_name) instanceof BrowseTabFragment);
        // Opening Following selects tab 2, and the text wait lets its load finish before the
        // colours are compared.
        waitForText(following().findViewById(R.id.rentatix_following_list), R.id.rentatix_following_item_name, "Cats");
        // The selected tab's background colour differs from the two unselected tabs, which share
        // one colour.
        assertNotEquals(tabColour(0), tabColour(2));
        assertEquals(tabColour(0), tabColour(1));
        tabs().getTabWidget().getChildTabViewAt(1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchingTabsClosesTheChannelPage() throws Exception {
        openChannel();
        // Switching to the browse tab must remove the channel page fragment.
        tabs().getTabWidget().getChildTabViewAt(0).performClick();
        idle();
        assertNull(detail());
    }

    @Test
    public void followingListsSubscribedChannelAndOpensItsPage() throws Exception {
        ListView list = (ListView) following().findViewById(R.id.rentatix_following_list);
        waitForText(list, R.id.rentatix_following_item_name, "Cats");
        waitForText(list, R.id.rentatix_following_item_owner, "Olive");
        // A count of one is shown in the singular; the returned row is then clicked as list
        // position 0.
        View row = waitForText(list, R.id.rentatix_following_item_likes, "1 like");
        list.performItemClick(row, 0, 0);
        idle();
        assertEquals("ch-1", detail().getArguments().getString("channelId"));
    }

    @Test
    public void followingServerErrorShowsTheErrorDialog() throws Exception {
        // The Following list request fails once with status 500.
        server.fail("/channels/listSubscribed", 500, "server_error", 1);
        following();
        waitUntil("an error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.rentatix_serverError), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void backFromChannelPageReloadsFollowing() throws Exception {
        // The toggle is disabled while a subscription request runs, so each click is followed by a
        // wait for it to be enabled again.
        ToggleButton subscribe = (ToggleButton) openChannel().findViewById(R.id.channel_info_subscribe);
        waitUntil("subscribe enabled", subscribe::isEnabled);
        subscribe.performClick();
        waitUntil("subscribe enabled", subscribe::isEnabled);
        // After unsubscribing, going back reloads Following, which is now empty, and removes the
        // channel page.
        activity.onBackPressed();
        ListView list = (ListView) fragment(R.string.rentatix_following_text).getView().findViewById(R.id.rentatix_following_list);
        waitUntil("an empty Following list", () -> list.getAdapter().getCount() == 0);
        assertNull(detail());
    }

    @Test
    public void channelPageShowsItsAurasAndLoadsMore() throws Exception {
        View page = openChannel();
        // The label reads "12+ Auras" while only part of the list is loaded.
        waitForText(page, R.id.channel_info_aura_more, "12+ Auras");
        waitForText(page, R.id.channel_info_description_tv, "All about cats");
        waitForText(page, R.id.channel_info_author_name, "Olive");
        GridView grid = (GridView) page.findViewById(R.id.rentatix_aurasGridView);
        // Selecting index 11 brings the end of the loaded part into view, which loads the rest:
        // the label becomes "13 Auras" and index 12 holds aura-13.
        grid.setSelection(11);
        waitForText(page, R.id.channel_info_aura_more, "13 Auras");
        assertEquals("aura-13", grid.getAdapter().getItem(12));
    }

    @Test
    public void channelWithoutAurasSaysSo() throws Exception {
        // With every aura removed, the page shows the no-auras message and hides the loading
        // placeholder.
        for (int i = 1; i <= 13; i++) {
            server.remove("aura", "aura-" + i);
        }
        View page = openChannel();
        waitForText(page, R.id.rentatix_channel_info_load_information_b, activity.getString(R.string.rentatix_me_no_auras));
        assertEquals(View.GONE, page.findViewById(R.id.channel_info_auras_loading_placeholder).getVisibility());
    }

    @Test
    public void channelGridTapOpensThePreviewAgainAfterItCloses() throws Exception {
        GridView grid = (GridView) openChannel().findViewById(R.id.rentatix_aurasGridView);
        waitForText(grid, R.id.rentatix_explore_grid_item_text, "Aura 1").performClick();
        idle();
        // Clicking the preview's view closes it; clicking the first grid cell must then open it
        // again for aura-1.
        preview().getView().performClick();
        idle();
        assertNull(preview());
        grid.getChildAt(0).performClick();
        idle();
        assertEquals("aura-1", preview().auraId);
    }

    @Test
    public void likeRaisesTheCount() throws Exception {
        View page = openChannel();
        waitForText(page, R.id.rentatix_channel_info_likes_tv, "1 like");
        // The like count rises to 2 on screen and on the server, and the like button is disabled
        // afterwards.
        page.findViewById(R.id.channel_info_like).performClick();
        waitForText(page, R.id.rentatix_channel_info_likes_tv, "2 likes");
        assertEquals(2, server.likeCount("ch-1"));
        assertFalse(page.findViewById(R.id.channel_info_like).isEnabled());
    }

    @Test
    public void unsubscribeThenSubscribeChangesServerAndButton() throws Exception {
        ToggleButton subscribe = (ToggleButton) openChannel().findViewById(R.id.channel_info_subscribe);
        waitUntil("subscribe enabled", subscribe::isEnabled);
        assertTrue(subscribe.isChecked());
        subscribe.performClick();
        waitUntil("subscribe enabled", subscribe::isEnabled);
        assertFalse(subscribe.isChecked());
        assertTrue(server.subscriptionsOf("alice").isEmpty());
        subscribe.performClick();
        waitUntil("subscribe enabled", subscribe::isEnabled);
        assertTrue(subscribe.isChecked());
        assertTrue(server.subscriptionsOf("alice").contains("ch-1"));
    }

    @Test
    public void shareOffersTheServersLink() throws Exception {
        openChannel().findViewById(R.id.channel_info_share).performClick();
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array keeps it for the
        // checks below; a lambda cannot assign to a local variable.
        waitUntil("a started activity", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text embeds the channel link built from the server's authority.
        assertEquals("Have a look at this channel: https://" + server.authority() + "/channels/ch-1",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void previewShowsOwnersNameAndOpensTheChannel() throws Exception {
        GridView grid = (GridView) fragment(R.string.rentatix_browse_tab_name).getView().findViewById(R.id.rentatix_browse_grid);
        grid.performItemClick(waitForText(grid, R.id.rentatix_explore_grid_item_text, "Aura 1"), 0, 0);
        idle();
        View preview = preview().getView();
        waitForText(preview, R.id.rentatix_explore_preview_channel_name, "Olive");
        // The channel button in the preview opens the page for ch-1 and closes the preview.
        preview.findViewById(R.id.rentatix_explore_channel_info_btn).performClick();
        idle();
        assertEquals("ch-1", detail().getArguments().getString("channelId"));
        assertNull(preview());
    }

    @Test
    public void previewOpenWhenTheScreenIsRecreatedShowsTheSameAura() throws Exception {
        GridView grid = (GridView) fragment(R.string.rentatix_browse_tab_name).getView().findViewById(R.id.rentatix_browse_grid);
        grid.performItemClick(waitForText(grid, R.id.rentatix_explore_grid_item_text, "Aura 1"), 0, 0);
        idle();
        // recreate() returns a new activity, so the field is replaced before the helpers use it
        // again; the preview must come back showing the same aura.
        activity = screen.recreate().get();
        idle();
        assertEquals("aura-1", preview().auraId);
        waitForText(preview().getView(), R.id.rentatix_explore_preview_channel_name, "Olive");
    }

    // ---- helpers ----

    private static String aura(int i) {
        return "{\"id\":\"aura-" + i + "\",\"rev\":\"1\",\"channelId\":\"ch-1\",\"name\":\"Aura " + i
                + "\",\"triggerId\":\"trigger-" + i + "\"}";
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 4×4 bitmap encoded as PNG, used for the channel and trigger images.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void idle() {
        // Runs every task already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int tabColour(int index) {
        // getCurrent() returns the drawable for the tab's present state; its colour list's default
        // colour is compared.
        Drawable background = tabs().getTabWidget().getChildTabViewAt(index).getBackground().getCurrent();
        return ((GradientDrawable) background).getColor().getDefaultColor();
    }

    private FragmentTabHost tabs() {
        return (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
    }

    private Fragment fragment(int tagId) {
        return activity.getSupportFragmentManager().findFragmentByTag(activity.getString(tagId));
    }

    private View following() {
        // Selecting tab 2 and idling lets the Following fragment create its view before it is
        // looked up.
        tabs().getTabWidget().getChildTabViewAt(2).performClick();
        idle();
        return fragment(R.string.rentatix_following_text).getView();
    }

    private AuraPreviewDialog preview() {
        return (AuraPreviewDialog) activity.getSupportFragmentManager().findFragmentByTag("AuraPreview");
    }

    private Fragment detail() {
        return activity.getSupportFragmentManager().findFragmentByTag("detail");
    }

    /** Opens the channel page from the Following tab, as a user does. */
    private View openChannel() throws Exception {
        ListView list = (ListView) following().findViewById(R.id.rentatix_following_list);
        list.performItemClick(waitForText(list, R.id.rentatix_following_item_name, "Cats"), 0, 0);
        idle();
        return detail().getView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    private static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // Idles before each check, so posted UI updates are applied; the sleep gives background
        // requests time to finish.
        for (idle(); !condition.getAsBoolean(); idle()) {
            assertTrue("no " + what + " within 10 s", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** Waits until a view under root (or a list's first row) shows the text; returns root or that row. */
    private static View waitForText(View root, int id, String expected) throws InterruptedException {
        View[] found = new View[1];
        try {
            waitUntil("\"" + expected + "\"", () -> {
                // For a list, the first visible row is checked; for any other view, the view
                // itself.
                found[0] = root instanceof AbsListView ? ((AbsListView) root).getChildAt(0) : root;
                return found[0] != null && expected.equals(text(found[0], id));
            });
        } catch (AssertionError e) {
            assertEquals(expected, found[0] == null ? null : text(found[0], id));
        }
        return found[0];
    }
}
