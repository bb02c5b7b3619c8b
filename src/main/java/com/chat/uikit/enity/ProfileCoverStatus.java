/*
 * Plain data holder for a profile cover: its URL, whether it is custom, and a version number.
 */
package com.chat.uikit.enity;

public class ProfileCoverStatus {
    public String url;
    public boolean custom;
    public long version;
}
