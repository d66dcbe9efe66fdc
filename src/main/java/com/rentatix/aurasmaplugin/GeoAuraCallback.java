/*
 * Receives the result of one geo aura lookup that GeoAuraListAdapter started for a single list
 * row. On success it caches the aura in the activity's aurasByGeoId map, so later binds of that
 * row skip the lookup, and it uses the aura's name. On failure it logs the error and falls back to
 * a generic string. Either way it posts a GeoAuraUiUpdate to the UI thread to show the text.
 */
package com.rentatix.aurasmaplugin;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentatix.aurasmasdk.Aura;
import com.rentatix.aurasmasdk.ResultCallback;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.skinned.templateapp4.R;

final class GeoAuraCallback implements ResultCallback<Aura> {

    final GeoAuraListAdapter adapter;
    final String auraId;
    final TextView textView;
    final ProgressBar progressBar;

    GeoAuraCallback(GeoAuraListAdapter adapter, String auraId, TextView textView, ProgressBar progressBar) {
        this.adapter = adapter;
        this.auraId = auraId;
        this.textView = textView;
        this.progressBar = progressBar;
    }

    @Override public final void onResult(Aura result, Throwable error) {
        String text;
        if (error != null) {
            if (error instanceof RentatixException) {
                RentatixException ex = (RentatixException) error;
                AurViewActivity.LOG.error("Error getting geo aura name! Error type: " + ex.getErrorType(), error);
            } else {
                AurViewActivity.LOG.error("Error getting geo aura name!", error);
            }

            text = adapter.activity.getString(R.string.rentatix_aura);
        } else {

            adapter.activity.aurasByGeoId.put(auraId, result);
            text = result.getName();
        }

        adapter.activity.runOnUiThread(new GeoAuraUiUpdate(this, text));
    }
}
