package com.chat.uikit.user.security.entity;

/**
 * A blocked user; name may be empty, in which case username is shown.
 */
public class UserBlackListEntity {
    /**
     * uid : 用户id
     * name : 名称
     */

    public String name;
    public String uid;
    public String username;
}
