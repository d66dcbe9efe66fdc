/*
 * States of the touch gesture machine kept by GLTouchListener.
 */
package com.rentatix.aurasmasdk.view;

enum GestureType {
    NONE,
    PRESS,
    PAN,
    MULTI,
    ZOOM,
    ROTATE
}
