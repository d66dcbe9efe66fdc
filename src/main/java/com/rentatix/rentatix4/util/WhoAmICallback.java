/*
 * Handles the current-user check made for a Guest session. An expired token starts a fresh login
 * with the stored username, and GuestStoredCallback then finishes that load. Any other error is
 * reported as warning 105. Success or a non-expiry error goes straight to syncAndFinish.
 */
package com.rentatix.rentatix4.util;

import android.content.Context;

import com.rentatix.aurasmaplugin.RentatixSetupCallback;
import com.rentatix.aurasmasdk.ResultCallback;
import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.http.AuthService;

final class WhoAmICallback implements ResultCallback {
	final Context context;
	final AuthService auth;
	final RentatixSetupCallback callback;

	WhoAmICallback(Context context, AuthService auth,
			RentatixSetupCallback callback) {
		this.context = context;
		this.auth = auth;
		this.callback = callback;
	}

	@Override
	public final void onResult(Object result, Throwable whoAmIError) {
		onWhoAmIResult(whoAmIError);
	}

  private void onWhoAmIResult(Throwable whoAmIError){
    if (whoAmIError != null){
      // Expired token: log in again with the stored username
      if(whoAmIError instanceof RentatixException
          && RentatixErrorType.EXPIRED_TOKEN.equals((((RentatixException)whoAmIError).getErrorType()))){
        // Set before logging in again because GuestStoredCallback, or the catch in
        // loginWithUsername, clears it when this login ends.
        AuthHelper.loadingInProgress = true;
        // The stored username is passed as loadUsername returns it, including null when nothing
        // was saved.
        AuthHelper.loginWithUsername(AuthHelper.loadUsername(this.context),
            this.context, this.auth, this.callback);
        // Returns early so that onLoaded is not called twice, since the login's callback calls
        // syncAndFinish.
        return;
      }
      else {
        AuthHelper.reportAuthError("whoami guest failed", whoAmIError, this.callback, 105);
      }
    }
    // A sync is requested only when whoAmIError is null, but onLoaded runs in both cases.
    AuthHelper.syncAndFinish(this.context, this.callback, whoAmIError == null);
	}
}
