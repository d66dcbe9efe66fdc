package com.rentatix.aurasmaplugin.qrcontent;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.rentatix.skinned.templateapp4.R;
import com.google.zxing.client.result.ParsedResult;

/**
 * Handle clicking on an (underlined) segment of a QR result.
 */
final class ResultClickListener implements View.OnClickListener {
    /**
     * Needed for resources and the context.
     */
    final ActionResultView view;

    /**
     * The parsed data from the QR code.
     */
    final ParsedResult result;

    /**
     * Saves context for when the click is done.
     * @param v The view that was set up with the result.
     * @param qrResult The parsed QR result.
     */
    ResultClickListener(final ActionResultView v, final ParsedResult qrResult) {
        view = v;
        result = qrResult;
    }

    @Override
    public final void onClick(final View clickedView) {
        // The intent is built at click time from the stored result, not when the view is set up.
        final Intent intent = view.createIntent(result);

        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app handles the intent, so the user is told with the result's display
            // text instead of the app crashing.
            Toast.makeText(
                    clickedView.getContext(),
                    view.getResources().getString(
                            R.string.rentatix_qr_no_activity_found,
                            result.getDisplayResult()), Toast.LENGTH_LONG)
                    .show();
        }
    }
}
