/*
 * Data holder for one feed entry, filled from the list FeedService returns; media_status and
 * media_expires_at drive the expiry checks in the adapter and the saver.
 */
package com.chat.uikit.feed;

import java.util.List;

public class FeedItem {
    public long id;
    public String content;
    public List<String> imgs;
    public String created_at;
    public int media_type;
    public String media_status;
    public long media_expires_at;
    public String video_url;
    public String cover_url;
    public String link_url;
    public String link_title;
    public long duration_ms;
    public String publisher_name;
    public String publisher_avatar;
}
