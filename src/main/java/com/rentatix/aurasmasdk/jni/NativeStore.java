package com.rentatix.aurasmasdk.jni;

/**
 * This is an abstract superclass which should be extended by all native
 * classes that represent a 'store', such as OverlayStore, TriggerStore etc.
 */

public abstract class NativeStore<TYPE> extends NativeHandleHolder {
}
