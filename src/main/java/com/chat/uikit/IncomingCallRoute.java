/*
 * Helpers that resolve an incoming call's shown name and its channel id from fields the caller
 * supplies.
 */
package com.chat.uikit;

public final class IncomingCallRoute {
    private IncomingCallRoute() {
    }

    public static String displayName(String remoteDisplayName, String channelName, String channelId) {
        if (remoteDisplayName != null && !remoteDisplayName.isEmpty()) {
            return remoteDisplayName;
        }
        // Null and empty both count as missing here; the channel id is returned even when it is
        // null.
        return channelName != null && !channelName.isEmpty() ? channelName : channelId;
    }

    public static String channelId(boolean isGroup, String groupChannelNo, String peerUid) {
        return isGroup ? groupChannelNo : peerUid;
    }
}
