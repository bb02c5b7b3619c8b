package com.chat.uikit.group;

/**
 * A group as the group lists show it: its number, the user's remark, its name and its avatar
 * (the cache key of the local channel, or what the server sent).
 */
public class GroupEntity {
    /**
     * The list adapters load the avatar by group_no and show the remark, falling back to the name.
     */
    public String group_no;
    public String remark;
    public String name;
    public String avatar;
}
