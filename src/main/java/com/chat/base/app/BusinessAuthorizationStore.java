/*
 * Keeps a set of granted scope keys per account in shared preferences, stored as one JSON array
 * string under a key built from the uid. The scope methods read the current uid from WKConfig,
 * load the set through readForUid, change it, and write it back only when it changed. An empty uid
 * or scope makes isRemembered false and remember and forget do nothing.
 */
package com.chat.base.app;

import android.text.TextUtils;

import com.chat.base.config.WKConfig;
import com.chat.base.config.WKSharedPreferencesUtil;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stores durable scoped business-authorization grants for one logged-in account.
 */
public final class BusinessAuthorizationStore {
    private static final String GRANTS_KEY = "business_authorization_grants_v1";

    private BusinessAuthorizationStore() {
    }

    /**
     * Returns whether the current account has already granted this authorization scope.
     */
    public static boolean isRemembered(String scopeKey) {
        final String uid = WKConfig.getInstance().getUid();
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(scopeKey) && readForUid(uid).contains(scopeKey);
    }

    /**
     * Persists one non-expiring grant only for the current account.
     */
    public static void remember(String scopeKey) {
        final String uid = WKConfig.getInstance().getUid();
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(scopeKey)) return;
        final Set<String> grants = readForUid(uid);
        // add returns false for a duplicate, so remembering an existing grant skips the write.
        if (grants.add(scopeKey)) writeForUid(uid, grants);
    }

    /**
     * Removes one durable grant from the current account.
     */
    public static void forget(String scopeKey) {
        final String uid = WKConfig.getInstance().getUid();
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(scopeKey)) return;
        final Set<String> grants = readForUid(uid);
        if (grants.remove(scopeKey)) writeForUid(uid, grants);
    }

    /**
     * Removes all durable grants stored for one account.
     */
    public static void clearForUid(String uid) {
        if (TextUtils.isEmpty(uid)) return;
        // Writes an empty array, which reads back as no grants.
        writeForUid(uid, new LinkedHashSet<>());
    }

    private static Set<String> readForUid(String uid) {
        // LinkedHashSet keeps the stored order and drops duplicate entries.
        final Set<String> grants = new LinkedHashSet<>();
        final String json = WKSharedPreferencesUtil.getInstance().getSP(storageKey(uid));
        if (TextUtils.isEmpty(json)) return grants;
        try {
            final JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                final String scopeKey = array.optString(i);
                // Empty entries are skipped.
                if (!TextUtils.isEmpty(scopeKey)) grants.add(scopeKey);
            }
        } catch (JSONException ignored) {
            // The array constructor throws before any entry is added, so a corrupt value is
            // overwritten with an empty array and the parse error is not repeated.
            writeForUid(uid, grants);
        }
        return grants;
    }

    private static void writeForUid(String uid, Set<String> grants) {
        final JSONArray array = new JSONArray();
        for (String scopeKey : grants) {
            array.put(scopeKey);
        }
        WKSharedPreferencesUtil.getInstance().putSP(storageKey(uid), array.toString());
    }

    private static String storageKey(String uid) {
        // Prefixing the uid gives each account its own key; uid 42 maps to
        // 42_business_authorization_grants_v1.
        return uid + "_" + GRANTS_KEY;
    }
}
