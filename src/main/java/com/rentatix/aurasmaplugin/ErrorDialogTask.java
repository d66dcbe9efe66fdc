package com.rentatix.aurasmaplugin;

import com.rentatix.aurasmaplugin.util.MessageDialogFragment;
import com.rentatix.skinned.templateapp4.R;

/**
 * Class that shows an error text based on the resources given. The dialog is marked
 * fatal when the message is the startup failure.
 *
 */
final class ErrorDialogTask implements Runnable
{

    /**
     * The title and message resources
     */
    final int titleRes;
    final int messageRes;

    /**
     * The reference to the currently running activity
     */
    final AurViewActivity activity;

    /**
     * Constructor to generate the class with all the neccesary variables.
     * @param activity will set the current activity
     * @param titleRes will set the current title resource
     * @param messageRes will set the current message resource
     */
    ErrorDialogTask(AurViewActivity activity,
                   int titleRes,
                   int messageRes)
    {
        this.activity = activity;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
    }

    @Override
    public final void run()
    {
        // The progress dialog is stopped before the error dialog appears.
        activity.stopProgress();
        // The third argument marks the dialog fatal, which happens only for the startup-failure
        // message. Every dialog uses the fragment tag "tag".
        MessageDialogFragment.newInstance(
                this.titleRes,
                this.messageRes,
                this.messageRes == R.string.rentatix_startup_failed).show(activity.getFragmentManager(), "tag");
    }
}
