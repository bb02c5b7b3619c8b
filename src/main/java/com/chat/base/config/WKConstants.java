package com.chat.base.config;

/**
 * Folders the app keeps its files in; the modules set them when they start.
 */
public class WKConstants {
    /**
     * Empty until a module sets it at start-up, so read these folders only after the modules have
     * started.
     */
    public static String fileDir = "";
    public static String voiceDir = "";
    public static String chatDownloadFileDir = "";

    /** The avatar URL of a channel: a group's (type 2) or a user's. */
    public static String getAvatarURL(String channelId, byte channelType) {
        // Any channel type other than 2 gets the user avatar URL.
        return channelType == 2 ? WKApiConfig.getGroupUrl(channelId) : WKApiConfig.getAvatarUrl(channelId);
    }
}
