/*
 * Handles connectivity broadcasts for AurViewActivity. When the broadcast reports no connectivity,
 * it logs a warning and shows a long toast. Otherwise it asks SyncService for a sync if the user
 * is signed in or a guest. Broadcasts with no extras are ignored.
 */
package com.rentatix.aurasmaplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.Toast;

import com.rentatix.aurasmasdk.AuthState;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.http.AuthService;
import com.rentatix.aurasmasdk.SyncService;
import com.rentatix.skinned.templateapp4.R;

final class ConnectivityReceiver extends BroadcastReceiver {
  final AurViewActivity activity;

  ConnectivityReceiver(AurViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onReceive(final Context context, final Intent intent) {
    final Bundle extras = intent.getExtras();

    if (extras != null) {
      // EXTRA_NO_CONNECTIVITY reads as false when absent, so a broadcast with extras but without
      // this flag is treated as connected.
      if (extras.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY)) {
        AurViewActivity.LOG.warn("No connectivity - app may not work correctly.");

        Toast.makeText(activity.getApplicationContext(), R.string.rentatix_connectivity_warning,
            Toast.LENGTH_LONG).show();
      } else {
        final SyncService syncService;
        final AuthService authService;
        try {
          authService = AuthService.getInstance(activity.rentatixContext);
          final AuthState currentState = authService.getState();
          // Sync is requested only in the User and Guest auth states; any other state skips it.
          if (AuthState.User == currentState || AuthState.Guest == currentState) {
            syncService = SyncService.getInstance(activity.rentatixContext);
            syncService.requestSync();
          }
        } catch (RentatixException e) {
          // Failures getting either service or the auth state are logged with their error type,
          // and no retry is made.
          AurViewActivity.LOG.error("Error syncing: " + e.getErrorType().toString(), e, new Object[0]);
        }
      }
    }
  }
}
