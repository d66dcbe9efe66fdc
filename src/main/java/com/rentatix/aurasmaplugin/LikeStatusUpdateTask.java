/*
 * Updates the rate-aura toggle from a like lookup. On success, the toggle shows whether the user
 * has liked the aura, and it is disabled once they have. On error, it is unchecked and the error
 * is logged, and an error dialog appears only when showError is set.
 */
package com.rentatix.aurasmaplugin;

import android.widget.ToggleButton;

import com.rentatix.aurasmasdk.LikeInfo;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.skinned.templateapp4.R;

final class LikeStatusUpdateTask implements Runnable {

  final boolean showError;
  final Throwable error;
  final LikeInfo info;
  final AurViewActivity activity;


  LikeStatusUpdateTask(AurViewActivity activity,
      Throwable error, LikeInfo info, boolean showError) {
    this.activity = activity;
    this.error = error;
    this.info = info;
    this.showError = showError;
  }

  @Override
  public final void run() {
    final ToggleButton rateAuraButton = (ToggleButton) activity.findViewById(R.id.rentatix_rateAuraButton);
    if (error == null) {
      // If isByUser is true, the toggle ends up checked and disabled; if false, unchecked and
      // enabled. This path requires info to be non-null.
      rateAuraButton.setChecked(info.isByUser());
      rateAuraButton.setEnabled(!info.isByUser());

    } else {
      // On error, the enabled state is left as it was.
      rateAuraButton.setChecked(false);
      if (error instanceof RentatixException) {
        final RentatixException ex = (RentatixException) error;
        AurViewActivity.LOG.error("Aura like info failure! Error code: " + ex.getErrorType(), error, new Object[0]);
      } else {
        AurViewActivity.LOG.error("Aura like info error ", error, new Object[0]);
      }
      if (showError) {
        activity.showMessage(R.string.rentatix_error, R.string.rentatix_like_failed);
      }
    }
  }
}
