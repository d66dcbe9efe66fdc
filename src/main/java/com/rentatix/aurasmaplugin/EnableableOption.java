package com.rentatix.aurasmaplugin;

/** The features a host app can switch on or off through CustomOptions. */
public enum EnableableOption {
    preDownloadOverlayData,
    visualDetection,
    codeDetection,
    audioDetection,
    geographicDetection,
    scanningAnimation,
    cloudMatch,
    braces,
    fullscreenUI
}
