/*
 * Stand-in for the AR engine's native context set-up and tear-down (RentatixContext.init and
 * destroyNative): the engine keeps the error handler it is given; nothing else is native here.
 */
package com.rentatix.stubs;

import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.jni.interfaces.ErrorHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RentatixContext.class)
public class ShadowRentatixContext {

    ErrorHandler errorHandler;

    @Implementation
    protected void init(ErrorHandler handler) {
        errorHandler = handler;
    }

    @Implementation
    protected void destroyNative() {
        errorHandler = null;
    }
}
