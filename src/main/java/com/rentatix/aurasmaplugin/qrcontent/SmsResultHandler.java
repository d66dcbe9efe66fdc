/*
 * Supplies ActionResultView with the three parts of an SMS result panel: the underlined display
 * text, the intent a tap fires, and the header string. Each override expects the ParsedResult to
 * be an SMSParsedResult.
 */
package com.rentatix.aurasmaplugin.qrcontent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;

import com.rentatix.skinned.templateapp4.R;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.SMSParsedResult;

/**
 * The panel shown to display a text message read from a QR Code; a tap opens the messaging app.
 */
public final class SmsResultHandler extends ActionResultView {

    public SmsResultHandler(final Context context) {
        super(context);
    }

    @Override
    protected final SpannableString getDisplayText(final ParsedResult result) {
        // Displays zxing's display form of the whole result, while createIntent uses only the
        // first number and the body.
        final SpannableString content = new SpannableString(result.getDisplayResult());
        // The span runs from 0 to the full length, so the whole text is underlined.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        return content;
    }

    @Override
    protected final Intent createIntent(final ParsedResult result) {
        // The cast fails for any other kind of result, and only the first number is used, so a
        // code listing several numbers addresses just the first.
        final SMSParsedResult smsResult = (SMSParsedResult) result;
        // The smsto URI picks the recipient, and sms_body prefills the message in the messaging
        // app.
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + smsResult.getNumbers()[0]))
                .putExtra("sms_body", smsResult.getBody());
    }

    @Override
    protected final int getHeader() {
        return R.string.rentatix_qr_sms_info_header;
    }
}
