/*
 * Base class of no-op callbacks for tracking state, string, event, parsed-code and reset results;
 * subclasses override only what they need, and onStringRequest returns false by default.
 * TrackingController.addListener registers one instance with three signallers.
 */
package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.annotations.KeepFullSDK;
import com.google.zxing.client.result.ParsedResult;

@KeepFullSDK
public abstract class RentatixListener {
    @KeepFullSDK
    public void onStringResult(String value) {
    }

    @KeepFullSDK
    public void onEvent() {
    }

    @KeepFullSDK
    public void onTrackingState(TrackingState value) {
    }

    @KeepFullSDK
    public void onParsedResult(ParsedResult result) {
    }

    @KeepFullSDK
    public void onReset() {
    }

    @KeepFullSDK
    public boolean onStringRequest(String url) {
        return false;
    }
}
