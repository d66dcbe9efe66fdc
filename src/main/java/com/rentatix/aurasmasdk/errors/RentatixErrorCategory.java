package com.rentatix.aurasmasdk.errors;

/** How an error may be recovered from. */
public enum RentatixErrorCategory {
    OAuthError,
    ServerErrorWillNotRecover,
    ServerError,
    NetworkError,
    ClientError
}
