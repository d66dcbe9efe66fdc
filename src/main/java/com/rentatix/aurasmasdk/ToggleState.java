package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.annotations.KeepFullSDK;
import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;

import java.util.HashMap;
import java.util.Map;

/**
 * Use this class to query and set the enabled/disabled state of the SDK.
 * See {@link RentatixContext}.
 */
@KeepFullSDK
public final class ToggleState {
    
    /**
     * One ToggleState per RentatixContext, keyed by the context object itself.
     */
    private static Map<RentatixContext, ToggleState> instances =
                        new HashMap<RentatixContext, ToggleState>();
    
    private boolean enabled;
    private StateListener listener;
    
    /**
     * New instances start disabled until enable() is called.
     */
    private ToggleState() {
        super();
        this.enabled = false;
    }
    
    /**
     * Gets the singleton ToggleState instance for the context. If none exists yet
     * for the given context, one is created.
     * @param context the context to operate on.
     * @return the singleton toggle state of the provided context.
     * @throws RentatixException if the context is null.
     */
    @KeepFullSDK
    public static synchronized ToggleState forContext(RentatixContext context) throws RentatixException {
        if(context == null){
            throw new RentatixException(null, new NullPointerException("rentatixContext is null"), RentatixErrorType.RENTATIX_CONTEXT_IS_NULL);
        }
        
        // Repeated calls with the same context return the same instance; the class lock keeps
        // concurrent first calls from making two.
        ToggleState toggleState = instances.get(context);
        if (toggleState == null) {
            toggleState = new ToggleState();
            instances.put(context, toggleState);
        }

        return toggleState;
    }

    /**
     * Gets whether or not the SDK is currently enabled.
     * @return true if the SDK is enabled, false if it is disabled.
     */
    @KeepFullSDK
    public boolean isEnabled() {
        synchronized (this) {
            return enabled;
        }
    }
    
    /**
     * Enables the SDK.
     */
    @KeepFullSDK
    public void enable() {
        synchronized (this) {
            // The listener fires only on a real false-to-true change. It runs under this lock
            // before the field flips, so isEnabled() called from it still returns false.
            if (!this.enabled && this.listener != null) {
                this.listener.onStateChanged(true);
            }
            this.enabled = true;
        }
    }

    /**
     * Disables the SDK.
     */
    @KeepFullSDK
    public void disable() {
        synchronized (this) {
            // Same rule as enable(): notify only on a true-to-false change, and only if a listener
            // is set.
            if (this.enabled && this.listener != null) {
                this.listener.onStateChanged(false);
            }
            this.enabled = false;
        }
    }

    /**
     * Sets the state listener.
     * @param listener
     */
    void setListener(StateListener listener) {
        this.listener = listener;
    }
}
