package com.rentatix.rentatix4.organiser;

import android.view.View;

/**
 * Opens the preview of the aura whose key was captured when the grid cell was bound.
 */
final class GridItemClickListener implements View.OnClickListener {
	final AuraGridAdapter adapter;
	final String item;

	GridItemClickListener(AuraGridAdapter adapter, String item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public final void onClick(View view) {
		adapter.fragment.showAuraPreview(item);
	}
}
