/*
 * Drives a QRInfoPane inside a bare Robolectric activity. Each check turns a scanned string into a
 * ZXing ParsedResult, hands it to showResult and idles the main looper. It then clicks the content
 * view and reads the next started intent from the activity's shadow. The helpers share the
 * activity and pane built in setUp, so show must run before tap or header can find the views. One
 * test walks every code kind, checking the intent's action, data and extras and the header text.
 * The other makes activity resolution strict, so a tap with no handler must end in a toast rather
 * than an intent.
 */
package com.rentatix.aurasmaplugin.qrcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.rentatix.skinned.templateapp4.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The QR info pane: each kind of code gets its view, and a tap on it starts the matching app. */
@RunWith(RobolectricTestRunner.class)
public class QRInfoPaneTest {

    private Activity activity;
    private QRInfoPane pane;

    /**
     * A new activity and pane are built before every test, so intents started in one test are not
     * read by another; setContentView attaches the pane so findViewById and clicks work through
     * the window.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        pane = new QRInfoPane(activity);
        activity.setContentView(pane);
    }

    /** Shows a scanned code as AurViewEventHandler.onParsedResult does; returns its content view. */
    private TextView show(String code) {
        // ResultParser picks the parsed type (URI, SMS, telephone, contact, calendar or text) from
        // the string alone; the Result carries no raw bytes or points, only the text and the QR
        // format.
        pane.showResult(0, ResultParser.parseResult(new Result(code, null, null, BarcodeFormat.QR_CODE)));
        // The looper is drained so any view work showResult posts has run before the content view
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (TextView) pane.findViewById(R.id.qr_info_content);
    }

    private Intent tap(String code) {
        show(code).performClick();
        // getNextStartedActivity pops the oldest intent the shadow recorded, so each tap reads the
        // intent its own click started, or null if none started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private String header() {
        return ((TextView) pane.findViewById(R.id.qr_info_header)).getText().toString();
    }

    @Test
    public void eachKindOfCodeStartsItsApp() {
        Intent uri = tap("https://example.com/menu");
        assertEquals(Intent.ACTION_VIEW, uri.getAction());
        assertEquals("https://example.com/menu", uri.getDataString());
        assertEquals(activity.getString(R.string.rentatix_qr_uri_info_header), header());

        // For smsto:5551234:See you the text after the second colon leaves the data URI and
        // travels as the sms_body extra, so the data is only smsto:5551234.
        Intent sms = tap("smsto:5551234:See you");
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5551234", sms.getDataString());
        assertEquals("See you", sms.getStringExtra("sms_body"));

        // A telephone code opens the dialer with the number (ACTION_DIAL) rather than placing a
        // call.
        Intent tel = tap("tel:5551234");
        assertEquals(Intent.ACTION_DIAL, tel.getAction());
        assertEquals("tel:5551234", tel.getDataString());

        Intent contact = tap("MECARD:N:Doe,Jane;TEL:5551234;EMAIL:jane@example.com;;");
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, contact.getData());
        // The name is checked with contains rather than equality, so any arrangement of the N
        // field's parts passes.
        assertTrue(contact.getStringExtra(ContactsContract.Intents.Insert.NAME).contains("Jane"));
        assertEquals("5551234", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("jane@example.com", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

        // A calendar code without an end ends when it begins.
        Intent event = tap("BEGIN:VEVENT\nSUMMARY:Launch\nDTSTART:20240102T100000Z\nEND:VEVENT");
        assertEquals(CalendarContract.Events.CONTENT_URI, event.getData());
        assertEquals("Launch", event.getStringExtra(CalendarContract.Events.TITLE));
        // getLongExtra falls back to 0, so a missing begin extra fails against the expected value
        // instead of passing quietly.
        long begin = event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        assertEquals(1704189600000L, begin);
        assertEquals(begin, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        // Plain text only shows; the pane holds one result at a time.
        TextView text = show("Hello there");
        assertEquals("Hello there", text.getText().toString());
        assertEquals(activity.getString(R.string.rentatix_qr_content_default_header), header());
        // With no click listener on plain text, a tap starts nothing.
        assertFalse(text.hasOnClickListeners());
        // Six results have been shown, yet one child remains: each showResult replaces what was
        // there.
        assertEquals(1, pane.getChildCount());
    }

    @Test
    public void withoutAnAppForTheCodeATapSaysSo() {
        // With checkActivities(true) Robolectric throws ActivityNotFoundException for intents no
        // registered activity handles, and nothing here handles the dial intent.
        shadowOf(activity.getApplication()).checkActivities(true);
        show("tel:5551234").performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The toast formats the no-activity string with the number alone, without the tel: prefix.
        assertEquals(activity.getString(R.string.rentatix_qr_no_activity_found, "5551234"),
                ShadowToast.getTextOfLatestToast());
    }
}
