package com.chat.base.entity;

/**
 * The signed-in user as the login answers it; kept by WKConfig.
 */
public class UserInfoEntity {
    /**
     * Public mutable fields with no defaults: strings and setting start null, and sex starts at 0.
     */
    public String uid;
    public String token;
    public String name;
    public String username;
    public String zone;
    public String phone;
    public String short_no;
    public int sex;
    public String rsa_public_key;
    public String lock_screen_pwd;
    public String chat_pwd;
    public UserInfoSetting setting;
}
