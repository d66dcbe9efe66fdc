/*
 * Performs a click on the Facebook login button of the posting screen when run, so login can be
 * started from code through the same handling as a user tap.
 */
package com.rentatix.aurasmaplugin.social;

import com.rentatix.skinned.templateapp4.R;
import com.facebook.widget.LoginButton;

final class FacebookLoginClickRunnable implements Runnable {
    private final FacebookPosting posting;

    FacebookLoginClickRunnable(FacebookPosting posting) {
        this.posting = posting;
    }

    @Override
    public final void run() {
        // The cast requires the view with this id to be a LoginButton; any other view type throws
        // ClassCastException here.
        LoginButton loginButton = (LoginButton) posting.findViewById(R.id.rentatix_facebook_login_button);
        loginButton.performClick();
    }
}
