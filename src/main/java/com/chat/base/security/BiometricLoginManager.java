/*
 * Checks whether the device can do strong biometric authentication, and keeps one account's login
 * details (uid, username, password, zone, type) in the private preferences file named by PREFS.
 * enroll writes them only when isAvailable holds and reports through the Callback. hasCredential
 * and getEnabledUid read the uid back, and clear empties the file.
 */
package com.chat.base.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.text.TextUtils;

/**
 * Face (biometric) login on this device: whether the device can authenticate, and the one account
 * credential kept for it in the app's private preferences.
 */
public final class BiometricLoginManager {
    private static final String PREFS = "biometric_login";

    private BiometricLoginManager() {
    }

    public static boolean isAvailable(Context context) {
        BiometricManager manager = context.getSystemService(BiometricManager.class);
        // True only when strong biometrics report success. A device with no such hardware or
        // nothing enrolled gives false, and so does a missing service.
        return manager != null && manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                == BiometricManager.BIOMETRIC_SUCCESS;
    }

    public static boolean hasCredential(Context context) {
        // An empty or absent uid counts as no credential, so after clear() this is false.
        return !TextUtils.isEmpty(prefs(context).getString("uid", ""));
    }

    public static String getEnabledUid(Context context) {
        return prefs(context).getString("uid", "");
    }

    /** Keeps the credential for face login, replacing any other account's. */
    public static void enroll(Context context, Credential credential, Callback callback) {
        // When unavailable, nothing is written and onError runs instead of onSuccess, so a
        // credential kept earlier stays.
        if (!isAvailable(context)) {
            callback.onError("biometric unavailable");
            return;
        }
        // Writing every key over the old values is what replaces another account's credential.
        prefs(context).edit().putString("uid", credential.uid).putString("username", credential.username)
                .putString("password", credential.password).putString("zone", credential.zone)
                .putInt("type", credential.type).apply();
        callback.onSuccess(credential);
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static final class Credential {
        public final String uid;
        public final String username;
        public final String password;
        public final String zone;
        public final int type;

        public Credential(String uid, String username, String password, String zone, int type) {
            this.uid = uid;
            this.username = username;
            this.password = password;
            this.zone = zone;
            this.type = type;
        }
    }

    public interface Callback {
        void onSuccess(Credential credential);

        void onError(String message);
    }
}
