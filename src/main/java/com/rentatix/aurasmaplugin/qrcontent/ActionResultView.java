package com.rentatix.aurasmaplugin.qrcontent;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.widget.TextView;

import com.rentatix.skinned.templateapp4.R;
import com.google.zxing.client.result.ParsedResult;

/**
 * Displays a result whose content can be clicked to start a matching activity.
 */
public abstract class ActionResultView extends ResultView {
    /**
     * Creates the view.
     * @param context Init.
     */
    public ActionResultView(final Context context) {
        super(context);
    }

    @Override
    public void setResult(final ParsedResult result) {
        // The superclass inflates the layout first. Without it, findViewById below finds no
        // qr_info_content view.
        super.setResult(result);

        final TextView content =  (TextView) findViewById(R.id.qr_info_content);
        content.setText(getDisplayText(result));
        // Replaces the plain default text with the subclass's styled text and makes it clickable.
        content.setOnClickListener(new ResultClickListener(this, result));
    }

    /**
     * Gets the text to show the user.
     * @param result The QR result.
     * @return The text to show.
     */
    protected abstract SpannableString getDisplayText(ParsedResult result);

    /**
     * Gets the intent to start what is needed.
     * @param result QR result.
     * @return The intent that will start the view.
     */
    protected abstract Intent createIntent(ParsedResult result);
}
