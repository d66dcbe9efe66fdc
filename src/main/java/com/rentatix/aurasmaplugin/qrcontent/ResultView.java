package com.rentatix.aurasmaplugin.qrcontent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentatix.skinned.templateapp4.R;
import com.google.zxing.client.result.ParsedResult;

/**
 * Contains the default format for the text based info displayed when a QR Code is read.
 */
public class ResultView extends LinearLayout {
    /**
     * Creates the header and default content view for QR display.
     * @param context Init.
     */
    public ResultView(final Context context) {
        super(context);
    }

    /**
     * Builds the contents of the result view.
     * @param result The result to show.
     */
    public void setResult(final ParsedResult result) {
        // Do inflating.
        final LayoutInflater inflater = (LayoutInflater) getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's root layout params are not applied. addView
        // then gives it default ones.
        final View view = inflater.inflate(R.layout.rentatix_default_qr_info, null);

        addView(view);

        // These lookups search the newly added child. Subclasses rely on the same qr_info_content
        // id.
        final TextView title = (TextView) findViewById(R.id.qr_info_header);
        final TextView data = (TextView) findViewById(R.id.qr_info_content);

        title.setText(getHeader());
        data.setText(getDefaultDisplayText(result));
    }

    /**
     * Gets the header, or any format-specific value for the view.
     * @return The header for default QR content.
     */
    protected int getHeader() {
        // Subclasses override this to give a type-specific header resource.
        return R.string.rentatix_qr_content_default_header;
    }

    /**
     * Gets the plain display text of the result.
     * @param result The QR result.
     * @return The text to show.
     */
    private static String getDefaultDisplayText(final ParsedResult result) {
        return result.getDisplayResult();
    }
}
