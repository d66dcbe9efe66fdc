package com.rentatix.aurasmasdk.errors;

/** An error answered by the server: its code and HTTP status. */
public class RentatixServerException extends RentatixException {

    private final int httpStatus;

    public RentatixServerException(String message, String code, int httpStatus) {
        super(message, null, RentatixErrorType.fromCode(code));
        this.httpStatus = httpStatus;
    }

    /** The HTTP status of the answer. */
    public int getErrorCode() {
        return httpStatus;
    }
}
