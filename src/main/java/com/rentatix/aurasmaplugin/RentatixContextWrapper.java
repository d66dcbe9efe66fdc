/*
 * Owns a RentatixContext and releases it through RentatixSdk.destroy when the wrapper is
 * finalised, tying the context's lifetime to the holder's reference.
 */
package com.rentatix.aurasmaplugin;

import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.RentatixSdk;

final class RentatixContextWrapper {

    final RentatixContext rentatixContext;

    RentatixContextWrapper(RentatixContext rentatixContext) {
        this.rentatixContext = rentatixContext;
    }

    @Override
    protected final void finalize() throws Throwable {
        if (rentatixContext != null) {
            RentatixSdk.destroy(rentatixContext);
        }
        super.finalize();
    }
}
