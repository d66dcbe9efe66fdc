/*
 * Pairs each plug-in failure with the string resource of its message. RentatixPluginException
 * reads getStringId to build its text, and uses the constant name instead when it has no Context.
 */
package com.rentatix.aurasmaplugin.errors;

import com.rentatix.skinned.templateapp4.R;

/** The plug-in's failures, each with the message shown for it. */
public enum RentatixPluginErrorType {
    RENTATIX_SETUP_FAILED(R.string.rentatix_error_setup_failed),
    RENTATIX_SETUP_FAILED_PARAMETER_NULL(R.string.rentatix_error_setup_failed_parameter_null),
    RENTATIX_SETUP_FAILED_CAMERA(R.string.rentatix_error_setup_failed_camera),
    RENTATIX_SETUP_FAILED_LICENCE_KEY(R.string.rentatix_error_setup_failed_licence_key),
    RENTATIX_NOT_SUPPORTED(R.string.rentatix_error_not_supported),
    RENTATIX_CANNOT_CREATE_CONTEXT(R.string.rentatix_error_cannot_create_context),
    RENTATIX_CANT_CREATE_AUTH(R.string.rentatix_error_cant_create_auth),
    RENTATIX_CHECKSUM_FAILED(R.string.rentatix_error_checksum_failed);

    /**
     * A resource id, not text; it becomes a message only through a Context.
     */
    private final int stringId;

    RentatixPluginErrorType(int stringId) {
        this.stringId = stringId;
    }

    public int getStringId() {
        return stringId;
    }
}
