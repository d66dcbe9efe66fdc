package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.annotations.KeepFullSDK;

/** The states a tracking session reports to its listeners. */
@KeepFullSDK
public enum TrackingState {
    @KeepFullSDK Idle,
    @KeepFullSDK Detecting,
    @KeepFullSDK Tracking,
    @KeepFullSDK Detached,
    @KeepFullSDK Fullscreen
}
