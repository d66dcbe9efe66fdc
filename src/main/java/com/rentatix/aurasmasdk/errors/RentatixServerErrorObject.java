/*
 * Models a server error body for Jackson, which skips unknown keys and binds code and message
 * through the bean setters; code is the string RentatixErrorType.fromCode matches.
 */
package com.rentatix.aurasmasdk.errors;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** The JSON body of a server error. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RentatixServerErrorObject {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
