/*
 * Server model of one moment, with nested author, like and comment types. MomentAdapter reads
 * media_type 1 as images and 2 as video, and shows visibility 1–3 as restricted audiences.
 */
package com.chat.uikit.moment;

import java.util.List;

public class MomentItem {

    public static class Author {
        public String uid;
        public String name;
        public String avatar;
    }

    public static class Like {
        public String uid;
        public String name;
    }

    public static class Comment {
        public long id;
        public long reply_comment_id;
        public String reply_uid;
        public String reply_name;
        public Author author;
        public String content;
        public String created_at;
    }

    public long id;
    public Author author;
    public int media_type;
    public String content;
    public List<String> media_urls;
    public String video_url;
    public String cover_url;
    public long duration_ms;
    public String media_status;
    public long media_expires_at;
    public String created_at;
    public List<Like> likes;
    public List<Comment> comments;
    public boolean liked_by_me;
    public boolean can_delete;
    public int visibility;
    public int status;
    public String location_name;
}
