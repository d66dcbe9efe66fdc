package com.rentatix.aurasmasdk.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marker kept for code shrinking. */
@Retention(RetentionPolicy.CLASS)
public @interface KeepFullSDK {
}
