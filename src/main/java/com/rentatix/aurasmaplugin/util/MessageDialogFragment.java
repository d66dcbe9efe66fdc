package com.rentatix.aurasmaplugin.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/** A titled message with an OK button; when confirmCloses is set, OK calls the host activity's onConfirmed. */
public final class MessageDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public static MessageDialogFragment newInstance(int titleRes, int messageRes, boolean confirmCloses) {
        Bundle args = new Bundle();
        args.putInt("title", titleRes);
        args.putInt("message", messageRes);
        args.putBoolean("confirmCloses", confirmCloses);
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(args);
        // A dialog that closes its screen must be answered, not cancelled away.
        fragment.setCancelable(!confirmCloses);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt("title"))
                .setMessage(getArguments().getInt("message"))
                .setPositiveButton(android.R.string.ok, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (getArguments().getBoolean("confirmCloses") && getActivity() instanceof DialogConfirmListener) {
            ((DialogConfirmListener) getActivity()).onConfirmed();
        }
    }
}
