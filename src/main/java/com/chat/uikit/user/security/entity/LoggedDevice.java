/*
 * Holds one logged-in device record with its identifiers, labels and login info.
 */
package com.chat.uikit.user.security.entity;

public class LoggedDevice {
    public String device_id;
    public String device_name;
    public String device_model;
    public String last_login;
    public int self;
}
