package com.rentatix.aurasmasdk.errors;

/** An SDK failure with its type. */
public class RentatixException extends Exception {

    private final RentatixErrorType errorType;
    private String requestDescription;

    public RentatixException(String message, Throwable cause, RentatixErrorType errorType) {
        super(message == null ? String.valueOf(errorType) : message, cause);
        this.errorType = errorType;
    }

    public RentatixErrorType getErrorType() {
        return errorType;
    }

    public String getErrorMessage() {
        return requestDescription == null ? getMessage() : getMessage() + " (" + requestDescription + ")";
    }

    /** True when the request never reached the server, so it may succeed later. */
    public boolean isNetworkError() {
        return errorType != null && errorType.getCategory() == RentatixErrorCategory.NetworkError;
    }

    public void setRequestDescription(String requestDescription) {
        this.requestDescription = requestDescription;
    }
}
