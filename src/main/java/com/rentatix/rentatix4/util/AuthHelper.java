/*
 * Signs the user in to the Rentatix SDK and reports the outcome through a RentatixSetupCallback.
 * authenticate reads the AuthService state. A Guest state checks the current user through
 * WhoAmICallback, and any other state goes to loadRentatix. loadRentatix logs in with the username
 * kept in shared preferences or, when none is stored, creates a guest through
 * GuestCreatedCallback, which saves and logs in with the new name. Each successful request ends in
 * syncAndFinish. The static loadingInProgress flag is shared with those callbacks and is cleared
 * by the callback or catch block that ends a load.
 */
package com.rentatix.rentatix4.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentatix.rentatix4.organiser.AuraLoadCallback;
import com.rentatix.aurasmaplugin.RentatixContextHolder;
import com.rentatix.aurasmaplugin.RentatixSetupCallback;
import com.rentatix.aurasmaplugin.errors.RentatixPluginErrorType;
import com.rentatix.aurasmaplugin.errors.RentatixPluginException;
import com.rentatix.aurasmasdk.SyncService;
import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.errors.RentatixServerException;
import com.rentatix.aurasmasdk.http.AuthService;
import com.rentatix.aurasmasdk.util.Logger;

public final class AuthHelper {
	static final Logger logger;
	static boolean loadingInProgress;

	/**
	 * Only a RentatixException raised while getting the AuthService or its state becomes a
	 * RENTATIX_CANT_CREATE_AUTH exception. Errors from the login requests arrive through
	 * onLoadFail or onLoadWarning instead.
	 */
	public static void authenticate(Context context,
			RentatixSetupCallback callback) throws RentatixPluginException {
		try {
			AuthService auth = AuthService.getInstance(RentatixContextHolder
					.getRentatixContext(context));
			switch (auth.getState()) {
			case Guest:
				checkCurrentUser(context, auth, callback);
				break;
			default:
				loadRentatix(context, auth, callback);
			}
		} catch (RentatixException error) {
			logger.error("Error getting Auth service, errorType: "
					+ error.getErrorType(), error, new Object[0]);
			throw new RentatixPluginException(context, error,
					RentatixPluginErrorType.RENTATIX_CANT_CREATE_AUTH);
		}
	}

	/**
	 * Synchronized on the class, so the check and the set of loadingInProgress happen as one step.
	 * A second call during a load fails at once with code 9 instead of starting another login.
	 */
	private synchronized static void loadRentatix(Context context,
			AuthService auth, RentatixSetupCallback callback) {
		if (loadingInProgress) {
			logger.warn("Already loading Rentatix");
			callback.onLoadFail(9);
		} else {
			loadingInProgress = true;
			// A null result means nothing is saved under AURPluginUsername, so a guest account is
			// created instead.
			String username = loadUsername(context);
			if (username != null) {
				loginWithUsername(username, context, auth, callback);
			} else {
				try {
					auth.loginAsGuest(new GuestCreatedCallback(callback,
							context, auth));
				} catch (RentatixException error) {
					AuraLoadCallback.logError("AuthHelper",
							"error calling whoami user: ", error);
					// Code 10 means the request could not be issued at all, so no callback
					// clears the flag.
					loadingInProgress = false;
					callback.onLoadFail(10);
				}
			}
		}
	}

	/**
	 * Shared by loadRentatix, GuestCreatedCallback and WhoAmICallback. GuestStoredCallback
	 * finishes the load and clears the flag.
	 */
	static void loginWithUsername(String username, Context context,
			AuthService auth, RentatixSetupCallback callback) {
		try {
			auth.login(username, new GuestStoredCallback(context, callback));
		} catch (RentatixException error) {
			AuraLoadCallback.logError("AuthHelper",
					"error calling whoami user: ", error);
			// GuestStoredCallback will not run, so the flag is cleared here.
			loadingInProgress = false;
			callback.onLoadFail(10);
		}
	}

	/**
	 * This path neither checks nor sets loadingInProgress, so its catch leaves the flag as it is.
	 */
	private static void checkCurrentUser(Context context, AuthService auth,
			RentatixSetupCallback callback) {
		try {
			auth.getCurrentUser(new WhoAmICallback(context, auth, callback));
		} catch (RentatixException error) {
			AuraLoadCallback.logError("AuthHelper",
					"error calling whoami user: ", error);
			callback.onLoadFail(10);
		}
	}

	/**
	 * A sync is requested only after a successful request. A failure to get SyncService is only
	 * logged, so every call ends with onLoaded.
	 */
	static void syncAndFinish(Context context, RentatixSetupCallback callback,
			boolean initialRequestSucceeded) {
		if (initialRequestSucceeded)
			try {
				SyncService.getInstance(
						RentatixContextHolder.getRentatixContext(context))
						.requestSync();
			} catch (RentatixException e) {
				AuraLoadCallback.logError("AuthHelper",
						"error calling SyncService.getService user: ", e);
			}
		callback.onLoaded();
	}

	/**
	 * Reports through onLoadWarning rather than onLoadFail. A server exception uses its own error
	 * code. A RentatixException of any type other than CANNOT_CONNECT, with errorCode 105, passes
	 * 105.
	 */
	static void reportAuthError(String tag, Throwable error,
			RentatixSetupCallback callback, int errorCode) {
		// Tested first, so a server exception never reaches the branches below.
		if (error instanceof RentatixServerException) {
			logger.error(tag + ", Error type: "
					+ ((RentatixServerException) error).getErrorType()
					+ ", " + error.getMessage());
			callback.onLoadWarning(((RentatixServerException) error).getErrorCode());
		} else if (error instanceof RentatixException) {
			logger.error(tag + " Error type: "
					+ ((RentatixException) error).getErrorType(), error, new Object[0]);
			// Connection problems are reported with their own warning code
			callback.onLoadWarning(error instanceof RentatixException
					&& ((RentatixException) error).getErrorType() == RentatixErrorType.CANNOT_CONNECT ? 104
					: errorCode);
		} else {
			logger.error(tag, error, new Object[0]);
			callback.onLoadWarning(errorCode);
		}
	}

	static void saveUsername(Context context, String username) {
		// The preferences file is named after the package and opened in private mode. apply
		// writes asynchronously.
		SharedPreferences.Editor editor = context
				.getApplicationContext()
				.getSharedPreferences(
						context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE)
				.edit();
		editor.putString("AURPluginUsername", username);
		editor.apply();
	}

	/**
	 * Reads the same file and key that saveUsername writes, and returns null when nothing has been
	 * saved.
	 */
	static String loadUsername(Context context) {
		return context
				.getApplicationContext()
				.getSharedPreferences(
						context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE)
				.getString("AURPluginUsername", null);
	}

	static {
		logger = new Logger("AuthHelper");
		loadingInProgress = false;
	}
}
