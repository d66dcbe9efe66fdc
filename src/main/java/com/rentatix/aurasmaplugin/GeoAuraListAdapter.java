/*
 * List adapter whose items are geo aura ids; it draws each row from the activity's aurasByGeoId
 * cache. A cached aura shows its name at once. Otherwise the row shows a spinner and asks
 * QueryService for the aura, handing a GeoAuraCallback the row's text and spinner views so the
 * result lands in the right row later. Each bind also installs a GeoAuraClickListener for the
 * row's id.
 */
package com.rentatix.aurasmaplugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentatix.aurasmasdk.Aura;
import com.rentatix.aurasmasdk.QueryService;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.skinned.templateapp4.R;

final class GeoAuraListAdapter extends ArrayAdapter<String> {

    final AurViewActivity activity;

    GeoAuraListAdapter(AurViewActivity activity, Context context, int resource) {
        super(context, resource);
        this.activity = activity;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a non-null convertView is reused, so every piece of view state below
        // is set on each bind, not only when the row is inflated.
        FrameLayout itemLayout = (FrameLayout) convertView;

        if (itemLayout == null) {
            // inflate it from xml
            LayoutInflater vi = LayoutInflater.from(activity);
            itemLayout = (FrameLayout) vi.inflate(R.layout.rentatix_geo_list_element, parent, false);
        }

        TextView textView = (TextView) itemLayout.findViewById(R.id.rentatix_geo_list_elem_text);

        ProgressBar spinner = (ProgressBar) itemLayout.findViewById(R.id.rentatix_geo_list_elem_spinner);

        String auraId = getItem(position);
        Aura geoAura = activity.aurasByGeoId.get(auraId);
        // Marks the row's current item, so a lookup that finishes after the row was rebound leaves
        // it alone.
        textView.setTag(auraId);

        itemLayout.setOnClickListener(new GeoAuraClickListener(this, auraId));

        if (geoAura != null) {
            textView.setText(geoAura.getName());
            textView.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.GONE);
            spinner.setVisibility(View.VISIBLE);

            // Scrolling an uncached row out and back in starts another lookup for the same id.
            try {
                QueryService queryService = QueryService.getInstance(activity.rentatixContext);
                queryService.getAura(auraId, new GeoAuraCallback(this, auraId, textView, spinner));
            } catch(RentatixException e) {
                // If the service cannot start, the row stays on its spinner.
                AurViewActivity.LOG.error("Failure starting cloud service, errorType: " + e.getErrorType(), e);
            }
        }

        return itemLayout;
    }
}
