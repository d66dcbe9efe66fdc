/*
 * Extends RentatixListener with a JSON result hook whose default ignores its arguments and returns
 * false.
 */
package com.rentatix.aurasmasdk;

import org.json.JSONObject;

public abstract class RentatixJsonListener extends RentatixListener {
    public RentatixJsonListener() {
    }

    public boolean onJsonResult(String url, JSONObject json) {
        return false;
    }
}
