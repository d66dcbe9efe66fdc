package com.rentatix.aurasmasdk.tracking;

import com.rentatix.aurasmasdk.view.TrackingWebView;

/** Supplies the web views that web augmentations render into. */
public interface WebAugFactory {
    /**
     * @return a web view attached to the current RentatixView, or null when there is none
     */
    TrackingWebView createWebView();
}
