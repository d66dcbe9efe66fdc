package com.rentatix.aurasmasdk.qrcodes;

import com.google.zxing.client.result.ParsedResult;

/**
 * Class representing the dropping of a QR Code in the camera view.
 */
public final class QrCodeDroppedEvent extends QrCodeEvent {

    /**
     * Built with the result that was last reported as found, so listeners can tell which code left
     * the view.
     */
    public QrCodeDroppedEvent(ParsedResult result) {
        super(result);
    }

    @Override
    final QRCodeEventType getType() {
        return QRCodeEventType.QR_CODE_DROPPED;
    }
}
