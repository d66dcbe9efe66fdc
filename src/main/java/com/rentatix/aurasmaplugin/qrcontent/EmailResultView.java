/*
 * Shows a scanned email address as underlined text. When clicked, it builds a send-to intent that
 * opens a mail composer addressed to it with the QR subject and body.
 */
package com.rentatix.aurasmaplugin.qrcontent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;

import com.rentatix.skinned.templateapp4.R;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;

/**
 * The panel shown to display an email address read from a QR Code.
 */
public final class EmailResultView extends ActionResultView {
    /**
     * Default constructor which helps to init the view.
     * @param context Init.
     */
    public EmailResultView(final Context context) {
        super(context);
    }

    @Override
    protected final SpannableString getDisplayText(final ParsedResult result) {
        final EmailAddressParsedResult emailResult = (EmailAddressParsedResult) result;
        // Displays only the address, not the subject or body.
        final SpannableString content = new SpannableString(emailResult.getEmailAddress());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        return content;
    }

    @Override
    protected final Intent createIntent(final ParsedResult result) {
        final EmailAddressParsedResult emailResult = (EmailAddressParsedResult) result;
        // Uri.fromParts encodes the address as the mailto scheme-specific part with no fragment,
        // so characters in it are escaped rather than read as URI syntax. Subject and body go in
        // as extras, possibly null.
        final Intent intent = new Intent(Intent.ACTION_SENDTO)
                .setData(Uri.fromParts("mailto", emailResult.getEmailAddress(), null))
                .putExtra(Intent.EXTRA_SUBJECT, emailResult.getSubject())
                .putExtra(Intent.EXTRA_TEXT, emailResult.getBody());

        return intent;
    }

    /**
     * Header shown above the address.
     */
    @Override
    protected final int getHeader() {
        return R.string.rentatix_qr_email_info_header;
    }
}
