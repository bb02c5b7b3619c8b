/*
 * Copies a detail's claim records into new objects, with blank fields replaced by defaults, so
 * display code can read them without null checks.
 */
package cn.telrenix.im.crystalgift.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CrystalGiftRecordSanitizer {

    private CrystalGiftRecordSanitizer() {
    }

    public static List<CrystalGiftRecord> safeRecords(CrystalGiftDetail detail) {
        if (detail == null) {
            // Empty results are immutable lists, while non-empty results are a new ArrayList.
            return Collections.emptyList();
        }
        // record_list wins whenever it is non-null, even when empty; in that case claims is
        // ignored and the result is empty.
        List<CrystalGiftRecord> source = detail.record_list != null ? detail.record_list : detail.claims;
        if (source == null || source.isEmpty()) {
            return Collections.emptyList();
        }
        List<CrystalGiftRecord> result = new ArrayList<>(source.size());
        for (CrystalGiftRecord record : source) {
            // Null entries are skipped, so the result can be shorter than the source.
            if (record == null) {
                continue;
            }
            CrystalGiftRecord safe = new CrystalGiftRecord();
            safe.uid = safe(record.uid, "");
            // A missing or blank name gets a generic user label, and a missing quantity shows as
            // "0".
            safe.user_name = safe(record.user_name, "用户");
            safe.quantity = safe(record.quantity, "0");
            safe.created_at = safe(record.created_at, "");
            result.add(safe);
        }
        return result;
    }

    private static String safe(String value, String fallback) {
        // Whitespace-only values count as blank: "  " gives the fallback, while non-blank values
        // are returned untrimmed.
        return value == null || value.trim().isEmpty() ? fallback : value;
    }
}
