/*
 * Plain data holder for one listed item: icon, display name, target URL, id and status.
 */
package com.chat.uikit.enity;

public class FindItemEntity {

    public String icon;
    public String name;
    public String url;
    public int id;
    public int status;
}
