/*
 * Selects one geographic aura in the activity's session when its list row is clicked, then hides
 * the whole geo aura list; each row's listener carries its own aura id.
 */
package com.rentatix.aurasmaplugin;

import android.view.View;

import com.rentatix.skinned.templateapp4.R;

final class GeoAuraClickListener implements View.OnClickListener {

    final GeoAuraListAdapter adapter;
    final String auraId;

    GeoAuraClickListener(GeoAuraListAdapter adapter, String auraId) {
        this.adapter = adapter;
        this.auraId = auraId;
    }

    @Override public final void onClick(View v) {
        adapter.activity.rentatixSession.selectGeographicAura(auraId);
        View geoListHolder = adapter.activity.findViewById(R.id.rentatix_list_geo_auras);
        geoListHolder.setVisibility(View.GONE);
    }
}
