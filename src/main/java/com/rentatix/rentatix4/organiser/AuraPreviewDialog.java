/*
 * Shows a full-screen preview of one aura. newInstance packs the ids and the channel-bar flag into
 * the arguments, and onCreate reads them back into fields. onCreateView builds the view and starts
 * ExploreRefreshRunnable on a new thread. The fetch methods send QueryService requests whose
 * callbacks hold this dialog, and errors reach the UI thread through showErrorMessage. On
 * dismissal, a target fragment that implements OnCompleteListener is told the preview is done.
 */
package com.rentatix.rentatix4.organiser;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rentatix.rentatix4.util.OnCompleteListener;
import com.rentatix.aurasmasdk.QueryService;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.skinned.templateapp4.R;

public final class AuraPreviewDialog extends DialogFragment	{

	/**
	 * These four are filled in onCreate from the arguments. triggerId is read from the "auraName"
	 * key.
	 */
	String auraId;
	String channelId;
	String triggerId;	
	boolean showChannelBar;
	/**
	 * Set only by newInstance. A dialog the framework recreates through the no-argument
	 * constructor has it null.
	 */
	private Bitmap previewBitmap;

	// Lets the callbacks in this package show an error on this dialog.
	static void showErrorMessage(AuraPreviewDialog dialog, int messageId) {
		dialog.showErrorMessage(messageId);
	}

	/**
	 * previewBitmap may be null, in which case the layout's default image stays. showChannelBar
	 * set to false hides the channel bar. All but the bitmap are kept in the arguments, so a
	 * dialog recreated after a rotation or a process restore shows the same aura.
	 */
	static AuraPreviewDialog newInstance(String auraId, String channelId, String triggerId, Bitmap previewBitmap, boolean showChannelBar) {
		AuraPreviewDialog exploreDialog = new AuraPreviewDialog();
		Bundle args = new Bundle();
		args.putString("auraId", auraId);
		args.putString("channelId", channelId);
		// The trigger id goes under the "auraName" key, and onCreate reads the same key, so the
		// two must change together.
		args.putString("auraName", triggerId);
		args.putBoolean("showChannelBar", showChannelBar);
		exploreDialog.setArguments(args);
		exploreDialog.previewBitmap = previewBitmap;
		return exploreDialog;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the arguments from newInstance. A dialog built with the bare constructor has
		// none.
		auraId = getArguments().getString("auraId");
		channelId = getArguments().getString("channelId");
		triggerId = getArguments().getString("auraName");
		showChannelBar = getArguments().getBoolean("showChannelBar");
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.rentatix_aura_preview, container, false);
		// A click anywhere on the content goes to PreviewClickListener.
		v.setOnClickListener(new PreviewClickListener(this));
		
		if (previewBitmap != null) {
			((ImageView) v.findViewById(R.id.rentatix_explore_preview_aura_image)).setImageBitmap(previewBitmap);
		}
		
		if (!showChannelBar) {
			v.findViewById(R.id.rentatix_explore_preview_channel_bar).setVisibility(View.GONE);
		} else if (channelId != null) {
			v.findViewById(R.id.rentatix_explore_channel_info_btn).setOnClickListener(new ChannelInfoClickListener(this));
		}
		
		// With no aura id there is nothing to fetch. The error is posted and a null view is
		// returned, so the dialog keeps the empty layout from onCreateDialog.
		if (auraId == null) {	
			showErrorMessage(R.string.rentatix_error_dialog);
			return null;
		} else {
			// Loading runs off the main thread, so anything it does to the UI must go back through
			// runOnUiThread, as showErrorMessage does.
			new Thread(new ExploreRefreshRunnable(this)).start();
		}

		return v;
	}
	
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// The empty layout is only a placeholder. DialogFragment replaces it with the view from
		// onCreateView when that view is not null.
		RelativeLayout mainLayout = new RelativeLayout(getActivity());
		mainLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(mainLayout);
		// Touching outside cancels the dialog, which also leads to onDismiss.
		dialog.setCanceledOnTouchOutside(true);
		
		dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.rentatix_dark_grey_box));
		// Called after setContentView so that the window fills the screen.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		return dialog;
	}


	/**
	 * Each fetch method turns an RentatixException from the context or the service into the generic
	 * error dialog.
	 */
	final void fetchAura(String auraId) {
		try {
			// The answer arrives later in AuraLoadCallback, which holds this dialog. The three
			// fetch methods below follow the same pattern with their own callbacks.
			QueryService.getInstance(AuraLoadCallback.getRentatixContext(getActivity()))
					.getAura(auraId, new AuraLoadCallback(this));
		} catch (RentatixException e) {
			showErrorMessage(R.string.rentatix_error_dialog);
		}
	}

    final void fetchChannel(String channelId) {
        try {
            QueryService.getInstance(AuraLoadCallback.getRentatixContext(getActivity())).getChannel(channelId, new ExploreChannelCallback(this));
        } catch (RentatixException e) {
            showErrorMessage(R.string.rentatix_error_dialog);
        }
    }

    final void fetchOwner(String id) {
        try {
            QueryService.getInstance(AuraLoadCallback.getRentatixContext(getActivity())).getOwner(id, new ExploreOwnerCallback(this));
        } catch (RentatixException e) {
            showErrorMessage(R.string.rentatix_error_dialog);
        }
    }

	final void fetchPreview(String id) {
		try {
			QueryService.getInstance(AuraLoadCallback.getRentatixContext(getActivity())).getPreview(id,
					new ExploreImageCallback(this));
		} catch (RentatixException e) {
            showErrorMessage(R.string.rentatix_error_dialog);
		}
	}

    /**
     * Can be called from any thread. It posts the dialog to the UI thread and does nothing once
     * the fragment has no activity.
     */
    private void showErrorMessage(int message_id) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new ExploreErrorDialog(this, message_id));
        }
    }

    /**
     * Puts a ChannelInfoFragment for channelId on top of the tab content and adds it to the back
     * stack, so Back returns to the tab, then closes this preview. Does nothing when detached.
     */
    public final void openChannelInfo(String channelId) {
        if (getActivity() != null) {
            Fragment detailFragment = new ChannelInfoFragment();
            Bundle args = new Bundle();
            args.putString("channelId", channelId);
            detailFragment.setArguments(args);
            FragmentTransaction transaction  = getActivity().getSupportFragmentManager().beginTransaction();
            // android.R.id.tabcontent is the container OrganiserTabActivity gives its
            // FragmentTabHost. The detail page is added over the tab, not swapped in, and
            // OrganiserTabActivity.onBackPressed relies on that back stack entry.
            transaction.add(android.R.id.tabcontent, detailFragment, "detail");
            transaction.addToBackStack("name");
            transaction.commit();
            // Dismissing after the commit runs onDismiss, which notifies the target fragment.
            dismiss();
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The opener sets this with setTargetFragment; AuraPreviewRunnable passes its
        // ChannelInfoFragment with request code 12.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            if (targetFragment instanceof OnCompleteListener) {
                ((OnCompleteListener) targetFragment).onComplete();
            }
        }
        super.onDismiss(dialog);
    }
}
