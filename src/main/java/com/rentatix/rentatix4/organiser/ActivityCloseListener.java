/*
 * Click listener that ends the OrganiserTabActivity it was built with by calling finish() on it,
 * whatever view was clicked.
 */
package com.rentatix.rentatix4.organiser;

import android.view.View;

/**
 * This class handles the button click
 */
final class ActivityCloseListener implements View.OnClickListener {
    final OrganiserTabActivity activity;

    ActivityCloseListener(OrganiserTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
