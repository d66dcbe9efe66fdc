/*
 * Rebuilds the web view's transformMatrix from its pending values and then redraws the view.
 */
package com.rentatix.aurasmasdk.view;

final class TransformUpdateRunnable implements Runnable {
  final TrackingWebView webView;

  TransformUpdateRunnable(TrackingWebView w) {
    webView = w;
  }

  @Override
  public final void run() {
    webView.transformMatrix.setValues(webView.nextTransformVals);
    // The pre steps act before the stored transform: they apply the origin offset and scale the
    // anchor size against the view size.
    webView.transformMatrix.preTranslate(webView.originX, webView.originY);
    webView.transformMatrix
        .preScale(webView.anchorWidth / webView.getWidth(), webView.anchorHeight / webView.getHeight());

    // The post steps map -1..1 to pixels with y flipped: x -1 becomes 0 and x 1 becomes the width,
    // while y 1 becomes 0 and y -1 becomes the height.
    webView.transformMatrix.postScale(webView.getWidth() / 2.0F, -webView.getHeight() / 2.0F);
    webView.transformMatrix.postTranslate(webView.getWidth() / 2.0F, webView.getHeight() / 2.0F);

    webView.invalidate();
  }
}
