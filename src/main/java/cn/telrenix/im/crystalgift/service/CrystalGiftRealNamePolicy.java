package cn.telrenix.im.crystalgift.service;

/** Crystal gift status code plus the server-derived machine code, with a Chinese fallback for the existing backend. */
public final class CrystalGiftRealNamePolicy {
    public static final int VERIFICATION_REQUIRED = 4601;
    public static final String ERROR_CODE = "REALNAME_REQUIRED";

    private CrystalGiftRealNamePolicy() {
    }

    /**
     * A REALNAME_REQUIRED error code in the body is enough. Otherwise it takes a 403 status
     * together with a message containing the Chinese real-name phrase.
     */
    public static boolean isVerificationRequired(
            int statusCode, String message, String errorBody) {
        if (errorBody != null && errorBody.contains(
                "\"error_code\":\"REALNAME_REQUIRED\"")) {
            return true;
        }
        return statusCode == 403 && message != null
                && message.contains("实名认证");
    }
}
