package com.rentatix.aurasmasdk.view;

import com.rentatix.aurasmasdk.annotations.KeepBasicSDK;

/** Screen orientation of a RentatixView; the value is the rotation in degrees from LANDSCAPE_LEFT. */
@KeepBasicSDK
public enum RentatixViewOrientation {
    @KeepBasicSDK PORTRAIT(90),
    @KeepBasicSDK REVERSE_PORTRAIT(270),
    @KeepBasicSDK LANDSCAPE_LEFT(0),
    @KeepBasicSDK LANDSCAPE_RIGHT(180);

    private final int value;

    RentatixViewOrientation(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
