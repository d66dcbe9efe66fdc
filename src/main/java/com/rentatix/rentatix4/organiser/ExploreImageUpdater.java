/*
 * UI-thread runnable that puts the loaded bitmap into the preview image view of the dialog reached
 * through its callback.
 */
package com.rentatix.rentatix4.organiser;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.rentatix.skinned.templateapp4.R;

final class ExploreImageUpdater implements Runnable {
    final ExploreImageCallback callback;
    final Bitmap bitmap;

    ExploreImageUpdater(ExploreImageCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        // The view is looked up only when this runs, so if the dialog's view is gone by then, the
        // bitmap is dropped.
        if (callback.fragment.getView() != null) {
            ImageView imageView =
                    (ImageView) callback.fragment.getView().findViewById(R.id.rentatix_explore_preview_aura_image);
            imageView.setImageBitmap(bitmap);
        }
    }
}
