package com.rentatix.rentatix4.util;

import android.content.Context;

import com.rentatix.aurasmaplugin.RentatixSetupCallback;
import com.rentatix.aurasmasdk.ResultCallback;
import com.rentatix.aurasmasdk.http.AuthService;

final class GuestCreatedCallback implements ResultCallback {
	final RentatixSetupCallback callback;
	final Context context;
	final AuthService auth;

	GuestCreatedCallback(RentatixSetupCallback callback,
			Context context, AuthService auth) {
		this.callback = callback;
		this.context = context;
		this.auth = auth;
	}

	@Override
	public final void onResult(Object result, Throwable error) {
		onGuestCreated((String) result, error);
	}

  /**
   * Answers loginAsGuest: stores the new guest username and logs in with it, so
   * GuestStoredCallback finishes the load. A creation error is reported as warning 106 and
   * finishes the load as a failed login does, with no username to store or log in with.
   */
  private void onGuestCreated(String username, Throwable createGuestError){
    if (createGuestError != null) {
      AuthHelper.reportAuthError("create guest failed", createGuestError, this.callback, 106);
      AuthHelper.loadingInProgress = false;
      AuthHelper.syncAndFinish(this.context, this.callback, false);
      return;
    }
    AuthHelper.saveUsername(this.context, username);
    AuthHelper.loginWithUsername(username, this.context, this.auth, this.callback);
	}
}
