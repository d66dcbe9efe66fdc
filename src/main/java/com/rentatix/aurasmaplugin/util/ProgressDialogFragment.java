package com.rentatix.aurasmaplugin.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/** An indeterminate progress dialog; its dismissal is passed on to a host activity that listens for it. */
public final class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance(int titleRes, int messageRes) {
        Bundle args = new Bundle();
        args.putInt("title", titleRes);
        args.putInt("message", messageRes);
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(getArguments().getInt("title"));
        dialog.setMessage(getString(getArguments().getInt("message")));
        dialog.setIndeterminate(true);
        return dialog;
    }

    /** Dismisses the dialog on the UI thread; may be called from any thread, and again. */
    public void dismissProgress() {
        new Handler(Looper.getMainLooper()).post(new DismissProgressTask(this));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) getActivity()).onDismiss(dialog);
        }
    }
}
