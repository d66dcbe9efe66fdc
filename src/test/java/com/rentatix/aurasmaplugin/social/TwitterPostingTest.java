/*
 * Runs TwitterPosting end to end against an in-memory Twitter account that ShadowTwitterHelper
 * hands out. setUp saves consumer and access credentials through TwitterHelper and writes a small
 * picture file for the upload. post() launches the activity with the message and file-path extras
 * and clicks the post button. It then polls the main looper until the activity finishes, an error
 * dialog shows, or ten seconds pass. The tests read back what the account recorded: the statuses,
 * the media ids attached to each, and the uploaded bytes.
 */
package com.rentatix.aurasmaplugin.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.rentatix.skinned.templateapp4.R;
import com.rentatix.stubs.ShadowTwitterHelper;
import com.rentatix.stubs.TwitterStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Posting a screenshot to Twitter with the user's access saved, through a stand-in Twitter account. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTwitterHelper.class)
public class TwitterPostingTest {

    /**
     * Shared so the duplicate test can put the same text on the account before the activity posts
     * it.
     */
    private static final String MESSAGE = "Look at this aura!";

    private TwitterStandIn account;
    private File picture;

    @Before
    public void setUp() throws Exception {
        account = new TwitterStandIn();
        // The shadow reads this static field, so it is set before any TwitterHelper work; each
        // setUp replaces it with a fresh, empty account.
        ShadowTwitterHelper.account = account;
        TwitterHelper helper = new TwitterHelper(RuntimeEnvironment.getApplication());
        helper.saveConsumerCredentials("consumer-key", "consumer-secret", "rentatix://twitter");
        helper.saveAccessCredentials("access-token", "access-secret");
        // The file's bytes are later compared with what the account received, so any content works
        // as long as it is read back the same way.
        picture = File.createTempFile("shot", ".jpg");
        Files.write(picture.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
    }

    /** Opens TwitterPosting as ScreenshotShareActivity does, presses post and waits for the outcome. */
    private TwitterPosting post() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwitterPosting.class)
                .putExtra("twitterMessage", MESSAGE)
                .putExtra("twitterPostingFilepath", picture.getAbsolutePath());
        TwitterPosting posting = Robolectric.buildActivity(TwitterPosting.class, intent).setup().get();
        // Cleared after the activity is set up, so getLatestAlertDialog only sees dialogs raised
        // by the post click.
        ShadowAlertDialog.reset();
        posting.findViewById(R.id.rentatix_twitter_post_button).performClick();
        // The outcome arrives asynchronously, so the loop sleeps and drains the main looper
        // repeatedly; it stops on finish (success), on a showing error dialog, or after 10000 ms,
        // leaving the asserts to report a timeout.
        long deadline = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!posting.isFinishing() && !isError(ShadowAlertDialog.getLatestAlertDialog())
                && System.currentTimeMillis() < deadline);
        return posting;
    }

    private static boolean isError(AlertDialog dialog) {
        // ProgressDialog extends AlertDialog and is excluded, otherwise the progress shown while
        // posting would end the wait as if it were an error.
        return dialog != null && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog);
    }

    @Test
    public void postsTheMessageWithThePictureAndToastsSuccess() throws Exception {
        TwitterPosting posting = post();

        assertTrue(posting.isFinishing());
        assertEquals(1, account.statuses.size());
        assertEquals(MESSAGE, account.statuses.get(0));
        assertEquals(1, account.statusMedia.get(0).length);
        // The status's single media id is looked up in the account's stored media, and those bytes
        // must equal the file on disk.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), account.media.get(account.statusMedia.get(0)[0]));
        assertEquals("Posted to Twitter.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDuplicateStatusShowsItsMessageAndStays() throws Exception {
        // Posting MESSAGE straight to the account first makes the activity's post a duplicate; the
        // account still holds one status and the activity stays open with the duplicate message.
        account.twitter().updateStatus(new twitter4j.StatusUpdate(MESSAGE));
        TwitterPosting posting = post();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(posting.getString(R.string.rentatix_twitter_duplicate), shadowOf(dialog).getMessage());
        assertFalse(posting.isFinishing());
        assertEquals(1, account.statuses.size());
    }
}
