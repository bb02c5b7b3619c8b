package com.chat.base.security;

import android.content.Context;
import android.text.TextUtils;

/**
 * The sessions kept for the accounts that signed in on this device, one per uid, so that switching
 * to such an account needs no new login.
 */
public class AccountSessionManager {
    private static final String FILE = "wk_account_sessions";

    public static void saveSession(Context context, String uid, String token) {
        // Saving for a uid that already has a token replaces it. apply() writes to disk later, but
        // reads see the value at once.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(uid, token).apply();
    }

    public static String getToken(Context context, String uid) {
        // "" when the uid has no session.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(uid, "");
    }

    /** A session that ended is no longer offered: its account signs in again. */
    public static void removeSession(Context context, String uid) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().remove(uid).apply();
    }

    public static boolean hasSession(Context context, String uid) {
        // An empty or null uid never counts as having a session.
        return !TextUtils.isEmpty(uid)
                && !TextUtils.isEmpty(context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(uid, ""));
    }
}
