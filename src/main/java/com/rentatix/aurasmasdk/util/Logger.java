/*
 * Sends log lines to android.util.Log under one tag fixed at construction. The overloads map to
 * error, warn, info and debug levels. Only the varargs overloads go through format, and it applies
 * String.format only when arguments are given.
 */
package com.rentatix.aurasmasdk.util;

import android.util.Log;

/** Writes the SDK's and plug-in's log lines through android.util.Log under one tag. */
public final class Logger {

    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    /**
     * With no arguments the message is returned untouched, so a literal % is never read as a
     * format specifier: format("50%") stays "50%", while format("%d items", 3) gives "3 items".
     */
    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    public void error(String message) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.e(tag, String.valueOf(message));
    }

    public void error(String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    public void error(String message, Throwable throwable, Object... args) {
        Log.e(tag, format(message, args), throwable);
    }

    public void e(String message) {
        error(message);
    }

    public void e(String message, Throwable throwable) {
        error(message, throwable);
    }

    public void warn(String message) {
        Log.w(tag, String.valueOf(message));
    }

    public void warn(String message, Throwable throwable) {
        Log.w(tag, String.valueOf(message), throwable);
    }

    public void warn(String message, Throwable throwable, Object... args) {
        Log.w(tag, format(message, args), throwable);
    }

    /**
     * warn("x") resolves to the single-String overload and warn("x", t) with a Throwable resolves
     * to the Throwable overload, so this varargs form is reached only with real format arguments.
     */
    public void warn(String message, Object... args) {
        Log.w(tag, format(message, args));
    }

    public void warnMessage(String message) {
        warn(message);
    }

    public void info(String message) {
        Log.i(tag, String.valueOf(message));
    }

    /**
     * log writes at debug level through Log.d.
     */
    public void log(String message) {
        Log.d(tag, String.valueOf(message));
    }

    public void log(String message, Throwable throwable) {
        Log.d(tag, String.valueOf(message), throwable);
    }
}
