package com.rentatix.aurasmasdk.matching;

/** A frame queued for server matching: when it was queued, its int count and its size. */
final class PendingImage {
    final long timestamp;
    final int length;
    final int width;
    final int height;

    PendingImage(long timestamp, int length, int width, int height) {
        this.timestamp = timestamp;
        this.length = length;
        this.width = width;
        this.height = height;
    }
}
