/*
 * Allows archive recovery in one case only: channel type 1, with the login id and the channel id
 * each equal to one fixed string.
 */
package com.chat.uikit.message;

public final class ArchiveRecoveryScope {

    private ArchiveRecoveryScope() {
    }

    public static boolean allows(
        String loginUid,
        String channelId,
        byte channelType
    ) {
        return channelType == 1
                && "0204597e8e384fca930ec0219d8fc2df".equals(loginUid)
                && "1072c776350e416a818a0976c9bb8ee2".equals(channelId);
    }
}
