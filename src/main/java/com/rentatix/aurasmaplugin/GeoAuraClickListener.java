package com.rentatix.aurasmaplugin;

import android.view.View;

import com.rentatix.skinned.templateapp4.R;

/**
 * Selecting an aura hands it to the session and hides the whole geo list.
 */
final class GeoAuraClickListener implements View.OnClickListener {

    final GeoAuraListAdapter adapter;
    final String auraName;

    GeoAuraClickListener(GeoAuraListAdapter adapter, String auraName) {
        this.adapter = adapter;
        this.auraName = auraName;
    }

    @Override public final void onClick(View v) {
        adapter.activity.rentatixSession.selectGeographicAura(auraName);
        View geoListHolder = adapter.activity.findViewById(R.id.rentatix_list_geo_auras);
        geoListHolder.setVisibility(View.GONE);
    }
}
