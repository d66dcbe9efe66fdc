/*
 * A checked exception that carries the failure kind, so callers can branch on getRentatixErrorType
 * rather than on the message.
 */
package com.rentatix.aurasmaplugin.errors;

import android.content.Context;

/** A plug-in failure; its message is the error type's string. */
public class RentatixPluginException extends Exception {

    private final RentatixPluginErrorType errorType;

    public RentatixPluginException(Context context, Throwable cause, RentatixPluginErrorType errorType) {
        // With a null context the message is the constant name, for example
        // "RENTATIX_CHECKSUM_FAILED". errorType is dereferenced in both branches, so it must not
        // be null.
        super(context == null ? errorType.name() : context.getString(errorType.getStringId()), cause);
        this.errorType = errorType;
    }

    public RentatixPluginErrorType getRentatixErrorType() {
        return errorType;
    }
}
