package com.rentatix.aurasmasdk;

/** How an aura fills its target area; read from JSON by constant name. */
enum FillMode {
    Fit,
    Fill,
    Stretch
}
