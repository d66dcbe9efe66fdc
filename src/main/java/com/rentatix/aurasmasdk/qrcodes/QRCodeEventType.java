package com.rentatix.aurasmasdk.qrcodes;

/** Kinds of QR code event. */
enum QRCodeEventType {
    QR_CODE_FOUND,
    QR_CODE_DROPPED
}
