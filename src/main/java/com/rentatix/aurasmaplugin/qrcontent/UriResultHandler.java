/*
 * Supplies ActionResultView with the three parts of a link panel: the underlined URI, a view
 * intent for it, and the header string. Each override casts the ParsedResult to a URIParsedResult.
 */
package com.rentatix.aurasmaplugin.qrcontent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;

import com.rentatix.skinned.templateapp4.R;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.URIParsedResult;

/**
 * The panel shown to display a link read from a QR Code; a tap opens it.
 */
public final class UriResultHandler extends ActionResultView {

    public UriResultHandler(final Context context) {
        super(context);
    }

    @Override
    protected final SpannableString getDisplayText(final ParsedResult result) {
        // The same URI string is shown here and opened by createIntent.
        final SpannableString content = new SpannableString(((URIParsedResult) result).getURI());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        return content;
    }

    @Override
    protected final Intent createIntent(final ParsedResult result) {
        // ACTION_VIEW lets the system choose an app by the URI's scheme.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(((URIParsedResult) result).getURI()));
    }

    @Override
    protected final int getHeader() {
        return R.string.rentatix_qr_uri_info_header;
    }
}
