/*
 * Stand-in for the com.qq.e ad SDK, written for this app (no network, no real ads). AdError is
 * the error code and message handed to the ad listeners' error callbacks.
 */
package com.qq.e.comm.util;

public class AdError {

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
