/*
 * Receives one aura fetched for a grid cell. If the fragment is still attached and has a view, it
 * caches the aura under its key and posts SetAuraTextRunnable to show the name on the UI thread.
 * Otherwise it logs the failure.
 */
package com.rentatix.rentatix4.organiser;

import android.widget.TextView;

import com.rentatix.aurasmasdk.Aura;
import com.rentatix.aurasmasdk.ResultCallback;

final class AuraCallback implements ResultCallback {
	final ChannelInfoFragment fragment;
	final String auraKey;
	final TextView textView;

	AuraCallback(ChannelInfoFragment fragment, String auraKey,
			TextView textView) {
		this.fragment = fragment;
		this.auraKey = auraKey;
		this.textView = textView;
	}

	@Override
	public final void onResult(Object result, Throwable error) {
		handleAura((Aura) result, error);
	}

  private void handleAura(Aura aura, Throwable error){
    // A detached fragment or a destroyed view also takes the else branch, so logError can receive
    // a null error.
    if (error == null && this.fragment.getActivity() != null && this.fragment.getView() != null) {
      // Cached before the UI post so that later binds of the same key read the name from auras
      // instead of loading it again.
      this.fragment.auras.put(this.auraKey, aura);
      this.fragment.getActivity().runOnUiThread(new SetAuraTextRunnable(this, aura));
    }
    else
      AuraLoadCallback.logError("ChannelInfo", "getAura failed:", error);
	}
}
