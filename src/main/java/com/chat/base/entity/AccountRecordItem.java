/*
 * Plain record of one saved login account, holding the identifiers, password, display name,
 * country code and tag an account picker needs.
 */
package com.chat.base.entity;

/**
 * 登录账号记录项
 */
public class AccountRecordItem {
    /**
     * 用户ID
     */
    public String uid;
    /**
     * 用户名
     */
    public String username;
    /**
     * 登录号
     */
    public String imShort;
    /**
     * 密码
     */
    public String pwd;
    /**
     * 显示名称
     */
    public String displayName;
    /**
     * 国家区号
     */
    public String zone;
    /**
     * 账号标签
     */
    public int type;

    /**
     * Parameters run uid first, then username and imShort, unlike the field order, so callers pass
     * values positionally in this order.
     */
    public AccountRecordItem(String uid, String username, String imShort, String pwd, String displayName, String zone,int type) {
        this.username = username;
        this.imShort = imShort;
        this.uid = uid;
        this.pwd = pwd;
        this.displayName = displayName;
        this.zone = zone;
        this.type = type;
    }
}
