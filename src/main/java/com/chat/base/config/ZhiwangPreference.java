/*
 * Stores a per-account local opt-in flag in shared preferences under a key built from the uid. The
 * flag is read or written only while the current session has a non-empty uid and token that match
 * the caller.
 */
package com.chat.base.config;

import com.chat.base.entity.UserInfoEntity;

public final class ZhiwangPreference {

    private static final String PREFIX = "zhiwang_local_opt_in_v1_";

    private ZhiwangPreference() {
    }

    public static boolean isEnabled(UserInfoEntity user) {
        WKConfig config = WKConfig.getInstance();
        String uid = config.getUid();
        String token = config.getToken();
        // Every condition must hold: the user is the logged-in uid, a token exists, the account
        // setting is on, and the local flag is set. The flag defaults to false when it was never
        // recorded.
        return user != null && uid != null && !uid.isEmpty() && uid.equals(user.uid) && token != null
                && !token.isEmpty() && user.setting != null && user.setting.isZhiwangProOn()
                && WKSharedPreferencesUtil.getInstance().getBoolean(PREFIX + uid, false);
    }

    public static void recordManualChoice(String uid, boolean enabled) {
        WKConfig config = WKConfig.getInstance();
        String token = config.getToken();
        // A call for a uid other than the logged-in one, or made with no token, is silently
        // dropped.
        if (uid != null && !uid.isEmpty() && uid.equals(config.getUid()) && token != null
                && !token.isEmpty()) {
            WKSharedPreferencesUtil.getInstance().putBoolean(PREFIX + uid, enabled);
        }
    }
}
