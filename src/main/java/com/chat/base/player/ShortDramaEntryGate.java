/*
 * Issues one-time entry tokens as random UUIDs kept in a static, process-wide set, and consume
 * accepts each token once by removing it. Both methods lock the class. Once the set is full,
 * issuing drops the earliest unconsumed tokens first.
 */
package com.chat.base.player;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * 宿主侧的短剧进入授权表：签发一次性 token，消费后立即从表中移除。
 */
public final class ShortDramaEntryGate {
    private static final int MAX_PENDING = 32;
    private static final Set<String> pending = new LinkedHashSet<>();

    private ShortDramaEntryGate() {}

    public static synchronized String issue() {
        // 达到上限时依次移出最早条目，防止未消费的 token 无界累积。
        while (pending.size() >= MAX_PENDING) {
            Iterator<String> iterator = pending.iterator();
            if (!iterator.hasNext()) break;
            iterator.next();
            iterator.remove();
        }
        String token = UUID.randomUUID().toString();
        pending.add(token);
        return token;
    }

    public static synchronized boolean consume(String token) {
        // A null token, an already consumed one or an evicted one all return false.
        return token != null && pending.remove(token);
    }
}
