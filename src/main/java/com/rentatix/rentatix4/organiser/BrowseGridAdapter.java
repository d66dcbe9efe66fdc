/*
 * Renders each Browse grid cell by reusing or inflating it, then filling the name and thumbnail
 * from BrowseTabFragment's shared maps. On a miss it asks the fragment to fetch the value, and the
 * fetch callback fills both the map and the passed view later.
 */
package com.rentatix.rentatix4.organiser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentatix.skinned.templateapp4.R;

/**
 * Grid of aura ids for BrowseTabFragment; names and thumbnails come from its caches or are fetched.
 */
final class BrowseGridAdapter extends ArrayAdapter<String> {
    final BrowseTabFragment tab;

    BrowseGridAdapter(BrowseTabFragment tab) {
        super(tab.getActivity(), R.layout.rentatix_explore_grid_item);
        this.tab = tab;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // Only a null view is inflated; attachToRoot is false because the GridView adds the
        // returned cell itself.
        View layout = view == null
                ? LayoutInflater.from(tab.getActivity()).inflate(R.layout.rentatix_explore_grid_item, viewGroup, false)
                : view;
        String auraId = getItem(i);
        TextView text = (TextView) layout.findViewById(R.id.rentatix_explore_grid_item_text);
        if (tab.names.containsKey(auraId)) {
            text.setText(tab.names.get(auraId));
        } else {
            // On a miss the TextView goes to loadName, whose callback sets the text once the aura
            // arrives.
            tab.loadName(auraId, text);
        }
        ImageView image = (ImageView) layout.findViewById(R.id.rentatix_explore_grid_item_image);
        if (tab.thumbnails.containsKey(auraId)) {
            image.setImageBitmap(tab.thumbnails.get(auraId));
        } else {
            // On a miss the ImageView goes to loadThumbnail, which fills it the same way once the
            // bitmap arrives.
            tab.loadThumbnail(auraId, image);
        }
        return layout;
    }
}
