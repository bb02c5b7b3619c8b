package com.chat.base.endpoint.entity;

/**
 * A row of the personal page's menu: its picture, title and an optional second line.
 */
public class PersonalInfoMenu {
    public int imgResourceID;
    public String text;
    /**
     * All fields are mutable, so a row can change after it is built.
     */
    public String subText;

    public PersonalInfoMenu(int imgResourceID, String text, String subText) {
        this.imgResourceID = imgResourceID;
        this.text = text;
        this.subText = subText;
    }
}
