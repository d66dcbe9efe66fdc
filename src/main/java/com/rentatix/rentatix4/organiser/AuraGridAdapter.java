/*
 * Binds grid cells for aura keys. Each cell is inflated or recycled, tagged with its key and wired
 * to open that aura's preview. Its name and thumbnail are filled from the fragment's auras and
 * thumbnails caches, and a missing entry is handed to the fragment's loaders together with the
 * cell's view. Binding the last position while the fragment still has auras to load starts a fetch
 * of the next page.
 */
package com.rentatix.rentatix4.organiser;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentatix.aurasmasdk.Aura;
import com.rentatix.skinned.templateapp4.R;

final class AuraGridAdapter extends ArrayAdapter<String> {
	final ChannelInfoFragment fragment;

	AuraGridAdapter(ChannelInfoFragment fragment, Context context,
			int layoutResourceId) {
		super(context, layoutResourceId);
		this.fragment = fragment;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewGroup) {
		// A recycled cell is reused as it is, so every field that depends on the key has to be set
		// again below.
		RelativeLayout layout = view == null ? (RelativeLayout) LayoutInflater
				.from(fragment.getActivity()).inflate(
						R.layout.rentatix_explore_grid_item, viewGroup, false)
				: (RelativeLayout) view;
		String key = getItem(i);
		// Tag and listener are replaced on every bind so that a recycled cell never opens the aura
		// of its previous key.
		layout.setTag(key);
		layout.setOnClickListener(new GridItemClickListener(this, key));

		TextView text = (TextView) layout
				.findViewById(R.id.rentatix_explore_grid_item_text);
		if (fragment.auras.containsKey(key)) {
			text.setText(fragment.auras.get(key).getName());
		} else {
			// Passes the cell's TextView so the name can be written into this cell once it is
			// loaded.
			fragment.loadAuraName(key, text);
		}

		ImageView image = (ImageView) layout
				.findViewById(R.id.rentatix_explore_grid_item_image);
		if (fragment.thumbnails.containsKey(key)) {
			image.setImageBitmap(fragment.thumbnails.get(key));
		} else {
			fragment.loadThumbnail(key, image);
		}

		// The last item is being shown: load the next page in the background
		if (!fragment.allAurasLoaded && i == fragment.adapter.getCount() - 1) {
			// Paging runs off the UI thread and is skipped once every aura is loaded.
			new Thread(new LoadMoreRunnable(this)).start();
		}

		return layout;
	}

}
