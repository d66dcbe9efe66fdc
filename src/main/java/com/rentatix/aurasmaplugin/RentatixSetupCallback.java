package com.rentatix.aurasmaplugin;

import com.rentatix.aurasmaplugin.annotations.KeepBasicPlugin;

/** Told how the plug-in's startup (context, sign-in) ended. */
@KeepBasicPlugin
public interface RentatixSetupCallback {
    void onLoaded();

    void onLoadWarning(int warningCode);

    void onLoadFail(int failureCode);
}
