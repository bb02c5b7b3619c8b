/*
 * Singleton built on first getInstance call through the holder class. updateFriendStatus writes
 * the given status into the is_friend column of every user_contact row whose uid matches, using
 * the application's shared database helper.
 */
package com.chat.uikit.db;

import android.content.ContentValues;

import com.chat.base.WKBaseApplication;

public final class WKFriendStatusDB {
    private WKFriendStatusDB() {
    }

    public static WKFriendStatusDB getInstance() {
        return Holder.INSTANCE;
    }

    public void updateFriendStatus(String uid, int status) {
        ContentValues values = new ContentValues();
        values.put("is_friend", status);
        WKBaseApplication.getInstance()
                .getDbHelper()
                .update("user_contact", values, "uid=?", new String[]{uid});
    }

    private static class Holder {
        private static final WKFriendStatusDB INSTANCE = new WKFriendStatusDB();
    }
}
