package com.chat.base.config;

/**
 * Folders the app keeps its files in; the modules set them when they start.
 */
public class WKConstants {
    public static String fileDir = "";
    public static String voiceDir = "";
    public static String chatDownloadFileDir = "";
}
