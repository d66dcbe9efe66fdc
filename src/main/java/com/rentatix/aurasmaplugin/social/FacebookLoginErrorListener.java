/*
 * Logs errors reported by the Facebook login button to the FacebookPosting log, passing the
 * exception along with its message; nothing is shown to the user.
 */
package com.rentatix.aurasmaplugin.social;

import com.facebook.FacebookException;
import com.facebook.widget.LoginButton;

final class FacebookLoginErrorListener implements LoginButton.OnErrorListener {
    private final FacebookPosting posting;

    FacebookLoginErrorListener(FacebookPosting posting) {
        this.posting = posting;
    }

    @Override
    public final void onError(FacebookException exception) {
        FacebookPosting.log.error("Facebook error: " + exception.getMessage(), exception, new Object[0]);
    }
}
