package com.rentatix.aurasmaplugin.util;

/** An activity told when the user confirms a MessageDialogFragment made to close it. */
public interface DialogConfirmListener {
    void onConfirmed();
}
