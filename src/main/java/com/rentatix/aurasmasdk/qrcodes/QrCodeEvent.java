package com.rentatix.aurasmasdk.qrcodes;

import com.google.zxing.client.result.ParsedResult;

/**
 * Class representing an event involving QR Codes, and the recognised result of the QR Code.
 */
public abstract class QrCodeEvent {

    /**
     * Subclasses only fix the event type; the parsed result is held here and given out unchanged.
     */
    protected QrCodeEvent(ParsedResult result) {
        this.parsedResult = result;
    }

    private ParsedResult parsedResult;


    /**
     * Get the result of parsing a QR Code's contents.
     *
     * @return the parsed result
     */
    public final ParsedResult getParsedResult() {
        return parsedResult;
    }

    /**
     * Package-private so that only this package can dispatch on it; the handler switches on this
     * value.
     */
    abstract QRCodeEventType getType();
}
