/*
 * Gives every SDK error a wire code and a recovery category. Constants built with the one-argument
 * constructor use their lowercase name as code, while the two-argument ones set the server's code
 * explicitly. fromCode scans values() in declaration order for an exact code match and falls back
 * to SERVER_ERROR, which is how RentatixServerException derives its type from the server's code.
 */
package com.rentatix.aurasmasdk.errors;

/** Every error the SDK reports; server errors carry the code the server sends. */
public enum RentatixErrorType {
    ACCESS_TOKEN_IS_NULL(RentatixErrorCategory.OAuthError),
    CAMERA_PARAMETER_EXCEPTION(RentatixErrorCategory.ClientError),
    CAMERA_WILL_NOT_ACCEPT_PREVIEW_SIZE(RentatixErrorCategory.ClientError),
    CANNOT_CONNECT(RentatixErrorCategory.NetworkError),
    CANNOT_DRAW_SCREENSHOT(RentatixErrorCategory.ClientError),
    CANNOT_FIND_LICENCE_KEY_RESOURCE(RentatixErrorCategory.ClientError),
    CANNOT_GET_DISCOVERY(RentatixErrorCategory.ServerError),
    CANNOT_OPEN_CAMERA(RentatixErrorCategory.ClientError),
    CANNOT_SET_PREVIEW_DISPLAY(RentatixErrorCategory.ClientError),
    CONTROLLER_ALREADY_SET(RentatixErrorCategory.ClientError),
    CONTROLLER_IS_NULL(RentatixErrorCategory.ClientError),
    DB_SQL_ERROR(RentatixErrorCategory.ClientError),
    DID_NOT_GET_CORRECT_SERVER(RentatixErrorCategory.ServerErrorWillNotRecover),
    EGL_CONFIG_NOT_INITIALISED(RentatixErrorCategory.ClientError),
    EGL_DISPLAY_NOT_INITIALISED(RentatixErrorCategory.ClientError),
    EGL_ERROR(RentatixErrorCategory.ClientError),
    EGL_GET_DISPLAY_FAILED(RentatixErrorCategory.ClientError),
    EGL_INITIALIZE(RentatixErrorCategory.ClientError),
    EGL_NOT_INITIALISED(RentatixErrorCategory.ClientError),
    /**
     * Explicit codes must match the server's strings exactly, because fromCode compares with
     * equals and does not ignore case.
     */
    EXPIRED_TOKEN("expired_token", RentatixErrorCategory.OAuthError),
    GL_CONTAINERS(RentatixErrorCategory.ClientError),
    INTERNAL_ENCRYPTION_ERROR(RentatixErrorCategory.ClientError),
    INTERRUPTED_ERROR(RentatixErrorCategory.ClientError),
    INVALID_AUTH_STATE(RentatixErrorCategory.ClientError),
    INVALID_GRANT("invalid_grant", RentatixErrorCategory.OAuthError),
    /**
     * Here the code differs from the name, so the server's invalid_client maps to this constant,
     * while fromCode("invalid_key_credentials") returns SERVER_ERROR.
     */
    INVALID_KEY_CREDENTIALS("invalid_client", RentatixErrorCategory.OAuthError),
    INVALID_TOKEN("invalid_token", RentatixErrorCategory.OAuthError),
    KEY_IO_EXCEPTION(RentatixErrorCategory.ClientError),
    LICENCE_KEY_EXCEPTION(RentatixErrorCategory.ClientError),
    NEW_CAMERA_AND_PREVIOUS_CAMERA_REPORT_DIFFERENT_SIZES(RentatixErrorCategory.ClientError),
    NO_LAYERS_TO_DRAW_SCREENSHOT(RentatixErrorCategory.ClientError),
    NO_VALID_PREVIEW_SIZES(RentatixErrorCategory.ClientError),
    PAGING_LIMIT_TOO_HIGH("paging_limit_too_high", RentatixErrorCategory.ServerErrorWillNotRecover),
    PARAMETER_IS_NULL(RentatixErrorCategory.ClientError),
    REFRESH_TOKEN_IS_NULL(RentatixErrorCategory.OAuthError),
    RENTATIX_CONTEXT_IS_NULL(RentatixErrorCategory.ClientError),
    RENTATIX_NOT_SUPPORTED(RentatixErrorCategory.ClientError),
    RENTATIX_VIEW_IS_NULL(RentatixErrorCategory.ClientError),
    RENTATIX_VIEW_NOT_CREATED(RentatixErrorCategory.ClientError),
    RESULT_IS_NULL(RentatixErrorCategory.ClientError),
    RETRY_AFTER("retry_after", RentatixErrorCategory.ServerError),
    SERVER_ERROR("server_error", RentatixErrorCategory.ServerError),
    TRACKER_NOT_RELEASED(RentatixErrorCategory.ClientError),
    VIDEO_RECORD_CODEC_EXCEPTION(RentatixErrorCategory.ClientError),
    VIDEO_RECORD_EXCEPTION(RentatixErrorCategory.ClientError),
    VIDEO_RECORD_NOT_SUPPORTED_ANDROID_VERSION(RentatixErrorCategory.ClientError);

    private final String code;
    private final RentatixErrorCategory category;

    RentatixErrorType(RentatixErrorCategory category) {
        // Locale.US keeps the derived code independent of the device locale, so CANNOT_CONNECT
        // gives cannot_connect even under locales with special casing rules such as Turkish.
        this.code = name().toLowerCase(java.util.Locale.US);
        this.category = category;
    }

    RentatixErrorType(String code, RentatixErrorCategory category) {
        this.code = code;
        this.category = category;
    }

    /** The code the server sends for this error. */
    public String getCode() {
        return code;
    }

    public RentatixErrorCategory getCategory() {
        return category;
    }

    /** The type for a server's error code; an unknown or missing code is SERVER_ERROR. */
    public static RentatixErrorType fromCode(String code) {
        // If two constants ever shared a code, the first one declared would win.
        for (RentatixErrorType type : values()) {
            // A null code matches nothing, because equals on a non-null code returns false, so it
            // falls through to SERVER_ERROR.
            if (type.code.equals(code)) {
                return type;
            }
        }
        // An unknown code therefore lands in the ServerError category rather than
        // ServerErrorWillNotRecover; for example, fromCode("rate_limited") returns SERVER_ERROR.
        return SERVER_ERROR;
    }
}
