/*
 * Runnable that delivers a stored tap position to the listener's touchWrapper and then clears the
 * listener's pendingTap.
 */
package com.rentatix.aurasmasdk.view;

final class TapDispatchRunnable implements Runnable {
  final GLTouchListener listener;
  final float x, y;

  TapDispatchRunnable(GLTouchListener l, float cx, float cy) {
    listener = l;
    x = cx;
    y = cy;
  }

  @Override
  public final void run() {
    listener.touchWrapper.didTap(x, y);
    listener.pendingTap = null;
  }
}
