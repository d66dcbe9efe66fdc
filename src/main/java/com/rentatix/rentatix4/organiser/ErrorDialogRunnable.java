/*
 * Shows a MessageDialogFragment with the error title and the given message id.
 */
package com.rentatix.rentatix4.organiser;

import com.rentatix.aurasmaplugin.util.MessageDialogFragment;
import com.rentatix.skinned.templateapp4.R;

final class ErrorDialogRunnable implements Runnable	{

	final ChannelInfoFragment fragment;
	final int errorMessageId;

	ErrorDialogRunnable(ChannelInfoFragment fragment, int errorMessageId) {
		super();
		this.fragment = fragment;
		this.errorMessageId = errorMessageId;
	}

	@Override
	public final void run() {
		// Must run while the fragment is attached, since it reads the activity's fragment manager.
		MessageDialogFragment.newInstance(R.string.rentatix_error, errorMessageId, true).show(fragment.getActivity().getFragmentManager(), "tag");
	}

}
