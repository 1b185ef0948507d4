/*
 * Stand-in for the com.qq.e ad SDK, written for this app (no network, no real ads). ADSize is
 * the requested size of a native express ad; FULL_WIDTH and AUTO_HEIGHT are the special values.
 */
package com.qq.e.ads.nativ;

public class ADSize {

    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
