/*
 * Holds the user's switches as ints; isZhiwangProOn is true only when zhiwang_pro_on is exactly 1.
 */
package com.chat.base.entity;

/**
 * The user's switches (1 on, 0 off).
 */
public class UserInfoSetting {
    public int search_by_phone;
    public int search_by_short;
    public int stealth;
    public int hide_last_seen;
    public int offline_protection;
    public int device_lock;
    public int zhiwang_pro_on;

    public boolean isZhiwangProOn() {
        return zhiwang_pro_on == 1;
    }
}
