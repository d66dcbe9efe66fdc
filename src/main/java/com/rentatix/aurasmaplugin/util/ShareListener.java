package com.rentatix.aurasmaplugin.util;

/**
 * Told when the user asks to share what is shown.
 */
public interface ShareListener {
    void onShare();
}
