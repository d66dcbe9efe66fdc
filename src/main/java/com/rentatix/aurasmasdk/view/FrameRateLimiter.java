/*
 * Paces a loop to a fixed period: each waitForNextFrame call sleeps in 1 ms steps until the
 * scheduled time, then moves the schedule one period on.
 */
package com.rentatix.aurasmasdk.view;

import java.util.concurrent.TimeUnit;

public final class FrameRateLimiter {
  private final long framePeriodNanos;
  private long nextFrameTime;
  private boolean started = false;

  public FrameRateLimiter(TimeUnit timeUnit) {
    final int FRAME_PERIOD = 33;
    // The period is 33 of the given unit, so MILLISECONDS gives 33,000,000 ns.
    framePeriodNanos = timeUnit.toNanos(FRAME_PERIOD);
  }

  public final synchronized void waitForNextFrame() throws InterruptedException {
    if (!started) {
      nextFrameTime = System.nanoTime();
      started = true;
    }
    while (System.nanoTime() < nextFrameTime) {
      final int WAIT = 1;
      Thread.sleep(WAIT);
    }
    // Adding to the schedule rather than to the current time stops drift; a caller that falls
    // behind gets quick returns until it catches up.
    nextFrameTime += framePeriodNanos;
  }
}
