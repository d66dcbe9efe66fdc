/*
 * Drives camera-based tracking for an attached view. It owns the camera manager, the sensors, the
 * background drawer and the optional visual, audio and geographic trackers chosen by
 * DetectionSettings, plus server matching and code scanning. The constructor wires helper objects
 * that keep a back reference to this controller and read its package-private fields:
 * PreviewFrameCallback pushes each camera frame into the trackers, AudioRecordingTask feeds
 * microphone data to the audio tracker, and listeners switch cameras, server detection and the
 * scanning overlay. running gates all frame work; it is set last in the constructor and cleared
 * early in destroy.
 */
package com.rentatix.aurasmasdk;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;

import com.rentatix.aurasmasdk.annotations.KeepBasicSDK;
import com.rentatix.aurasmasdk.annotations.KeepFullSDK;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.jni.AudioTrackerInterface;
import com.rentatix.aurasmasdk.jni.AugmentationCallbackContainer;
import com.rentatix.aurasmasdk.jni.BackgroundDrawingManagerGL;
import com.rentatix.aurasmasdk.jni.BufferingBackgroundDrawer;
import com.rentatix.aurasmasdk.jni.GeographicTrackerInterface;
import com.rentatix.aurasmasdk.jni.VisualTrackerInterface;
import com.rentatix.aurasmasdk.jni.interfaces.DetectionHandler;
import com.rentatix.aurasmasdk.matching.ServerMatcher;
import com.rentatix.aurasmasdk.qrcodes.QrCodeEventHandler;
import com.rentatix.aurasmasdk.qrcodes.QrCodeMatcher;
import com.rentatix.aurasmasdk.sensorsmeasurements.AccelerometerSensor;
import com.rentatix.aurasmasdk.sensorsmeasurements.GyroscopeSensor;
import com.rentatix.aurasmasdk.sensorsmeasurements.LocationTracker;
import com.rentatix.aurasmasdk.tracking.AugmentationSignaller;
import com.rentatix.aurasmasdk.tracking.CameraManager;
import com.rentatix.aurasmasdk.tracking.RenderListener;
import com.rentatix.aurasmasdk.tracking.TrackerSignaller;
import com.rentatix.aurasmasdk.usage.UsageTracker;
import com.rentatix.aurasmasdk.util.AspectRatio;
import com.rentatix.aurasmasdk.util.Logger;
import com.rentatix.aurasmasdk.util.SubscriptionManager;
import com.rentatix.aurasmasdk.view.RentatixView;
import com.rentatix.aurasmasdk.view.RentatixViewOrientation;

import java.lang.ref.WeakReference;
import java.util.List;

@KeepBasicSDK
public final class TrackingController extends ARController {
    static final Logger LOG = new Logger("TrackingController");
    /**
     * Read by the recording thread on every loop; volatile so that a clear from onStop or destroy
     * is seen by that thread.
     */
    volatile boolean trackingActive = false;
    /**
     * The task of the newest recording thread; an older thread whose task is no longer this one
     * ends its read loop.
     */
    volatile AudioRecordingTask audioRecording;
    /**
     * Registered on the camera manager here, and again by CameraPositionListener after each camera
     * switch attempt.
     */
    final Camera.PreviewCallback previewCallback;
    private final StateListener serverDetectionListener;
    /**
     * Set on the visual tracker both when server detection starts and when the toggle disables it.
     */
    final DetectionHandler serverDetectionHandler;
    final RenderListener scanningAnimationController;
    final CameraManager cameraManager;
    /**
     * 0 at construction and changed only after a switch by CameraPositionListener succeeds;
     * getStatus returns it, and frame handling treats any non-zero value as the selfie camera.
     */
    int cameraPosition;
    private final DetectionSettings trackingSettings;
    /**
     * Read on the preview callback thread before each code scan; destroy clears it so that
     * scanning stops.
     */
    volatile boolean codeDetectionEnabled;
    private final TrackerSignaller trackerSignaller;
    private final AugmentationSignaller augmentationSignaller;
    private final AugmentationCallbackContainer augmentationCallbacks;
    final LocationTracker locationSensor;
    final AccelerometerSensor accelerometerSensor;
    final GyroscopeSensor rotationSensor;
    private final BackgroundDrawingManagerGL backgroundDrawingManager;
    final BufferingBackgroundDrawer backgroundDrawer;
    final ToggleState matchingToggle;
    final ServerMatcher matchingHelper;
    /**
     * visualTracker, audioTracker and geographicTracker are null when their detection setting is
     * off; code that uses them either checks for null or runs only when the matching setting is
     * on.
     */
    final VisualTrackerInterface visualTracker;
    final AudioTrackerInterface audioTracker;
    private final GeographicTrackerInterface geographicTracker;
    private final UsageTracker usageTracker;
    private final QrCodeEventHandler qrCodeEventHandler;
    final QrCodeMatcher qrCodeMatcher;
    /**
     * False until the constructor finishes and again from destroy on; PreviewFrameCallback skips
     * all frame work while it is false.
     */
    boolean running;

    /**
     * The same listener is registered with the tracker signaller, the augmentation signaller and
     * the code event handler, so it receives all three kinds of callback; removeListener undoes
     * all three.
     */
    @KeepFullSDK
    public final void addListener(RentatixListener listener) {
        this.trackerSignaller.addListener(listener);
        this.augmentationSignaller.addListener(listener);
        this.qrCodeEventHandler.addListener(listener);
    }

    @KeepFullSDK
    public final void removeListener(RentatixListener listener) {
        this.trackerSignaller.removeListener(listener);
        this.augmentationSignaller.removeListener(listener);
        this.qrCodeEventHandler.removeListener(listener);
    }

    @KeepBasicSDK
    public TrackingController(Context applicationContext, RentatixContext context, RentatixViewOrientation screenOrientation, List<String> detachedAuraUris) throws RentatixException {
        // The camera manager is built first because the base constructor needs its preview size
        // for the aspect ratio.
        this(applicationContext, context, screenOrientation, detachedAuraUris, new CameraManager(applicationContext, screenOrientation));
    }

    private TrackingController(Context applicationContext, RentatixContext context, RentatixViewOrientation screenOrientation, List<String> detachedAuraUris, final CameraManager cameraManager) throws RentatixException {
        super(applicationContext, context, screenOrientation, new AspectRatio(cameraManager.getPreviewSize()));
        this.previewCallback = new PreviewFrameCallback(this);
        this.serverDetectionListener = new ServerDetectionListener(this);
        this.serverDetectionHandler = new TrackingDetectionHandler(this);
        this.scanningAnimationController = new ScanningAnimationController(this);
        this.cameraManager = cameraManager;
        // Frames can arrive from this point on, but running stays false until the end of the
        // constructor, so PreviewFrameCallback ignores them while the fields are still being set.
        this.cameraManager.setPreviewCallback(this.previewCallback);
        this.cameraPosition = 0;
        DetectionSettings settings = context.getSettings();
        // A context without settings gets default DetectionSettings.
        if (settings == null) {
            settings = new DetectionSettings();
        }

        this.trackingSettings = settings;
        this.codeDetectionEnabled = this.trackingSettings.isCodeDetectionEnabled();
        // The tracker signaller reports state changes to a ScanningStateListener and usage to the
        // context's usage tracker.
        this.trackerSignaller = new TrackerSignaller(new ScanningStateListener(this), context.getUsageTracker());
        this.addTrackerEventHandler(this.trackerSignaller);
        SubscriptionManager subscriptionManager = new SubscriptionManager(context);
        this.augmentationSignaller = new AugmentationSignaller(applicationContext, new CameraPositionListener(this, cameraManager), context.getUsageTracker(), subscriptionManager, this.errorSignaller);
        this.augmentationCallbacks = new AugmentationCallbackContainer(this.augmentationSignaller, context.getAuraStore());
        this.eventQueue.setCallbackContainer(this.augmentationCallbacks);
        // Sensors come from getInstance. destroy hands the accelerometer and gyroscope back
        // through release and stops the updates of the location tracker.
        this.locationSensor = LocationTracker.getInstance(applicationContext);
        this.accelerometerSensor = AccelerometerSensor.getInstance(applicationContext);
        this.rotationSensor = GyroscopeSensor.getInstance(applicationContext);
        this.backgroundDrawingManager = new BackgroundDrawingManagerGL(this.viewSize);
        this.backgroundDrawer = new BufferingBackgroundDrawer(this.backgroundDrawingManager);
        this.trackerInterface.addTracker(this.backgroundDrawer);
        this.matchingToggle = ToggleState.forContext(context);
        this.matchingHelper = new ServerMatcher(context);
        if (this.trackingSettings.isVisualDetectionEnabled()) {
            this.visualTracker = new VisualTrackerInterface(this.trackerEventHandlerContainer, this.viewSize, context.getTriggerStore(), context.getAuraStore(), this.poseCalculator, this.backgroundDrawer);
            this.trackerInterface.addTracker(this.visualTracker);
            // The toggle listener is set before the first start, so later toggle changes start or
            // stop server detection; if the toggle is already on, detection starts here at once.
            this.matchingToggle.setListener(this.serverDetectionListener);
            if (this.matchingToggle.isEnabled()) {
                this.startServerDetection();
            }
        } else {
            this.visualTracker = null;
        }

        if (this.trackingSettings.isAudioDetectionEnabled()) {
            this.audioTracker = new AudioTrackerInterface(this.trackerEventHandlerContainer, context.getTriggerStore(), context.getAuraStore(), this.poseCalculator, this.backgroundDrawer);
            this.trackerInterface.addTracker(this.audioTracker);
        } else {
            this.audioTracker = null;
        }

        if (this.trackingSettings.isGeoDetectionEnabled()) {
            this.geographicTracker = new GeographicTrackerInterface(this.trackerEventHandlerContainer, this.locationSensor, context.getTriggerStore(), context.getAuraStore(), this.poseCalculator, this.backgroundDrawer, detachedAuraUris);
            this.trackerInterface.addTracker(this.geographicTracker);
        } else {
            this.geographicTracker = null;
        }

        this.usageTracker = context.getUsageTracker();
        this.locationSensor.startUpdates();
        this.qrCodeEventHandler = new QrCodeEventHandler(this.usageTracker, subscriptionManager);
        this.qrCodeMatcher = new QrCodeMatcher(this.scanningAnimationController, context, this.qrCodeEventHandler);
        this.running = true;
    }

    /**
     * Stops work before freeing resources. Audio and frame handling are flagged off first, the
     * toggle listener is removed so that toggle changes can no longer restart detection, and the
     * matcher is stopped, logging an interrupt. Sensors, camera, drawers and each existing tracker
     * are then released, and the signaller is reset before the base class is destroyed.
     */
    @Override
    @KeepBasicSDK
    public final void destroy() {
        this.stopAudioTracking();
        this.running = false;
        this.matchingToggle.setListener(null);

        try {
            this.matchingHelper.stop();
        } catch (InterruptedException e) {
            LOG.warn("Error closing Matching helper: ", e, new Object[0]);
        }

        // Cleared before the preview stops, so frames delivered after this point skip code
        // scanning.
        this.codeDetectionEnabled = false;
        this.cameraManager.stopPreview();
        AccelerometerSensor.release(this.accelerometerSensor);
        GyroscopeSensor.release(this.rotationSensor);
        // Ends the location updates the constructor started.
        this.locationSensor.stopUpdates();
        this.cameraManager.release();
        this.augmentationCallbacks.destroy();
        this.backgroundDrawingManager.destroy();
        this.backgroundDrawer.destroy();
        if (this.visualTracker != null) {
            this.visualTracker.destroy();
        }

        if (this.audioTracker != null) {
            this.audioTracker.destroy();
        }

        if (this.geographicTracker != null) {
            this.geographicTracker.destroy();
        }

        this.trackerSignaller.reset();
        super.destroy();
    }

    /**
     * The base class attaches the view first; the camera manager is then handed to that view.
     */
    @Override
	public final void attachView(WeakReference<RentatixView> viewWeakReference) throws RentatixException {
        super.attachView(viewWeakReference);
        viewWeakReference.get().setCamera(this.cameraManager);
    }

    /**
     * Audio recording starts only when an audio tracker exists, and startAudioTracking checks the
     * audio setting again.
     */
    @Override
	public final void onStart() {
        this.usageTracker.recordUsage(2000, null, true);
        if (this.audioTracker != null) {
            this.startAudioTracking();
        }

    }

    @Override
	public final void onStop() {
        // Only clears the run flag; the recording thread finishes its current read and stops the
        // recorder and releases it itself.
        if (this.audioTracker != null) {
            this.stopAudioTracking();
        }

    }

    @KeepBasicSDK
    public final boolean isCameraFlashOn() {
        return this.cameraManager.isFlashOn();
    }

    public final boolean isCameraTorchAvailable() {
        return this.cameraManager.isTorchAvailable();
    }

    @KeepBasicSDK
    public final void setCameraFlash(boolean on) {
        this.cameraManager.setFlash(on);
    }

    /**
     * Each call starts a new recording thread, which runs until trackingActive is cleared or a
     * later call starts another.
     */
    private void startAudioTracking() {
        if (this.trackingSettings.isAudioDetectionEnabled()) {
            // Set before the thread starts, so the first check in the new loop passes.
            this.trackingActive = true;
            int frequency = 16000;
            // AudioRecordingTask opens the recorder with the same values.
            int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
            int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
            int segmentSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
            // Rounds up to the smallest multiple of the minimum buffer size that holds at least
            // 16000 bytes; for example, a 1280-byte minimum gives ceil(12.5) = 13 segments, 16640
            // bytes, about half a second of 16-bit mono audio at 16000 Hz.
            int bufferSize = segmentSize * (int) Math.ceil((double) frequency / (double) segmentSize);
            byte[] audioBuffer = new byte[bufferSize];
            // Replacing the task before its thread starts makes any older recording thread leave
            // its loop, because that thread's task no longer matches this field.
            this.audioRecording = new AudioRecordingTask(this, bufferSize, audioBuffer);
            (new Thread(this.audioRecording)).start();
        }

    }

    /**
     * Used by both onStop and destroy; it does not wait for the recording thread to finish.
     */
    private void stopAudioTracking() {
        this.trackingActive = false;
    }

    /**
     * Assumes that a visual tracker exists; its callers are the constructor's visual branch and
     * ServerDetectionListener.
     */
    final void startServerDetection() {
        this.matchingHelper.start();
        this.visualTracker.setServerDetectionRequestHandler(this.serverDetectionHandler);
    }

    /**
     * Returns null rather than an empty list when geographic detection is off.
     */
    public final List<String> getAvailableGeographicAuras() {
        return this.geographicTracker == null ? null : this.geographicTracker.getAvailableGeographicAuras();
    }

    /**
     * Does nothing when geographic detection is off.
     */
    public final void selectGeographicAura(String auraId) {
        if (this.geographicTracker != null) {
            this.geographicTracker.startGeographicAura(auraId);
        }

    }

    /**
     * Sets the flag on each tracker that exists and skips the missing ones.
     */
    public final void setDetachingAurasAvailable() {
        if (this.visualTracker != null) {
            this.visualTracker.setDetachingAurasAvailability(true);
        }

        if (this.audioTracker != null) {
            this.audioTracker.setDetachingAurasAvailability(true);
        }

        if (this.geographicTracker != null) {
            this.geographicTracker.setDetachingAurasAvailability(true);
        }

    }

    public final void stopDetachedAuras() {
        if (this.visualTracker != null) {
            this.visualTracker.stopDetachedAura();
        }

        if (this.audioTracker != null) {
            this.audioTracker.stopDetachedAura();
        }

        if (this.geographicTracker != null) {
            this.geographicTracker.stopDetachedAura();
            // Only the geographic tracker gets an update after its detached aura stops.
            this.geographicTracker.updateTracker();
        }

    }

    /**
     * Reports the current camera position as the status.
     */
    @Override
    public final int getStatus() {
        return this.cameraPosition;
    }

    /**
     * The background drawer manager is resized after the base class, using the controller's
     * viewSize and the same orientation.
     */
    @Override
    protected final void resizeDrawer(int width, int height, int orientation) {
        super.resizeDrawer(width, height, orientation);
        this.backgroundDrawingManager.resize(width, height, this.viewSize, orientation);
    }

    /**
     * Frees the GL resources of the base class, the background drawer manager and, if present, the
     * visual tracker; the audio and geographic trackers get no GL cleanup here.
     */
    @Override
	public final void releaseGL() {
        super.releaseGL();
        this.backgroundDrawingManager.cleanupGL();
        if (this.visualTracker != null) {
            this.visualTracker.cleanupGL();
        }

    }

    /**
     * Resuming sets the tracking state to Detecting and pausing sets it to Idle, through the
     * tracker signaller that was given a ScanningStateListener.
     */
    @Override
    public final void onResume() {
        this.trackerSignaller.setTrackingState(TrackingState.Detecting);
    }

    @Override
    public final void onPause() {
        this.trackerSignaller.setTrackingState(TrackingState.Idle);
    }
}
