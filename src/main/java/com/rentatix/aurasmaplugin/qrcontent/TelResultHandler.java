/*
 * Supplies ActionResultView with the three parts of a phone-number panel: the underlined number, a
 * dial intent, and the header string. Each override casts the ParsedResult to a TelParsedResult.
 */
package com.rentatix.aurasmaplugin.qrcontent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;

import com.rentatix.skinned.templateapp4.R;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.TelParsedResult;

/**
 * The panel shown to display a phone number read from a QR Code; a tap opens the dialler.
 */
public final class TelResultHandler extends ActionResultView {

    public TelResultHandler(final Context context) {
        super(context);
    }

    @Override
    protected final SpannableString getDisplayText(final ParsedResult result) {
        // Shows the bare number, while createIntent uses the full tel URI.
        final SpannableString content = new SpannableString(((TelParsedResult) result).getNumber());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        return content;
    }

    @Override
    protected final Intent createIntent(final ParsedResult result) {
        // ACTION_DIAL opens the dialler with the number filled in; the user still places the call.
        return new Intent(Intent.ACTION_DIAL, Uri.parse(((TelParsedResult) result).getTelURI()));
    }

    @Override
    protected final int getHeader() {
        return R.string.rentatix_qr_tel_info_header;
    }
}
