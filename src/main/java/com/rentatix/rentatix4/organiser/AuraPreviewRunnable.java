package com.rentatix.rentatix4.organiser;

import com.rentatix.aurasmasdk.Aura;

final class AuraPreviewRunnable implements Runnable	{

	final ChannelInfoFragment fragment;
	final String auraId;

	AuraPreviewRunnable(ChannelInfoFragment fragment, String auraId) {
		super();
		this.fragment = fragment;
		this.auraId = auraId;
	}

	@Override
	public final void run() {
		// The aura or its thumbnail may not be cached yet. The dialog then gets a null channel id,
		// trigger id and bitmap.
		final Aura aura = fragment.auras.get(auraId);
		String channelId = aura == null ? null : aura.getChannelId();
		AuraPreviewDialog exploreDialog = AuraPreviewDialog.newInstance(auraId, channelId, aura == null ? null : aura.getTriggerId()
				, fragment.thumbnails.get(auraId), false);
		
		// This fragment is the target, so dismissing the preview calls its onComplete if it
		// implements OnCompleteListener.
		exploreDialog.setTargetFragment(fragment, 12);
		
		exploreDialog.show(fragment.getActivity().getSupportFragmentManager(), "AuraPreview");
	}

}
