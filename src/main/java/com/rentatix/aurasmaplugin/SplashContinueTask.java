package com.rentatix.aurasmaplugin;

/**
 * Runnable wrapper that calls startContext on the splash activity.
 */
final class SplashContinueTask implements Runnable {
  final SplashActivity activity;

  SplashContinueTask(SplashActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.startContext();
  }
}
