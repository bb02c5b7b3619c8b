/*
 * Scans the exchange history page by page, looking for a record that matches a saved pending
 * exchange request. A match is found when the record's id, direction and amount agree with the
 * request. On a match it calls Host.confirmed. The serial counter discards callbacks that are
 * late, duplicated or cancelled, and running blocks overlapping scans.
 */
package cn.telrenix.im.crystalgift.view;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class CrystalExchangeRecovery {

    interface Host {
        boolean current(String userId, String pendingValue);

        void history(int page, Callback callback);

        void confirmed(String userId, String pendingValue);
    }

    interface Callback {
        void success(JSONArray records, int total);

        void failure();
    }

    private final Host host;
    private String userId;
    private String pendingValue;
    /**
     * Kept between start calls for the same user and pending value, so a later scan resumes where
     * the previous one stopped.
     */
    private int nextPage = 1;
    private int serial;
    private boolean running;

    CrystalExchangeRecovery(Host host) {
        this.host = host;
    }

    void cancel() {
        // Bumping serial makes any in-flight callback fail the serial check and do nothing.
        serial++;
        running = false;
    }

    void start(String userId, String pendingValue) {
        if (running || !host.current(userId, pendingValue)) return;
        JSONObject pending;
        try {
            pending = CrystalExchangePendingRequest.parse(pendingValue);
        } catch (RuntimeException ignored) {
            return;
        }
        if (pending == null) return;
        // A different user or request restarts the scan at page 1.
        if (!userId.equals(this.userId) || !pendingValue.equals(this.pendingValue)) {
            this.userId = userId;
            this.pendingValue = pendingValue;
            nextPage = 1;
        }
        running = true;
        // Each start reads at most 5 pages.
        read(userId, pendingValue, pending, 5);
    }

    private void read(String userId, String pendingValue, JSONObject pending, int attempts) {
        // Each request claims a new serial, and only the callback holding the latest one is
        // honoured.
        int expectedSerial = ++serial;
        int page = nextPage;
        host.history(page, new Callback() {
            @Override
            public void success(JSONArray records, int total) {
                if (!acceptedByCurrentAccount()) return;
                if (records == null) {
                    running = false;
                    return;
                }
                try {
                    for (int i = 0; i < records.size(); i++) {
                        JSONObject record = records.getJSONObject(i);
                        if (record != null && CrystalExchangePendingRequest.confirmed(
                                userId, pending.getString("request_id"),
                                pending.getString("direction"), pending.getString("amount"),
                                record.getString("id"), record.getString("direction"),
                                record.getString("amount"))) {
                            running = false;
                            nextPage = 1;
                            host.confirmed(userId, pendingValue);
                            return;
                        }
                    }
                } catch (RuntimeException ignored) {
                    // A malformed record ends the scan but leaves nextPage unchanged, so the next
                    // start rereads the same page.
                    running = false;
                    return;
                }
                // Assumes 20 records per page. With total 65, pages 1–3 have a next page and page
                // 4 does not (80 ≥ 65), so nextPage wraps to 1. With total 200 and 5 attempts,
                // pages 1–5 are read and nextPage is left at 6.
                boolean hasNextPage = !records.isEmpty() && page * 20L < total;
                nextPage = hasNextPage ? page + 1 : 1;
                if (hasNextPage && attempts > 1) {
                    read(userId, pendingValue, pending, attempts - 1);
                } else {
                    running = false;
                }
            }

            @Override
            public void failure() {
                if (acceptedByCurrentAccount()) running = false;
            }

            private boolean acceptedByCurrentAccount() {
                if (expectedSerial != serial) return false;
                // Consuming the serial means a second callback for the same request is ignored.
                serial++;
                if (!host.current(userId, pendingValue)) {
                    running = false;
                    return false;
                }
                return true;
            }
        });
    }
}
