/*
 * Wraps another ResultCallback for a share-link request: logs any error, then passes the Uri
 * result and the error unchanged to the delegate. With a null delegate, the outcome is only
 * logged.
 */
package com.rentatix.aurasmaplugin;

import android.net.Uri;

import com.rentatix.aurasmasdk.ResultCallback;
import com.rentatix.aurasmasdk.errors.RentatixException;

final class ShareLinkCallback implements ResultCallback {
  final ResultCallback delegate;

  ShareLinkCallback(ResultCallback delegate) {
    this.delegate = delegate;
  }

  @Override
  public final void onResult(Object result, Throwable error) {
    handleShareLink((Uri) result, error);
  }

  private void handleShareLink(final Uri result, final Throwable error) {
    if (error != null) {
      // An RentatixException is logged with its error type; other errors are logged without one.
      if (error instanceof RentatixException) {
        final RentatixException ex = (RentatixException) error;
        ScreenshotActivity.LOG.error("Error in socialService.shareLink, errorType:"
            + ex.getErrorType(), error, new Object[0]);
      } else {
        ScreenshotActivity.LOG.error("Error in socialService.shareLink:", error, new Object[0]);
      }
    }
    if (delegate != null) {
      // The delegate is called while holding its monitor, so the call cannot overlap other code
      // synchronized on the same delegate object.
      synchronized (delegate) {
        delegate.onResult(result, error);
      }
    }
  }
}
