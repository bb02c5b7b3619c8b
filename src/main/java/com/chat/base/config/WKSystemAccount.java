package com.chat.base.config;

/**
 * The accounts the system itself runs rather than a person: the customer service account
 * (HelpCenterActivity's and CustomerPreviewLoader's u_10002).
 */
public class WKSystemAccount {
    public static final String SYSTEM_CUSTOMER_SERVICE = "u_10002";

    public static boolean isSystemAccount(String uid) {
        // The constant comes first, so a null uid gives false instead of throwing.
        return SYSTEM_CUSTOMER_SERVICE.equals(uid);
    }
}
