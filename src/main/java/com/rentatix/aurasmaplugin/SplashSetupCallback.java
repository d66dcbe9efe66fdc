/*
 * Receives the outcome of loading the Rentatix context on the splash screen. Success continues
 * through onRentatixLoaded, a warning code is only logged, and a failure logs its code and shows
 * the startup-failed error.
 */
package com.rentatix.aurasmaplugin;

import com.rentatix.skinned.templateapp4.R;

final class SplashSetupCallback implements RentatixSetupCallback {
  final SplashActivity activity;

  SplashSetupCallback(SplashActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void onLoaded() {
    activity.onRentatixLoaded();
  }

  @Override
  public final void onLoadWarning(final int warningCode) {
    SplashActivity.LOG.warn("Getting Rentatix Context has warning code: " + warningCode);
  }

  @Override
  public final void onLoadFail(final int failureCode) {
    SplashActivity.LOG.error("Getting Rentatix Context failed with code: " + failureCode);
    activity.showStartupError(R.string.rentatix_startup_failed);
  }
}
