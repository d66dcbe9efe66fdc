package com.rentatix.aurasmasdk.qrcodes;

import com.google.zxing.client.result.ParsedResult;

/**
 * Class representing the discovery of a QR Code in the camera view.
 */
public final class QrCodeFoundEvent extends QrCodeEvent {

    /**
     * Raised by the matcher when a result differs by its string form from the one it last
     * reported.
     */
    public QrCodeFoundEvent(ParsedResult result) {
        super(result);
    }

    @Override
    final QRCodeEventType getType() {
        return QRCodeEventType.QR_CODE_FOUND;
    }
}
