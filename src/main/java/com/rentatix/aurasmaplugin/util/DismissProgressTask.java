package com.rentatix.aurasmaplugin.util;

/** Dismisses a progress dialog on the UI thread. */
final class DismissProgressTask implements Runnable {
    final ProgressDialogFragment fragment;

    DismissProgressTask(ProgressDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Once removed (dismissed, or its activity gone) there is nothing left to dismiss.
        if (fragment.isAdded()) {
            fragment.dismissAllowingStateLoss();
        }
    }
}
