/*
 * Receives the getAura result, stores the name in the tab's names map so later cells read it
 * directly, then posts itself to the UI thread, where run() sets the text.
 */
package com.rentatix.rentatix4.organiser;

import android.widget.TextView;

import com.rentatix.aurasmasdk.Aura;
import com.rentatix.aurasmasdk.ResultCallback;

/**
 * Caches an aura's name for the Browse tab and shows it in nameView on the UI thread.
 */
final class BrowseNameCallback implements ResultCallback, Runnable {
    final BrowseTabFragment tab;
    final String auraId;
    final TextView nameView;
    private String name;

    BrowseNameCallback(BrowseTabFragment tab, String auraId, TextView nameView) {
        this.tab = tab;
        this.auraId = auraId;
        this.nameView = nameView;
    }

    @Override
    public final void onResult(Object result, Throwable error) {
        // A detached fragment has a null getActivity(), so nothing is cached or shown.
        if (error != null || tab.getActivity() == null) {
            AuraLoadCallback.logError("BrowseTab", "getAura failed:", error);
            return;
        }
        // The name is kept in a field because run() takes no arguments and reads it later on the
        // UI thread.
        name = ((Aura) result).getName();
        tab.names.put(auraId, name);
        tab.getActivity().runOnUiThread(this);
    }

    @Override
    public final void run() {
        nameView.setText(name);
    }
}
