// Stand-in for the ad SDK (com.qq.e), an ad service that is not rebuilt: the error of a request that got no ad.
package com.qq.e.comm.util;

public final class AdError {
    private final int errorCode;

    /**
     * The message is dropped, unlike the SDK's AdError, which keeps it for getErrorMsg.
     */
    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
