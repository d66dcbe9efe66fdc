package com.rentatix.aurasmasdk.sensorsmeasurements;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Class used to track the device orientation.
 */
public final class OrientationSensor extends OrientationEventListener {
    @Override
    public final void onOrientationChanged(int orientation) {
        this.orientation = orientation;
    }
    private static volatile OrientationSensor instance;

    /**
     * Starts as ORIENTATION_UNKNOWN, which is negative, so it snaps to unknown until the first
     * callback.
     */
    private int orientation = ORIENTATION_UNKNOWN;

    private OrientationSensor(Context context) {
        super(context);

        // Starts orientation callbacks as soon as the instance exists; release disables them.
        enable();
    }

    public static OrientationSensor getInstance(Context context) {
        if (instance == null) {
            synchronized (AccelerometerSensor.class) {
                if (instance == null) {
                    instance = new OrientationSensor(context);
                }
            }
        }

        return instance;
    }

    /**
     * Get the orientation angle based on the snapped four directions.
     *
     * @return The current orientation.
     */
    public final int getSnappedOrientation() {
        // Negative covers ORIENTATION_UNKNOWN, which is reported when the device lies flat.
        if (orientation < 0) {
            return ORIENTATION_UNKNOWN;
        } else {
            // Each quadrant is centred on its snapped angle: 44 maps to 0, 45 to 90, 314 to 270,
            // and 315 to 359 wrap back to 0.
            if (orientation >= 45 && orientation < 135) {
                return 90;
            } else if (orientation >= 135 && orientation < 225) {
                return 180;
            } else if (orientation >= 225 && orientation < 315) {
                return 270;
            } else {
                return 0;
            }
        }
    }

    /**
     * Releases all resources used by orientation listener.
     *
     * @param orientationSensor the instance to release
     */
    public static void release(OrientationSensor orientationSensor)  {
        if (orientationSensor != null) {
            orientationSensor.disable();
        }

        instance = null;
    }
}
