/*
 * One configurable module entry with switch, link, icon and order.
 */
package com.chat.base.entity;

public class ZhiwangModuleConfig {

    public int enabled;

    public String key;

    public String name;

    public String url;

    public String icon;

    public int sort;
}
