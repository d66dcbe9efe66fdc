/*
 * Jackson deserializer that reads a Unix timestamp in seconds and returns it as a Date.
 */
package com.rentatix.aurasmasdk.http;

import com.rentatix.aurasmasdk.annotations.Keep;
import com.rentatix.aurasmasdk.util.Logger;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.Date;

@Keep
public class UnixTimestampDeserializer extends JsonDeserializer<Date> {
    private static Logger logger = new Logger("UnixTimestampDeserializer");

    @Override
    @Keep
    public Date deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        final Date result;
        final String timestampStr = jp.getText().trim();
        try {
            // Appending "000" scales seconds to milliseconds as text, so "1500000000" becomes
            // 1500000000000. A fractional value such as "15.5" does not parse.
            final long timestampLong = Long.valueOf(timestampStr + "000");
            result = new Date(timestampLong);
        } catch (NumberFormatException exception) {
            logger.error("Unable to deserialize timestamp: " + timestampStr, exception);
            // Unparseable text is logged and yields a null Date rather than an exception.
            return null;
        }
        return result;
    }
}
