/*
 * Stands in for Robolectric's own ShadowTabHost, which keeps tab specs in a list and never builds the
 * tab indicators or switches the content, so a FragmentTabHost shows no tabs. This shadow (and its
 * TabSpec companion) shadows nothing: the framework's real TabHost and TabSpec code runs, as on a device.
 */
package com.rentatix.stubs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowFrameworkTabHost extends ShadowViewGroup {

    /** The framework's TabSpec, unshadowed. */
    @Implements(TabHost.TabSpec.class)
    public static class ShadowFrameworkTabSpec {
    }
}
