/*
 * Persists one crystal gift state per gift and message pair as a JSON string in a private
 * SharedPreferences file. Each key is the gift id and the message id joined by a colon. getState
 * reads one entry, getStatesForGift scans every entry under a gift's prefix, and save overwrites
 * the entry for a pair.
 */
package cn.telrenix.im.crystalgift.DB;

import android.content.Context;
import android.content.SharedPreferences;

import cn.telrenix.im.crystalgift.entity.CrystalGiftState;

import com.alibaba.fastjson.JSON;
import com.chat.base.WKBaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CrystalGiftStateStore {
    private static final String STORE_NAME = "crystal_gift_state";

    private CrystalGiftStateStore() {
    }

    private static class Holder {
        private static final CrystalGiftStateStore INSTANCE = new CrystalGiftStateStore();
    }

    public static CrystalGiftStateStore getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Looked up on each call through the base application's context instead of being cached in a
     * field.
     */
    private SharedPreferences store() {
        return WKBaseApplication.getInstance().application.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Example: gift "g1" and message "m7" give key "g1:m7"; a null id is concatenated as the text
     * "null".
     */
    private String key(String giftId, String messageId) {
        return giftId + ":" + messageId;
    }

    public CrystalGiftState getState(String giftId, String messageId) {
        String json = store().getString(key(giftId, messageId), null);
        // Null when nothing was saved for this pair.
        return json != null ? JSON.parseObject(json, CrystalGiftState.class) : null;
    }

    public List<CrystalGiftState> getStatesForGift(String giftId) {
        List<CrystalGiftState> results = new ArrayList<>();
        // The trailing colon keeps gift "g1" from matching keys of gift "g10".
        String prefix = giftId + ":";
        for (Map.Entry<String, ?> entry : store().getAll().entrySet()) {
            // Non-string values are skipped and states that parse to null are dropped, so the
            // result may be empty but is never null.
            if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof String) {
                CrystalGiftState state = JSON.parseObject((String) entry.getValue(), CrystalGiftState.class);
                if (state != null) {
                    results.add(state);
                }
            }
        }
        return results;
    }

    public boolean save(String giftId, int status, String statusName, String messageId) {
        CrystalGiftState state = new CrystalGiftState();
        state.giftId = giftId;
        state.status = status;
        state.statusName = statusName;
        state.messageId = messageId;
        // commit writes synchronously and returns whether the write succeeded; saving the same
        // pair again replaces the earlier state.
        return store().edit().putString(key(giftId, messageId), JSON.toJSONString(state)).commit();
    }
}
