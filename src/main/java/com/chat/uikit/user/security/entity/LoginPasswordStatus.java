/*
 * Holds whether a login password is set, plus the masked phone and zone.
 */
package com.chat.uikit.user.security.entity;

public class LoginPasswordStatus {
    public boolean has_password;
    public String masked_phone;
    public String zone;
}
