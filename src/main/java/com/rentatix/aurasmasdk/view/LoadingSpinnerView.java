/*
 * Draws a pulsing dot animation: a solid centre dot ringed by six translucent dots. onDraw works
 * out the ring radius from the time since the animation started and calls invalidate() to ask for
 * the next frame. layout sets the centre and sizes, and startAnimation and stopAnimation switch
 * the loop on and off.
 */
package com.rentatix.aurasmasdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A simple loading animation of pulsing dots.
 */
public final class LoadingSpinnerView extends View {

  private final Paint dimPaint = new Paint();
  private final Paint dotPaint = new Paint();
  private boolean started = false;
  private long startTime;
  private long elapsed;
  private float orbitRadius;
  private int centerX;
  private int centerY;
  private float verticalOffset;
  private float halfOffset;
  private float diagonalOffset;
  private float dotRadius;
  private boolean animating;

  public LoadingSpinnerView(Context context) {
    super(context);
    dotPaint.setStyle(Paint.Style.FILL);
    dotPaint.setColor(0xFFFFFFFF);
    dotPaint.setAntiAlias(true);

    // This copies the solid paint's style, colour and anti-aliasing, so it must come after
    // dotPaint is set up; only the alpha then differs.
    dimPaint.set(dotPaint);
    dimPaint.setAlpha(0x99);
  }

  @Override
  protected final void onDraw(Canvas canvas) {
    // When not animating, onDraw draws nothing and does not invalidate, so the redraw loop ends.
    if (animating) {
      if (!started) {
        startTime = System.currentTimeMillis();
        started = true;
      }
      elapsed = System.currentTimeMillis() - startTime;
      final long TOTAL_ANIMATION_TIME = 3500L;
      // The start moves forward by one full cycle, but this frame still uses the old elapsed
      // value: an elapsed of 3510 is drawn as is, and the next frame measures from the new start,
      // about 10 ms in.
      if (elapsed > TOTAL_ANIMATION_TIME) {
        startTime += TOTAL_ANIMATION_TIME;
      }
      verticalOffset =
          orbitRadius * (float) Math.sin(0.0017951958020513104 * elapsed);
      halfOffset = verticalOffset * 0.5F;
      // The six offsets (0, ±v) and (±0.866v, ±0.5v) all lie at distance |v| from the centre,
      // because 0.866² + 0.5² ≈ 1.
      diagonalOffset = verticalOffset * 0.8660254F;

      canvas.drawCircle(centerX, centerY, dotRadius, dotPaint);
      canvas.drawCircle(centerX, centerY - verticalOffset, dotRadius, dimPaint);
      canvas.drawCircle(centerX - diagonalOffset, centerY - halfOffset, dotRadius, dimPaint);
      canvas.drawCircle(centerX + diagonalOffset, centerY - halfOffset, dotRadius, dimPaint);
      canvas.drawCircle(centerX - diagonalOffset, centerY + halfOffset, dotRadius, dimPaint);
      canvas.drawCircle(centerX + diagonalOffset, centerY + halfOffset, dotRadius, dimPaint);
      canvas.drawCircle(centerX, centerY + verticalOffset, dotRadius, dimPaint);
      // Asking for a redraw from inside onDraw keeps frames coming while animating stays true.
      invalidate();
    }
  }

  @Override
  public final void layout(int l, int t, int r, int b) {
    // Example: l=0, t=0, r=200, b=100 gives center (100, 50), orbitRadius 50 × 1.19 = 59.5 and
    // dotRadius about 4.17. Only the size counts, not the position.
    centerX = (r - l) / 2;
    centerY = (b - t) / 2;
    orbitRadius = Math.min(centerX, centerY) * 1.19F;
    // The 1.19 factor cancels, so the dot size depends only on the smaller half-dimension.
    dotRadius = orbitRadius * 0.083333F / 1.19F;
    super.layout(l, t, r, b);
  }

  public final void startAnimation() {
    animating = true;
    // postInvalidate can be called from a thread other than the UI thread.
    postInvalidate();
  }

  public final void stopAnimation() {
    animating = false;
    // Clearing started makes the next animation begin again from elapsed 0.
    started = false;
  }
}
