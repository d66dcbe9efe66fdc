package com.rentatix.rentatix4.organiser;

import android.view.View;

/**
 * Closes the aura preview when it is tapped.
 */
final class PreviewClickListener implements View.OnClickListener {
    final AuraPreviewDialog dialog;

    PreviewClickListener(AuraPreviewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
