/*
 * Backs the receipt outbox with a private SharedPreferences file, holding each encoded string
 * under its channel key.
 */
package com.chat.uikit.chat;

import android.content.Context;
import android.content.SharedPreferences;

final class SharedPreferencesReceiptStore implements ReadReceiptOutbox.Store {
    private static final String PREFS = "wk_read_receipt_outbox";
    private final SharedPreferences preferences;

    SharedPreferencesReceiptStore(Context context) {
        // Using the application context keeps the caller's activity from being retained.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override public String get(String key) { return preferences.getString(key, null); }
    /**
     * apply writes to disk asynchronously, while the next get already sees the new value in
     * memory.
     */
    @Override public void put(String key, String value) { preferences.edit().putString(key, value).apply(); }
    @Override public void remove(String key) { preferences.edit().remove(key).apply(); }
}
