package com.rentatix.aurasmaplugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentatix.aurasmasdk.ScreenshotInfo;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.sensorsmeasurements.LocationTracker;

/**
 * Starts the video recording in the currently running {@link AurViewActivity}.
 *
 */
final class VideoRecordingTask implements Runnable
{
    /**the reference of the current running {@link AurViewActivity} */
    final AurViewActivity activity;

    /**
     * Constructs a new {@link VideoRecordingTask} with the activity
     * @param activity has the reference to create anonymous classes or to set some of its fields
     */
    VideoRecordingTask(AurViewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // paused is set before the UI task is queued; a failed start clears it again.
        this.activity.paused = true;
        this.activity.runOnUiThread(new RecordingStartTask(this));
        try
        {
            // recording is set before the start call; the catch block resets it.
            this.activity.recording = true;
            ScreenshotInfo info = this.activity.rentatixView
                    .getScreenshotInfo(
                            this.activity.rentatixContext,
                            LocationTracker.getInstance(this.activity).getLocation());
            this.activity.rentatixView.requestTrackingString(new VideoRecordCallback(this, info));
            this.activity.vibrate();
            // This is the same preferences file and key that ScreenshotActivity checks, so
            // starting a recording stops the video tip from ever being shown.
            SharedPreferences sharedPref = this.activity.getApplicationContext().getSharedPreferences(this.activity.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
    		SharedPreferences.Editor editor = sharedPref.edit();
    		editor.putBoolean("AURVideoTipShown", true);
    		editor.apply();
        }
        catch (RentatixException exc)
        {
            // Only the exception message is logged, without the stack trace.
            AurViewActivity.LOG.error("Error while start recording the video: " + exc.getMessage());
            // Nothing records, so the recording UI is taken down as for a recording that fails
            // once started; recording is cleared before paused ends the progress loop.
            new VideoRecordCallback(this, null).onResult(null, exc);
            this.activity.paused = false;
        }
    }
}
