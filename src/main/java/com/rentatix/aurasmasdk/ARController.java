package com.rentatix.aurasmasdk;

import android.content.Context;

import com.rentatix.aurasmasdk.annotations.KeepBasicSDK;
import com.rentatix.aurasmasdk.annotations.KeepFullSDK;
import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.jni.AugmentationAudio;
import com.rentatix.aurasmasdk.jni.AugmentationCallbackContainer;
import com.rentatix.aurasmasdk.jni.AugmentationEventHandlerContainer;
import com.rentatix.aurasmasdk.jni.AugmentationEventQueue;
import com.rentatix.aurasmasdk.jni.AugmentationFactoryCommonImpl;
import com.rentatix.aurasmasdk.jni.AugmentationLoaderContainer;
import com.rentatix.aurasmasdk.jni.AugmentationRestaurant;
import com.rentatix.aurasmasdk.jni.RentatixViewTrackerInterface;
import com.rentatix.aurasmasdk.jni.NativeDrawer;
import com.rentatix.aurasmasdk.jni.PoseCalculator;
import com.rentatix.aurasmasdk.jni.TouchWrapper;
import com.rentatix.aurasmasdk.jni.TrackerEventHandlerContainer;
import com.rentatix.aurasmasdk.jni.interfaces.TrackerEventHandler;
import com.rentatix.aurasmasdk.tracking.ARControllerTrackerEventHandler;
import com.rentatix.aurasmasdk.tracking.ErrorEventSignaller;
import com.rentatix.aurasmasdk.tracking.GLRenderer;
import com.rentatix.aurasmasdk.tracking.NoVideoRenderer;
import com.rentatix.aurasmasdk.tracking.VideoRenderer;
import com.rentatix.aurasmasdk.tracking.WebAugFactory;
import com.rentatix.aurasmasdk.util.AspectRatio;
import com.rentatix.aurasmasdk.util.Logger;
import com.rentatix.aurasmasdk.view.RentatixView;
import com.rentatix.aurasmasdk.view.RentatixViewOrientation;
import com.rentatix.aurasmasdk.view.TrackingWebView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The abstract class for controlling AR. This acts as a wrapper around the Native Engine. The
 * controller allows starting, pausing, and resuming augmentation tracking. It also takes care of
 * running and setting the web augmentations.
 */
@KeepBasicSDK
public abstract class ARController
{

    /**
     * Logger.
     */
    static final Logger LOG = new Logger("ARController");

    /**
     * GL Renderer.
     */
    GLRenderer renderer;

    /**
     * The weak reference to the last view this controller was attached to.
     */
    protected WeakReference<RentatixView> attachedView;

    // Engine references.
    /** Handles loading of the augmentations. */
    private final AugmentationLoaderContainer loaderContainer;
    /** Schedules events to send from native to java. */
    protected final AugmentationEventQueue eventQueue;
    /** Calculates the pose of augmentations on a frame. */
    protected final PoseCalculator poseCalculator;
    /** Interface with the tracker. */
    protected final RentatixViewTrackerInterface trackerInterface;
    /** Draws the aurasmas. */
    private final NativeDrawer nativeDrawer;
    /** Captures touch events from RentatixView. */
    private final TouchWrapper touchWrapper;
    /** Contains the callbacks for various events. */
    private final AugmentationEventHandlerContainer eventHandlerContainer;
    /** Sends error signals. */
    final ErrorEventSignaller errorSignaller;
    /** Contains callback for errors and other events. */
    private final AugmentationCallbackContainer callbackContainer;

    /** The group of tracker event listeners. */
    private final TrackerEventHandlerGroup trackerEventHandlers = new TrackerEventHandlerGroup();
    /** The container for them. */
    protected final TrackerEventHandlerContainer trackerEventHandlerContainer;
    /** Handles the tracker events that matter. */
    private final ARControllerTrackerEventHandler trackerEventHandler;

    /** The aura audio player. */
    private final AugmentationAudio audio;
    /** The augmentation factory. */
    private final AugmentationFactoryCommonImpl factory;
    /** The augmentation restaurant. */
    private final AugmentationRestaurant restaurant;

    /** The rentatix context. */
    private final RentatixContext rentatixContext;

    /** The screen orientation. */
    private final RentatixViewOrientation orientation;

    /** The size of the surface that gets drawn to. Needs to have the same aspect ratio as the live
     * feed.
     */
    protected final AspectRatio viewSize;

    /**
     * @param context
     *            The application context.
     * @param rentatixContext
     *            The rentatix context.
     * @param orientation
     *            The screen orientation.
     * @param viewSize
     *            The size of the surface that gets drawn to. Needs to have the same aspect ratio as
     *            the live feed.
     */
    protected ARController(Context context, RentatixContext rentatixContext, RentatixViewOrientation orientation,
            AspectRatio viewSize)
    {
        this.viewSize = viewSize;

        this.rentatixContext = rentatixContext;
        this.orientation = orientation;

        this.audio = new AugmentationAudio(context);
        
        // Web augmentations get their web views from the attached RentatixView
        WebAugFactory augFactory = new WebAugFactory() {
            @Override
            public TrackingWebView createWebView()
            {
                // The view is looked up when a web view is requested, not at construction, so web
                // views always come from the view attachView stored most recently. Null is
                // returned if that view has already been collected.
                RentatixView rentatixView = attachedView.get();
                if (rentatixView == null) {
                    LOG.warn("RentatixView was deleted before tracking stopped loading.");
                    return null;
                }

                return rentatixView.createWebView();
            }
        };
        // The factory takes the audio player, and the restaurant below takes the factory, so these
        // three must be created in this order.
        this.factory = new AugmentationFactoryCommonImpl(this.audio, augFactory);
        this.restaurant = new AugmentationRestaurant(rentatixContext.getDownloadManager(), factory);

        // Create an AugmentationLoaderContainer.
        this.loaderContainer = new AugmentationLoaderContainer(restaurant);

        // Create an AugmentationEventQueue that forwards on the callbacks
        this.eventQueue = new AugmentationEventQueue();
        // The restaurant posts its events to this queue. The queue forwards them to the callback
        // container that is set on it further down.
        this.restaurant.setEventQueue(this.eventQueue);
        
        // The container is given the group object itself, which is why handlers added to the group
        // later, including the one at the end of this constructor, belong to it.
        this.trackerEventHandlerContainer = new TrackerEventHandlerContainer(this.trackerEventHandlers);
        // Each of these engine objects takes the one built before it: pose calculator, tracker
        // interface, drawer, then touch wrapper. Keep this order.
        poseCalculator = new PoseCalculator(viewSize);
        trackerInterface = new RentatixViewTrackerInterface(poseCalculator);
        nativeDrawer = new NativeDrawer(trackerInterface, this.trackerEventHandlerContainer, viewSize, eventQueue, restaurant);
        touchWrapper = new TouchWrapper(nativeDrawer, trackerInterface, eventQueue);

        // Create an AugmentationEventHandlerContainer.
        this.eventHandlerContainer = new AugmentationEventHandlerContainer(nativeDrawer, trackerInterface, eventQueue,
                this.trackerEventHandlerContainer);

        // Create and attach an AugmentationCallbackContainer
        this.errorSignaller = new ErrorEventSignaller(rentatixContext.getUsageTracker());
        this.callbackContainer = new AugmentationCallbackContainer(this.errorSignaller, rentatixContext.getAuraStore());
        // Without this the event queue has nowhere to forward callbacks, and error signals never
        // reach the usage tracker.
        this.eventQueue.setCallbackContainer(this.callbackContainer);

        // Create a tracker event handler.
        this.trackerEventHandler = new ARControllerTrackerEventHandler(new RentatixViewListener(this, orientation));
        // This is the first handler in the group; subclasses add theirs after it through
        // addTrackerEventHandler.
        addTrackerEventHandler(this.trackerEventHandler);
    }

    /** @return the rentatix context. */
    public final RentatixContext getRentatixContext()
    {
        return rentatixContext;
    }

    /** @return the screen orientation. */
    public final RentatixViewOrientation getOrientation()
    {
        return orientation;
    }

    /**
     * Attaches a view to this controller.
     * 
     * @param rentatixView
     *            The RentatixView we've been attached to
     * @throws RentatixException
     *             The view was already destroyed.
     */
    public void attachView(WeakReference<RentatixView> rentatixView)
            throws RentatixException
    {
        // Store the view
        this.attachedView = rentatixView;
        // Keep the local variable for convenience.
        final RentatixView view = rentatixView.get();
        // The reference has already been stored at this point, so attachedView is replaced even
        // when this throws.
        if (view == null) {
            throw new RentatixException("Rentatix View destroyed before attached to a controller!",
                    new NullPointerException(),
                    RentatixErrorType.RENTATIX_VIEW_IS_NULL);
        }

        // Create the correct renderer and set it onto the view.
        this.renderer = RentatixView.isSupported()
                ? new VideoRenderer(this, view.getContext().getApplicationContext())
                : new NoVideoRenderer(this, view.getContext().getApplicationContext());
        // VideoRenderer is used when RentatixView.isSupported() is true, otherwise NoVideoRenderer.
        // Both are built with the application context, not the view's own context.
        view.setGLRenderer(renderer);

        // set up the web augmentation
        final int numViews = trackerEventHandler.getNumViews();
        // The number of web views to create comes from the controller's own tracker event handler.
        view.createWebAugmentation(numViews, orientation);
    }

    /**
     * Closes the renderer and destroys the engine objects.
     */
    public void destroy()
    {
        // Do the gl cleanup; a controller never attached to a view has no renderer.
        if (renderer != null && !renderer.isClosed()) {
            try {
                // This wait is bounded by the 100L timeout. An interrupt is only logged, and
                // teardown of the engine objects still goes ahead.
                renderer.awaitClose(100L);
            }
            catch (InterruptedException e) {
                LOG.error("Error closing GLRenderer: ", e);
            }
        }
        
        // AugmentationAudio
        this.audio.destroy();

        // AugmentationFactory
        this.factory.destroy();

        // AugmentationRestaurant
        this.restaurant.destroy();

        // AugmentationLoaderContainer
        this.loaderContainer.destroy();

        // AugmentationEventQueue
        this.eventQueue.destroy();
        
        // Teardown broadly follows creation order, not reverse order. Moving a call changes which
        // engine objects are still alive when each destroy runs.
        this.trackerEventHandlerContainer.destroy();

        // PoseCalculator
        this.poseCalculator.destroy();

        // RentatixViewTrackerInterface
        this.trackerInterface.destroy();

        // NativeDrawer
        this.nativeDrawer.destroy();

        // TouchWrapper
        this.touchWrapper.destroy();

        // EventHandlerContainer
        this.eventHandlerContainer.destroy();

        // AugmentationCallbackContainer
        this.callbackContainer.destroy();
    }

    /**
     * Add an error listener to the ARController.
     * 
     * @param toggle
     *            The ToggleListener to add to this controller.
     */
    @KeepFullSDK
    public final void addErrorListener(ToggleListener toggle)
    {
        errorSignaller.addErrorListener(toggle);
    }

    /** @return the size of the surface that gets drawn to. */
    public final AspectRatio getViewSize()
    {
        return viewSize;
    }

    /**
     * @return the {@link com.rentatix.aurasmasdk.jni.TouchWrapper} that handles the detection of the
     *         augmentation user-presses using touch input.
     */
    public final TouchWrapper getTouchWrapper()
    {
        return this.touchWrapper;
    }

    /**
     * Lets the controller know that the surface size has changed.
     * 
     * @param width
     *            The new surface width.
     * @param height
     *            The new surface height.
     */
    public final void setSurfaceSize(int width, int height)
    {
        // Portrait orientations swap width and height.

        if (RentatixViewOrientation.PORTRAIT.equals(orientation)
                || RentatixViewOrientation.REVERSE_PORTRAIT.equals(orientation))
        {
            // Example: a 1080x1920 portrait surface reaches the drawer as width 1920, height 1080.
            resizeDrawer(height, width, orientation.getValue());
        }
        else
        {
            resizeDrawer(width, height, orientation.getValue());
        }
    }

    /**
     * Calls {@link NativeDrawer#setupGl(int, int, AspectRatio, int)}.
     * 
     * @param width
     *            The window width in pixels.
     * @param height
     *            The window height in pixels.
     * @param orientationValue
     *            The value of the screen orientation.
     */
    protected void resizeDrawer(int width, int height, int orientationValue)
    {
        // The drawer always receives the fixed viewSize alongside the surface size, so the drawn
        // area keeps the live feed's aspect ratio whatever the surface is.
        this.nativeDrawer.setupGl(width, height, viewSize, orientationValue);
    }

    /**
     * If the current controller state is able to draw something, draws the current frame to the
     * surface and tells the containing RentatixView if there are active aurasmas.
     * 
     * @param frameIndex
     *            The texture frame to draw. If -1, this call behaves as
     *            {@link #drawAll()} does.
     * @return true if there are any active augs, false otherwise.
     */
    public final boolean drawFrame(int frameIndex)
    {
        // Only send events for the first frame.
        return nativeDrawer.drawAugmentations(frameIndex, frameIndex == 0);
    }

    /**
     * Passes -1 as the frame index, which means ready for display.
     * <p>
     * If the current controller state is able to draw something, draws the current frame to the
     * surface.
     * 
     * @return {@code true} if there are any active augs
     */
    public final boolean drawAll()
    {
        // -1 draws the frame that is ready for display, and false means no events are sent for
        // this draw.
        return nativeDrawer.drawAugmentations(-1, false);
    }

    /**
     * Releases all allocated OpenGL resources.
     * 
     */
    public void releaseGL()
    {
        nativeDrawer.cleanupGL();
    }

    /**
     * Get the list of aura IDs that are currently being drawn.
     * 
     * @return the Aura IDs.
     */
    public final List<String> getDrawnAuraIds()
    {
        return this.nativeDrawer.getDrawnAuraIds();
    }

    /**
     * Sets the drawer's rectangle to be this size with the aspect ratio of the full-screen
     * based on the size that the full screen view is wrt. the screen.
     * 
     * @param currentScreenX
     *            The horizontal position of the screen
     * @param currentScreenY
     *            The vertical position of the screen
     * @param width
     *            The width of the screen
     * @param height
     *            The height of the screen
     */
    public final void updateFullscreenLayout(int currentScreenX, int currentScreenY, int width, int height)
    {
    	final float fractionLeft;
    	final float fractionTop;
    	final float fractionWidth;
    	final float fractionHeight;

        // A negative position on either axis means the full view: the rectangle covers all of
        // viewSize from the origin.
        if (currentScreenX < 0 || currentScreenY < 0)
        {
            fractionWidth = viewSize.width;
            fractionHeight = viewSize.height;
            fractionLeft = 0.0f;
            fractionTop = 0.0f;
        }
        else
        {
        	// With RentatixViewOrientation.PORTRAIT or RentatixViewOrientation.REVERSE_PORTRAIT
        	// every dimension/position coordinate is transposed.
        	if (RentatixViewOrientation.PORTRAIT.equals(orientation)
        			|| RentatixViewOrientation.REVERSE_PORTRAIT.equals(orientation))
        	{
        		// Portrait transposes the axes: screen Y and height drive left and width, and
        		// screen X and width drive top and height.
        		fractionLeft = viewSize.width * currentScreenY / (height + currentScreenY*2.0f);
                fractionTop = viewSize.height * currentScreenX / (width + currentScreenX*2.0f);
                fractionWidth = viewSize.width * height / (height + currentScreenY*2.0f);
                fractionHeight = viewSize.height * width / (width + currentScreenX*2.0f);
        	}
        	else
        	{
	            // The view is taken to sit centred with a margin of currentScreenX on each side,
	            // so the total span is width + 2x. Example: viewSize.width 640, x 100, width 800
	            // gives left 640*100/1000 = 64 and width 640*800/1000 = 512. Results are in
	            // viewSize units, not 0..1.
	            fractionLeft = viewSize.width * currentScreenX / (width + currentScreenX*2.0f);
	            fractionTop = viewSize.height * currentScreenY / (height + currentScreenY*2.0f);
	            fractionWidth = viewSize.width * width / (width + currentScreenX*2.0f);
	            fractionHeight = viewSize.height * height / (height + currentScreenY*2.0f);
        	}
        }

        // The pose calculator maps augmentation poses into this rectangle.
        poseCalculator.setFullscreenSize(fractionLeft, fractionTop, fractionWidth, fractionHeight);
    }

    /** Called when the controller starts. */
    public abstract void onStart();

    /** Called when the controller stops. */
    public abstract void onStop();

    /**
     * @return The status of this controller.
     */
    public abstract int getStatus();

    /** Called when the controller resumes. */
    public abstract void onResume();

    /** Called when the controller pauses. */
    public abstract void onPause();

    /**
     * Adds a tracker event handler to the trackerEventHandlers group.
     * 
     * @param handler
     *            The handler that will receive tracker event callbacks.
     */
    protected final void addTrackerEventHandler(TrackerEventHandler handler)
    {
        // Handlers are only appended. Nothing here removes them or checks for duplicates.
        this.trackerEventHandlers.handlers.add(handler);
    }

}
