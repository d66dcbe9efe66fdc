/*
 * A listener that answers every string request with true; the handler gives it to the subscription
 * manager when a dropped code holds a URI.
 */
package com.rentatix.aurasmasdk.qrcodes;

import com.rentatix.aurasmasdk.RentatixListener;

/**
 * RentatixListener that accepts a subscribe qr code.
 */
final class SubscriptionAcceptor extends RentatixListener {

    final QrCodeEventHandler owner;

    SubscriptionAcceptor(QrCodeEventHandler owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final boolean onStringRequest(String s) {
        return true;
    }
}
