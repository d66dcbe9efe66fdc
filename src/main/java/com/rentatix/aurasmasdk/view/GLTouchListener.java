/*
 * Turns raw touch events on a GL view into SDK gesture calls: taps, double taps, swipes, pinch
 * zooms and two-finger rotations, all sent to the controller's TouchWrapper. Each pointer position
 * is first mapped into scene coordinates by mapToScene, using the viewport, the display
 * orientation and the controller's scene size. onTouch drives a small state machine held in
 * gesture, with lastX/lastY, the span and angle fields and transformActive shared between events.
 * transformActive makes each start call precede its continue calls. A single tap is delayed 500 ms
 * on the handler, so that a second tap can cancel it and become a double tap instead.
 */
package com.rentatix.aurasmasdk.view;

import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.rentatix.aurasmasdk.ARController;
import com.rentatix.aurasmasdk.jni.TouchWrapper;
import com.rentatix.aurasmasdk.util.AspectRatio;

/**
 * Responsible for trapping multitouch input and interpreting it into SDK logic.
 */
public final class GLTouchListener implements View.OnTouchListener {

    /**
     * Screen rectangle in view pixels that touch positions are normalised against. It stays
     * 640x480 at the origin until setViewport replaces it.
     */
    private Rect viewport;

    private ARController controller;

    /**
     * Receives every gesture call. It is taken from the controller once, at construction.
     */
    TouchWrapper touchWrapper;

    /**
     * NONE between gestures, PRESS after a down, PAN once the finger has moved far enough, MULTI
     * after a second finger lands, then ZOOM or ROTATE once movement decides which.
     */
    private GestureType gesture = GestureType.NONE;

    /**
     * Last scene position, reset to -1 when a gesture ends. During two-finger gestures it holds
     * the midpoint captured at ACTION_POINTER_DOWN, which anchors zoom and rotate.
     */
    private float lastX;
    private float lastY;
    /**
     * Spans are pointer distances in scene units. Zoom level is the current span divided by
     * startSpan.
     */
    private float lastSpan;
    private float startSpan;
    /**
     * Angles are in radians, as produced by getAngle. Rotation is reported relative to startAngle.
     */
    private float lastAngle;
    private float startAngle;

    /**
     * True once a start call has been sent for the current swipe, zoom or rotate segment, so that
     * start is sent only once. It is cleared by endGesture or when zoom and rotate switch over.
     */
    private boolean transformActive = false;

    /**
     * Pointer ids, not indices; getPointerVector resolves them with findPointerIndex on each
     * event.
     */
    private int pointerId1;

    private int pointerId2;

    private final RentatixViewOrientation orientation;

    /**
     * Scene dimensions that the normalised touch positions are scaled by.
     */
    private AspectRatio sceneSize;

    /**
     * Posts the delayed single-tap dispatch.
     */
    private final Handler handler;

    /**
     * Indicates whether or not we're in a suspended state. In this state, taps don't get mapped
     * to the SDK.
     */
    private boolean suspended;


    /**
     * Indicates whether or not all touch interactions with all glContainers are to be ignored.
     * Unlike suspended, however, touch in this case is not consumed by this listener.
     */
    private boolean disabled;

    /**
     * This property is used to keep a reference to a new future dispatched tap event. If a second
     * tap arrives while this is pending, the pending tap is cancelled and a double tap is
     * transmitted instead. The value will be set to null when it is either executed or cancelled,
     * whichever comes first, and so this can also be treated as a state indication regarding
     * whether or not there's currently a pending tap event.
     */
    Runnable pendingTap;

    private GLTouchListener(ARController controller, RentatixViewOrientation orientation, Handler handler, Rect viewport) {
        this.controller = controller;
        this.sceneSize = controller.getViewSize();
        this.touchWrapper = controller.getTouchWrapper();
        this.orientation = orientation;
        this.handler = handler;
        this.viewport = viewport;
    }

    public GLTouchListener(ARController controller, RentatixViewOrientation orientation) {
        // Uses a new Handler and a default 640x480 viewport.
        this(controller, orientation, new Handler(), new Rect(0, 0, 640, 480));
    }

    final void setViewport(int left, int top, int right, int bottom) {
        this.viewport = new Rect(left, top, right, bottom);
    }

    public final void setSuspended(boolean state) {
        this.suspended = state;
    }

    public final void setDisabled(boolean state) {
        this.disabled = state;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {

        // Returning false leaves the event unconsumed for other listeners. An event carrying that
        // exact meta state is also passed on.
        if (disabled || event.getMetaState() == 4291) {
            return false;
        }

        // Suspended touches are consumed but produce nothing.
        if (suspended) {
            return true;
        }

        try {
            // Drops the current gesture and position without any end call, so the next ACTION_DOWN
            // starts afresh.
            if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                lastX = -1;
                lastY = -1;
                gesture = GestureType.NONE;
                return true;
            }

            // Uses the pointer at index 0.
            float[] currentMap = mapToScene(event.getX(), event.getY());
            float currentX = currentMap[0];
            float currentY = currentMap[1];

            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {

                // A down that arrives while a gesture is still open finishes that gesture first;
                // an open PRESS, for example, becomes a tap.
                if (getGesture() != GestureType.NONE) {
                    endGesture(currentX, currentY);
                }

                lastX = currentX;
                lastY = currentY;

                gesture = GestureType.PRESS;
                return true;

            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {

                switch (getGesture()) {

                    case PRESS:
                        float deltaX = currentX - lastX;
                        float deltaY = currentY - lastY;
                        float delta = Math.abs(deltaX) + Math.abs(deltaY);
                        // Uses the Manhattan distance in scene units. A move of dx 6, dy -5 gives
                        // 11, which turns the gesture into a PAN; smaller jitter keeps it a PRESS,
                        // so lifting still counts as a tap.
                        if (delta > 10) {
                            gesture = GestureType.PAN;
                        }
                        break;

                    case PAN:
                        if (!transformActive) {
                            // lastX/lastY still hold the down position, because they are not
                            // updated while panning, so the swipe begins where the finger landed.
                            touchWrapper.startSwipe(lastX, lastY);
                            transformActive = true;
                        }
                        touchWrapper.continueSwipe(currentX, currentY);
                        break;

                    // MULTI falls through to the zoom/rotate decision, so the first two-finger
                    // move picks the initial mode.
                    case MULTI:

                    case ZOOM:

                    case ROTATE:
                        float currentSpan = getSpan(event);
                        float currentAngle = getAngle(event);

                        float deltaSpan = Math.abs(currentSpan - lastSpan) / 10;
                        double deltaAngle = Math.abs(currentAngle - lastAngle);
                        // Also measures across the 2π seam, in either direction, so a small turn
                        // through it is not read as a large one.
                        deltaAngle = Math.min(deltaAngle, Math.abs(currentAngle - lastAngle - (2 * Math.PI)));
                        deltaAngle = Math.min(deltaAngle, Math.abs(currentAngle - lastAngle + (2 * Math.PI)));

                        // Trying to do a reasonable tradeoff between when the user intended
                        // a zoom-type gesture (changing the span of the pointers to some hysteresis window)
                        // or a rotate-type gesture (changing the angle of the pointers an equivalent arc width)
                        // Once we switch between one or the other, we should lock in and only hop
                        // back again when the user toggles to the other corresponding gesture.
                        if (deltaSpan > deltaAngle / (5 * (float) Math.PI / 180)) {
                            // The span change, counted in tenths of a scene unit, is compared with
                            // the angle change counted in 5° steps. A span change of 20 gives 2,
                            // while a turn of 0.1 rad gives about 1.15, so zoom wins. When
                            // switching away from ROTATE, the rotate is ended and the start values
                            // are rebased to the last ones, so the zoom begins at level 1.
                            if (getGesture() == GestureType.ROTATE) {
                                touchWrapper.endRotate(lastX, lastY, lastAngle - startAngle);
                                transformActive = false;
                                startAngle = lastAngle;
                                startSpan = lastSpan;
                            }

                            // For example, startSpan 100 and currentSpan 150 give a level of 1.5.
                            float level = currentSpan / startSpan;

                            if (!transformActive) {
                                touchWrapper.startZoom(lastX, lastY, 1, startAngle);
                                transformActive = true;
                            }
                            touchWrapper.continueZoom(lastX, lastY, level, startAngle);

                            gesture = GestureType.ZOOM;
                        } else {

                            // Switching from zoom ends it with the last ratio, then rebases, so
                            // the rotation starts at 0.
                            if (getGesture() == GestureType.ZOOM) {
                                touchWrapper.endZoom(lastX, lastY, lastSpan / startSpan, startAngle);
                                transformActive = false;
                                startAngle = lastAngle;
                                startSpan = lastSpan;
                            }

                            if (!transformActive) {
                                touchWrapper.startRotate(lastX, lastY, 0);
                                transformActive = true;
                            }
                            touchWrapper.continueRotate(lastX, lastY, currentAngle - startAngle);

                            gesture = GestureType.ROTATE;
                        }

                        // Updated after either branch, so the next move is compared with this
                        // event.
                        lastSpan = currentSpan;
                        lastAngle = currentAngle;
                        break;

                }

                return true;

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                endGesture(currentX, currentY);
                return true;

            } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
                // Only the moment the second finger lands starts a two-finger gesture; further
                // pointers are ignored here.
                pointerId1 = event.getPointerId(0);
                pointerId2 = event.getPointerId(1);
                float span = getSpan(event);

                // A span of 10 or less leaves the gesture as it was, for example still PRESS.
                if (span > 10) {
                    gesture = GestureType.MULTI;
                    startSpan = span;
                    lastSpan = span;
                    lastAngle = getAngle(event);
                    startAngle = lastAngle;

                    // The midpoint of the primary pointer and the pointer that just went down
                    // becomes the anchor.
                    float[] pointerMap = mapToScene(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()));
                    float pointerX = pointerMap[0];
                    float pointerY = pointerMap[1];
                    lastX = (currentX + pointerX) / 2;
                    lastY = (currentY + pointerY) / 2;
                }

                return true;

            } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                int pointerId = event.getPointerId(event.getActionIndex());
                // Lifting either tracked pointer ends the whole gesture. Other pointer lifts fall
                // through to return false.
                if (pointerId == pointerId1 || pointerId == pointerId2) {
                    endGesture(currentX, currentY);
                    return true;
                }

            }
        } catch (Exception e) {
            // Any exception while handling leaves the event unconsumed.
            return false;
        }

        return false;
    }

    /**
     * Normalises to 0..1 across the viewport, rotates per orientation, then scales to the scene
     * size. With a 640x480 viewport, a touch at (160,120) gives dx 0.25 and dy 0.25; in PORTRAIT
     * this maps to (width·0.25, height·0.75).
     */
    private float[] mapToScene(float x, float y) {
        float[] scene = new float[2];

        float dx = ((1f * x) - viewport.left) / viewport.width();
        float dy = ((1f * y) - viewport.top) / viewport.height();

        // A non-zero controller status mirrors the position horizontally before the rotation is
        // applied.
        if (controller.getStatus() != 0) {
            dx = 1 - dx;
        }

        switch (orientation) {
            case LANDSCAPE_LEFT:
                scene[0] = sceneSize.width * dx;
                scene[1] = sceneSize.height * dy;
                break;

            case REVERSE_PORTRAIT:
                scene[0] = sceneSize.width * (1 - dy);
                scene[1] = sceneSize.height * dx;
                break;

            case LANDSCAPE_RIGHT:
                scene[0] = sceneSize.width * (1 - dx);
                scene[1] = sceneSize.height * (1 - dy);
                break;

            case PORTRAIT:
            default:
                scene[0] = sceneSize.width * dy;
                scene[1] = sceneSize.height * (1 - dx);
                break;
        }

        return scene;
    }

    private float getSpan(MotionEvent event) {
        float[] pointers = getPointerVector(event);
        // Euclidean distance between the two tracked pointers in scene units.
        return (float) Math.sqrt(pointers[0] * pointers[0] + pointers[1] * pointers[1]);
    }

    private float getAngle(MotionEvent event) {
        float[] pointers = getPointerVector(event);
        // atan2 lies in (-π, π], so the result lies in (-π/2, 3π/2]. This creates the 2π jump that
        // the caller's seam check covers.
        return (float) (Math.atan2(pointers[1], pointers[0]) + (Math.PI / 2));
    }

    private float[] getPointerVector(MotionEvent event) {
        float[] vector = new float[2];
        int pointerIndex1 = event.findPointerIndex(pointerId1);
        int pointerIndex2 = event.findPointerIndex(pointerId2);
        float[] pointer1 = mapToScene(event.getX(pointerIndex1), event.getY(pointerIndex1));
        float[] pointer2 = mapToScene(event.getX(pointerIndex2), event.getY(pointerIndex2));

        // The vector points from the second pointer to the first.
        vector[0] = pointer1[0] - pointer2[0];
        vector[1] = pointer1[1] - pointer2[1];

        return vector;
    }

    private GestureType getGesture() {
        return this.gesture;
    }

    private void endGesture(float currentX, float currentY) {
        // Cleared before the switch, so the next gesture's first move sends a fresh start call.
        transformActive = false;

        switch (getGesture()) {

            case PRESS:
                // A tap still pending within 500 ms is cancelled and replaced by a double tap at
                // this position. Otherwise a TapDispatchRunnable for this position is scheduled.
                if (pendingTap != null) {
                    handler.removeCallbacks(pendingTap);
                    pendingTap = null;

                    touchWrapper.didDoubleTap(currentX, currentY);

                } else {
                    pendingTap = new TapDispatchRunnable(this, currentX, currentY);
                    handler.postDelayed(pendingTap, 500L);
                }
                break;

            case PAN:
                touchWrapper.endSwipe(currentX, currentY);
                break;

            case ZOOM:
                // Ends at the midpoint anchor with the last span ratio, not at the lift position.
                touchWrapper.endZoom(lastX, lastY, lastSpan / startSpan, startAngle);
                break;

            case ROTATE:
                touchWrapper.endRotate(lastX, lastY, lastAngle - startAngle);
                break;

        }

        // MULTI and NONE reach here without any wrapper call.
        lastX = -1;
        lastY = -1;
        gesture = GestureType.NONE;
    }
}
