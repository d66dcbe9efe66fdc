package com.rentatix.aurasmaplugin;

import android.view.View;

/**
 * This must run on the UI thread. It swaps the spinner for the text on both success and fallback,
 * unless the row has since been rebound to another aura.
 */
final class GeoAuraUiUpdate implements Runnable {

    final GeoAuraCallback parent;
    final String text;

    GeoAuraUiUpdate(GeoAuraCallback parent, String text) {
        this.parent = parent;
        this.text = text;
    }

    @Override public final void run() {
        if (!parent.auraId.equals(parent.textView.getTag())) {
            return;
        }
        parent.textView.setVisibility(View.VISIBLE);
        parent.progressBar.setVisibility(View.GONE);

        parent.textView.setText(text);
    }
}
