package com.rentatix.aurasmasdk.view;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.rentatix.aurasmasdk.ARController;
import com.rentatix.aurasmasdk.Aura;
import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.ResultCallback;
import com.rentatix.aurasmasdk.Screenshot;
import com.rentatix.aurasmasdk.ScreenshotInfo;
import com.rentatix.aurasmasdk.annotations.KeepBasicSDK;
import com.rentatix.aurasmasdk.annotations.KeepFullSDK;
import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.sensorsmeasurements.LocationTracker;
import com.rentatix.aurasmasdk.sensorsmeasurements.OrientationSensor;
import com.rentatix.aurasmasdk.tracking.CameraManager;
import com.rentatix.aurasmasdk.tracking.GLRenderer;
import com.rentatix.aurasmasdk.util.AspectRatio;
import com.rentatix.aurasmasdk.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Renders the SDK's output: the live camera image, a loading indicator overlay and the
 * GL and web augmentation containers.
 * <p/>
 * The owning Activity should forward its lifecycle events to this view and attach an
 * ARController on resume.
 */
@KeepBasicSDK
public class RentatixView extends FrameLayout {

    private static final Logger LOG = new Logger("RentatixView");

    /**
     * Lifecycle state flags.
     */

    private boolean viewsRemoved = false;

    private boolean resumed = false;

    private boolean destroyed = false;

    private boolean created = false;

    private ARController arController;

    private GLRenderer glRenderer;

    private CameraSurfaceView cameraView;

    LoadingSpinnerView overlayView;

    /**
     * This list used to track List of glContainers
     * that might be currently attached to window
     * or currently is on foreground for the user
     */
    final List<TouchTextureView> glContainers = new ArrayList<TouchTextureView>();

    private OrientationSensor sensors;

    private AspectRatio aspectRatio;

    /**
     * This variable is used by onMeasure and onLayout to perform Rentatix-specific canvas sizing
     * and positioning tasks.
     */
    private int childWidth;
    private int childHeight;

    @KeepBasicSDK
    public RentatixView(Context context) {
        super(context);

    }

    @KeepBasicSDK
    public RentatixView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @KeepBasicSDK
    public RentatixView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This method should be called when activity owning this view is onCreate()
     */
    @KeepBasicSDK
    public final void onCreate() {
        // Locks on the class, not the instance, so every RentatixView shares one lock. The flags
        // are reset here so the same view can be resumed again after onDestroy.
        synchronized (RentatixView.class) {
            created = true;

            viewsRemoved = false;
            destroyed = false;
            resumed = false;
        }
    }

    /**
     * This method should be called when activity owning this view is onDestroy()
     */
    @KeepBasicSDK
    public final void onDestroy() {

        // A repeated onDestroy returns here without stopping the controller a second time. This
        // flag is read before the lock is taken.
        if (destroyed) {
            return;
        }
        synchronized (RentatixView.class) {
            // arController is null when no onResume has succeeded since the last onCreate; the
            // containers and sensors are still released.
            if (arController != null) {
                arController.onStop();
            }
            // The containers stay in glContainers; only removeGLContainers empties the list.
            for (TouchTextureView glContainer : glContainers) {
                glContainer.onSurfaceTextureDestroyed(glContainer.getSurfaceTexture());
                // The containers stop taking touches because the controller is dropped just below.
                glContainer.setIgnoreTouches(true);
            }
            OrientationSensor.release(sensors);
            // Clearing the controller lets a later onResume attach a new one, since onResume
            // rejects a view that already holds one. It also sends onMeasure and onLayout back to
            // plain FrameLayout behaviour.
            arController = null;
            destroyed = true;
            resumed = false;
        }
    }

    /*
    * This method should be called to remove glContainers from windows
    */
    @KeepBasicSDK
    public final void onPause() {
        // Passing true means nothing is removed until a renderer has been set.
        removeGLContainers(true);

    }

    /**
     * With onPause true, removal only happens when a renderer is present; with false, from
     * onResume, it always happens. viewsRemoved makes repeat calls no-ops until onResume or
     * onCreate clears it.
     */
    private void removeGLContainers(boolean onPause) {
        if (viewsRemoved) {
            return;
        }
        if (!onPause || glRenderer != null) {
            synchronized (RentatixView.class) {
                for (TouchTextureView glContainer : glContainers) {
                    // The detach callback is invoked explicitly before the view is removed.
                    glContainer.onDetachedFromWindow();
                    removeView(glContainer);
                }
                glContainers.clear();
                // After this, createGLContainer needs a new setGLRenderer call first.
                glRenderer = null;
                viewsRemoved = true;
            }
        }

    }

    /**
     * This method should be called when activity owning this view is stopped
     */
    @KeepBasicSDK
    public final void onStop() {
        // Only created is cleared, so an onResume that follows onStop without onCreate throws
        // RENTATIX_VIEW_NOT_CREATED.
        created = false;
    }

    /**
     * This method should be called when activity owning this view is resumed
     *
     * @param arController
     * @throws RentatixException
     */
    @KeepBasicSDK
    public final void onResume(ARController arController) throws RentatixException {

        // resumed is cleared only by onCreate and onDestroy. An onResume after onPause alone
        // returns here, keeps the existing controller and ignores the argument.
        if (resumed) {
            return;
        }

        // Containers left from an earlier renderer are removed unconditionally before resuming.
        if (glRenderer != null) {
            removeGLContainers(false);
        }
        // Cleared so the next onPause tears the containers down again.
        viewsRemoved = false;

        if (!created) {
            throw new RentatixException("Resumed Rentatix view without calling onCreate first", null,
                    RentatixErrorType.RENTATIX_VIEW_NOT_CREATED);
        }

        synchronized (RentatixView.class) {

            if (arController == null) {
                throw new RentatixException(
                        null,
                        new NullPointerException("arController cannot be null"),
                        RentatixErrorType.CONTROLLER_IS_NULL
                );
            }

            // A view holds at most one controller; only onDestroy releases it.
            if (this.arController != null) {
                throw new RentatixException("Cannot reset an arController after onCreate", null,
                        RentatixErrorType.CONTROLLER_ALREADY_SET);
            }

            this.arController = arController;

            // The controller holds the view only weakly. It is attached before onStart so it can
            // reach the view from its first callback.
            arController.attachView(new WeakReference<RentatixView>(this));
            arController.onStart();
            // Obtained on every resume and released in onDestroy.
            sensors = OrientationSensor.getInstance(getContext());


            // Now that we've properly resumed, set all the flipping flags.
            resumed = true;
            destroyed = false;
        }
    }

    public final void setGLRenderer(GLRenderer glRenderer) {
        synchronized (RentatixView.class) {
            this.glRenderer = glRenderer;
        }
    }

    public final void setCamera(CameraManager camera) throws RentatixException {

        if (cameraView != null) {
            removeView(cameraView);
        }
        // onMeasure reads this to crop the camera image to the view.
        aspectRatio = new AspectRatio(camera.getResolution());
        cameraView = new CameraSurfaceView(getContext());
        cameraView.setCamera(camera);
        // Index 0 keeps the camera image behind the spinner and the GL containers added later.
        addView(cameraView, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    }


    //show loading spinner
    @KeepBasicSDK
    public final void showOverlay() {
        // The spinner is created once and reused; the posted runnables rely on it being non-null.
        if (overlayView == null) {
            overlayView = new LoadingSpinnerView(getContext());
            addView(overlayView);
        }
        updateOverlay();
    }

    public final void updateOverlay() {
        if (overlayView != null) {
            post(new ShowOverlayRunnable(this));
        }
    }


    //hide loading spinner
    public final void hideOverlay() {
        if (overlayView != null) {
            post(new HideOverlayRunnable(this));
        }
    }


    final TouchTextureView createGLContainer(RentatixViewOrientation orientation) {

        synchronized (RentatixView.class) {
            // Requires setGLRenderer since the last container removal, because each container
            // shares the renderer's GL context.
            return new TouchTextureView(arController, getContext(), glRenderer.getSharedContext(), orientation);
        }
    }

    /**
     * Synchronized since it may be called from a web augmentation thread.
     * On the UI thread the task is run directly, as posting it and then waiting would block forever.
     *
     * @throws RentatixException
     */
    public final synchronized void createWebAugmentation(int count, RentatixViewOrientation orientation) throws RentatixException {

        // This method locks on the instance, not on the class lock the lifecycle methods use.
        TextureViewFillFuture textureWaiter = new TextureViewFillFuture(this, count, orientation);
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            textureWaiter.run();
        } else {
            post(textureWaiter);
        }

        try {
            textureWaiter.get();
        } catch (InterruptedException e) {
            LOG.error("Interrupted creating webview for web aug!", e);
            throw new RentatixException("Interrupted creating webview for web aug!", e, RentatixErrorType.GL_CONTAINERS);
        } catch (ExecutionException e) {
            Log.e("Rentatix", "Exception creating webview for web aug: ", e.getCause());
            // The cause is unwrapped so callers see the original exception instead of the
            // ExecutionException wrapper.
            throw new RentatixException("Interrupted creating webview for web aug!", e.getCause(), RentatixErrorType.GL_CONTAINERS);
        }
    }

    /**
     * Returns null when creation is interrupted or fails. Must not be called on the UI thread: the
     * posted task could not run while that thread waits in get().
     */
    public final TrackingWebView createWebView() {
        WebViewCreationFuture webviewWaiter = new WebViewCreationFuture(this);


        // Always ensure this gets put on the UI thread, unlike TextureViewFillFuture, which
        // immediately completes if you happen to be on the UI thread.
        post(webviewWaiter);

        try {
            return webviewWaiter.get();
        } catch (InterruptedException e) {
            Log.e("Rentatix", "Interrupted creating webview for web aug!");
        } catch (ExecutionException e) {
            Log.e("Rentatix", "Exception creating webview for web aug: " + e.getMessage());
        }

        return null;
    }

    /**
     * Retrieves an object describing the current state of Rentatix tracking.
     *
     * @param callback your callback to receive the screenshot once it has been assembled internally by the SDK
     * @throws com.rentatix.aurasmasdk.errors.RentatixException
     */
    @KeepFullSDK
    public final void requestTrackingState(ResultCallback<Screenshot> callback) throws RentatixException {
        // Failures, including a missing renderer or controller, reach the callback with a null
        // result instead of being thrown. An ExecutionException is unwrapped to its cause.
        try {
            glRenderer.drawScreenshot(getRotationDependentOnPitch(), getScreenshotInfo(arController.getRentatixContext(), LocationTracker.getInstance(getContext()).getLocation()), callback);
        } catch (ExecutionException e) {
            callback.onResult(null, e.getCause());
        } catch (Exception e) {
            callback.onResult(null, e);
        }
    }

    /**
     * Retrieves a string representation of the current state of Rentatix tracking.
     *
     * @param callback your callback that will eventually get the String assembled internally by the SDK
     * @throws com.rentatix.aurasmasdk.errors.RentatixException
     */
    @KeepFullSDK
    public final void requestTrackingString(ResultCallback<String> callback) throws RentatixException {
        // Unlike requestTrackingState, any failure here propagates to the caller.
        glRenderer.startRecording(callback);
    }

    /**
     * Stops tracking all the triggers which are tracking.
     *
     * @throws com.rentatix.aurasmasdk.errors.RentatixException
     */
    @KeepFullSDK
    public final void stopTracking() throws RentatixException {

        // Does nothing when no renderer is set.
        if (glRenderer != null) {
            glRenderer.stopRecording();
        }
    }

    /**
     * Returns whether the device runs API level 18 or newer.
     */
    @KeepFullSDK
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 18;
    }

    /**
     * @return 0 when no snapped orientation is known, otherwise the snapped orientation plus
     * 90 degrees per step of display rotation.
     */
    private int getRotationDependentOnPitch() {

        // -1 means no snapped orientation is known yet.
        int snappedOrientation = -1;

        if (sensors != null) {
            snappedOrientation = sensors.getSnappedOrientation();
        }

        if (snappedOrientation == -1) {
            snappedOrientation = 0;
        } else {
            WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);

            int rotationFromDefault = wm.getDefaultDisplay().getRotation(); // equals 0, 1, 2, or 3 based on normal 4-corner rotations

            // For example, snapped 90 with display rotation 1 gives 180. The sum is not reduced
            // modulo 360.
            snappedOrientation += 90 * rotationFromDefault;
        }
        return snappedOrientation;
    }


    public final ScreenshotInfo getScreenshotInfo(RentatixContext rentatixContext, Location auraLocation) throws RentatixException {
        List<String> trigNativeIds;
        // The two lists run in parallel: entry i of the native ids belongs to service id i.
        List<String> trigServiceIds = arController.getDrawnAuraIds();
        trigNativeIds = new ArrayList<String>();

        if (rentatixContext == null) {
            throw new RentatixException(null, new NullPointerException("rentatixContext is null"), RentatixErrorType.RENTATIX_CONTEXT_IS_NULL);
        }

        for (String trigServiceId : trigServiceIds) {
            // Every drawn aura id must be present in the aura store, because the result is
            // dereferenced directly.
            Aura aura = rentatixContext.getAuraStore().getById(trigServiceId);
            trigNativeIds.add(rentatixContext.getUsageTracker().getTag(aura.getTriggerId()));
        }


        return new ScreenshotInfo(trigNativeIds, trigServiceIds, auraLocation);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // If we have not assigned any controller yet, simply fall back to default parent logic.
        if (arController == null) {

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Otherwise, do complicated math that is dependent on device orientation.
        } else {

            // These locals shadow the fields of the same name, which hold the cropped child size.
            int childWidth = MeasureSpec.getSize(widthMeasureSpec);
            int childHeight = MeasureSpec.getSize(heightMeasureSpec);
            boolean portraitMode;

            if (RentatixViewOrientation.PORTRAIT.equals(arController.getOrientation()) ||
                    RentatixViewOrientation.REVERSE_PORTRAIT.equals(arController.getOrientation())) {
                portraitMode = true;
            } else {
                portraitMode = false;
            }

            // In landscape mode with portrait-shaped dimensions, flip the frame setup
            // so that it is laid out in landscape.
            if (!portraitMode && childHeight > childWidth) {
                int tempH = childHeight;
                childHeight = childWidth;
                childWidth = tempH;
            }

            setMeasuredDimension(
                    MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
            );

            if (aspectRatio != null) {

                // In portrait, the camera's width and height are swapped before they are compared
                // with the view.
                int cameraRatioWidth = portraitMode ? aspectRatio.height : aspectRatio.width;
                int cameraRatioHeight = portraitMode ? aspectRatio.width : aspectRatio.height;

                // Cross-multiplying compares the two aspect ratios without division. The child
                // area is scaled to cover the view on both axes, so one side overflows. With a
                // 1920x1080 view and a 640x480 camera, 1920*480 > 1080*640, so the child area is
                // 1920x1440. Integer division truncates.
                if (childWidth * cameraRatioHeight > childHeight * cameraRatioWidth) {
                    this.childWidth = childWidth;
                    this.childHeight = childWidth * cameraRatioHeight / cameraRatioWidth;
                } else {
                    this.childWidth = childHeight * cameraRatioWidth / cameraRatioHeight;
                    this.childHeight = childHeight;
                }

            } else {

                this.childHeight = childHeight;
                this.childWidth = childWidth;
            }

            // Iterate through and measure all the children for ourselves.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    // Children are measured at the cropped size, which can exceed the view itself.
                    measureChildWithMargins(child,
                            MeasureSpec.makeMeasureSpec(this.childWidth, MeasureSpec.EXACTLY), 0,
                            MeasureSpec.makeMeasureSpec(this.childHeight, MeasureSpec.EXACTLY), 0
                    );
                }
            }
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // If we have not assigned any controller yet, simply fall back to default parent logic.
        if (arController == null) {

            super.onLayout(changed, left, top, right, bottom);

            // Otherwise, do complicated math that is dependent on device orientation.
        } else {

            int width = right - left;
            int height = bottom - top;
            // This is the overflow on each side. For a 1920x1440 child in a 1920x1080 view,
            // relativeChildX is 0 and relativeChildY is 180.
            int relativeChildX = (this.childWidth - width) / 2;
            int relativeChildY = (this.childHeight - height) / 2;

            // The controller receives the same offset and the visible size so that rendering
            // matches the crop.
            arController.updateFullscreenLayout(relativeChildX, relativeChildY, width, height);

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);

                // Position the camera view centered over the scaled child area.
                if (child instanceof CameraSurfaceView) {
                    // With the example above, the camera view spans -180 to 1260 vertically,
                    // cutting 180 pixels off the top and off the bottom.
                    child.layout(-relativeChildX, -relativeChildY, this.childWidth - relativeChildX,
                            this.childHeight - relativeChildY);
                    // Position the GL container in a manner that has no scaling or offsetting whatsoever
                    // and handles the touch interactions correctly.
                } else if (child instanceof TouchTextureView) {
                    // The container itself fills the view. Its touch bounds use the cropped camera
                    // rectangle so touches map onto the camera image.
                    child.layout(0, 0, width, height);
                    ((TouchTextureView) child).setTouchBounds(-relativeChildX, -relativeChildY, this.childWidth - relativeChildX,
                            this.childHeight - relativeChildY);
                    // Do a simple layout for anything else for now
                } else {
                    child.layout(0, 0, width, height);
                }
            }
        }
    }
}
