/*
 * Takes the like count and whether the user already liked, and hands them to LikesUpdater on the
 * UI thread.
 */
package com.rentatix.rentatix4.organiser;

import com.rentatix.aurasmasdk.LikeInfo;
import com.rentatix.aurasmasdk.ResultCallback;

final class LikesCallback implements ResultCallback {
	
	final ChannelInfoFragment fragment;

	LikesCallback(final ChannelInfoFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	@SuppressWarnings("hiding")
	public final void onResult(final Object resultLikeInfo, final Throwable error) {
		handleLikes((LikeInfo) resultLikeInfo, error);
	}

	private void handleLikes(final LikeInfo likeInfo, final Throwable error) {			    	
        
		// A failure or a detached fragment is only logged, so the likes row keeps its earlier
		// state.
		if (error != null || fragment.getActivity() == null || fragment.getView() == null) {
			AuraLoadCallback.logError("ChannelInfo", "getLikes failed:", error);
		} else {
			fragment.getActivity().runOnUiThread(new LikesUpdater(this, likeInfo));	
		}
	}
    
}
