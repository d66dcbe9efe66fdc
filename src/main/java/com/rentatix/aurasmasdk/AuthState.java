package com.rentatix.aurasmasdk;

/** Sign-in state of the SDK's user. */
public enum AuthState {
    None,
    Guest,
    User,
    LoggingOut
}
