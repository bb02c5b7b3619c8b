/*
 * Pure decisions for a chat list: whether to keep following the newest message, and whether
 * history newer than the loaded range exists.
 */
package com.chat.uikit.chat;

final class ChatTailPolicy {
    static boolean followTail(boolean dataSetChanging, boolean hasUnread, boolean dragging) {
        return !dataSetChanging && !hasUnread && !dragging;
    }

    /**
     * Timestamps win when both are positive: loaded 100 and tail 120 give true; otherwise the flag
     * decides.
     */
    static boolean hasLaterHistory(long maxLoadedTimestamp, long latestTailTimestamp, boolean hasExtraMessages) {
        return (maxLoadedTimestamp > 0 && latestTailTimestamp > 0)
                ? maxLoadedTimestamp < latestTailTimestamp
                : hasExtraMessages;
    }
}
