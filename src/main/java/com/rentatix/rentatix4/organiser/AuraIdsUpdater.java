/*
 * On the UI thread, appends one page of aura ids to the fragment's adapter and hides the loading
 * placeholder on the first page. It then decides whether more pages remain and writes the running
 * total into the "more" label.
 */
package com.rentatix.rentatix4.organiser;

import android.view.View;
import android.widget.TextView;

import com.rentatix.skinned.templateapp4.R;

import java.util.List;

final class AuraIdsUpdater implements Runnable	{

	final AuraIdsCallback parent;
	final List auraIds;

	AuraIdsUpdater(AuraIdsCallback parent, List auraIds) {
		super();
		this.parent = parent;
		this.auraIds = auraIds;
	}

	@Override
	public final void run() {
		// The fragment may have lost its view between the post and this run; then nothing is
		// added.
		if (parent.fragment.getView() == null) {
			return;
		}

		parent.fragment.adapter.addAll(auraIds);
		if (parent.pageIndex == 0) {
			// An empty first page also swaps the information text for the no-auras message.
			if (auraIds.size() == 0) {
				parent.fragment.getView().findViewById(R.id.channel_info_auras_loading_placeholder).setVisibility(View.GONE);
				((TextView)(parent.fragment.getView().findViewById(R.id.rentatix_channel_info_load_information_b))).setText(R.string.rentatix_me_no_auras);
			} else {
			parent.fragment.getView().findViewById(R.id.channel_info_auras_loading_placeholder).setVisibility(View.GONE);
			}
		}
		// A page of fewer than 12 ids means every aura has been loaded
		parent.fragment.allAurasLoaded = auraIds.size() != 12;
		
		// Example: pages of 12 and then 5 ids leave 17 in the adapter with allAurasLoaded true,
		// giving "17 Auras". A single full page of 12 gives "12+ Auras", and a total of 1 gives "1
		// Aura".
		int adapterCount = parent.fragment.adapter.getCount();
		StringBuilder auras_count_text = new StringBuilder()
		.append(adapterCount).append(parent.fragment.allAurasLoaded?"":"+").append(adapterCount==1?" Aura":" Auras");
		
		parent.fragment.getView().findViewById(R.id.channel_info_aura_more).setVisibility(View.VISIBLE);

		((TextView)(parent.fragment.getView().findViewById(R.id.channel_info_aura_more))).setText(auras_count_text.toString());
	}

}
