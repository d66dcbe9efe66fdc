/*
 * Ends a login started by loginWithUsername. On success it saves the returned username, and on
 * failure it reports warning 105. In both cases it clears the loading flag and calls
 * syncAndFinish, which syncs only on success.
 */
package com.rentatix.rentatix4.util;

import android.content.Context;

import com.rentatix.aurasmaplugin.RentatixSetupCallback;
import com.rentatix.aurasmasdk.ResultCallback;

final class GuestStoredCallback implements ResultCallback {
	final Context context;
	final RentatixSetupCallback callback;

	GuestStoredCallback(Context context, RentatixSetupCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public final void onResult(Object result, Throwable loginError) {
		onGuestStored((String) result, loginError);
	}

  private void onGuestStored(String username, Throwable loginError){
    if (loginError == null)
      AuthHelper.saveUsername(this.context, username);
    else
      AuthHelper.reportAuthError("create guest failed", loginError, this.callback, 105);
    // Cleared before finishing so that a new authenticate call can load again.
    AuthHelper.loadingInProgress = false;
    AuthHelper.syncAndFinish(this.context, this.callback, loginError == null);
	}
}
