package com.rentatix.aurasmasdk.errors;

/** The server asked to be called again after a delay. */
public class RentatixServerRetryException extends RentatixServerException {

    private final int retryDelaySeconds;

    public RentatixServerRetryException(int retryDelaySeconds, String message, String code, int httpStatus) {
        super(message, code, httpStatus);
        this.retryDelaySeconds = retryDelaySeconds;
    }

    /** Seconds to wait before the next request. */
    public int getRetryDelay() {
        return retryDelaySeconds;
    }
}
