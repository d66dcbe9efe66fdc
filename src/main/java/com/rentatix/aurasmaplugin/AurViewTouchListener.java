/*
 * Turns presses on the view into capture actions through the shared handler: pressing down
 * schedules the long-press runnable after one second, and lifting cancels it before deciding what
 * to do. If the activity's paused flag is set, lifting clears it and stops the recording unless it
 * has run longer than the limit; otherwise lifting takes a screenshot.
 */
package com.rentatix.aurasmaplugin;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.rentatix.aurasmasdk.view.RentatixView;

final class AurViewTouchListener implements View.OnTouchListener {

    final AurViewActivity activity;
    final Handler handler;
    final Runnable longPressRunnable;

    AurViewTouchListener(AurViewActivity activity, Handler handler, Runnable longPressRunnable) {
        this.activity = activity;
        this.handler = handler;
        this.longPressRunnable = longPressRunnable;
    }

    @Override public final boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (RentatixView.isSupported()) {
                // Only a supported RentatixView gets the long-press timer. Otherwise the down event
                // is left unconsumed.
                handler.postDelayed(longPressRunnable, 1000);
                consumed = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            handler.removeCallbacks(longPressRunnable);
            consumed = true;
            if (activity.paused) {
                // Elapsed time since startTimeMillis; a lift 12000 ms after start returns without
                // calling stopRecording, while one at 8000 ms stops the recording.
                long deltaT = System.currentTimeMillis() - activity.startTimeMillis;
                activity.paused = false;
                if (deltaT > 10000.0F) {
                    // Past the maximum recording length
                    return true;
                }
                activity.stopRecording();
            } else {
                activity.takeScreenshot();
            }
        }

        return consumed;
    }
}
