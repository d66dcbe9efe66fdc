package com.rentatix.aurasmaplugin;

/** The images and texts a host app can replace or hide through CustomOptions. */
public enum CustomisableResource {
    splashImage,
    watermarkImage,
    helpButton,
    screenshotButton,
    likeButton,
    geoButton,
    flashButton,
    facebookText,
    twitterText,
    generalSocialNetworksText
}
