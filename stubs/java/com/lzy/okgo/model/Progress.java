/*
 * Stand-in for the OkGo HTTP library (com.lzy.okgo), written for this app. Progress is one
 * download progress report: bytes written so far, total bytes (-1 when the server did not say)
 * and the fraction done (0 when the total is unknown).
 */
package com.lzy.okgo.model;

public final class Progress {

    public final long currentSize;
    public final long totalSize;
    public final float fraction;

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
        this.fraction = totalSize > 0 ? (float) currentSize / totalSize : 0f;
    }
}
