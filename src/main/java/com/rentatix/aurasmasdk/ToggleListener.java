/*
 * Abstract callback that receives an on or off state through setEnabled.
 */
package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.annotations.KeepFullSDK;

@KeepFullSDK
public abstract class ToggleListener {
    @KeepFullSDK
    public abstract void setEnabled(boolean enabled);
}
