/*
 * Checks how RentatixErrorType maps server error codes and which exceptions count as network
 * errors, with no Android runtime involved.
 */
package com.rentatix.aurasmasdk.errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RentatixErrorTypeTest {

    @Test
    public void serverCodesMapToTheirTypesAndUnknownCodesToServerError() {
        assertEquals(RentatixErrorType.EXPIRED_TOKEN, RentatixErrorType.fromCode("expired_token"));
        assertEquals(RentatixErrorType.INVALID_GRANT, new RentatixServerException("m", "invalid_grant", 400).getErrorType());
        // Unrecognised text and null both fall back to SERVER_ERROR.
        assertEquals(RentatixErrorType.SERVER_ERROR, RentatixErrorType.fromCode("Unknown error"));
        assertEquals(RentatixErrorType.SERVER_ERROR, RentatixErrorType.fromCode(null));
    }

    @Test
    public void onlyConnectionFailuresAreNetworkErrors() {
        // A CANNOT_CONNECT exception is a network error even with both other arguments null, while
        // a server 500 is not.
        assertTrue(new RentatixException(null, null, RentatixErrorType.CANNOT_CONNECT).isNetworkError());
        assertFalse(new RentatixServerException("m", "server_error", 500).isNetworkError());
    }
}
