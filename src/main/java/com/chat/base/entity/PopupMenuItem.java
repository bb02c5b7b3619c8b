package com.chat.base.entity;

/**
 * One entry of a popup menu: its text, its icon (a drawable resource id, 0 for none) and what a
 * tap on it does.
 */
public class PopupMenuItem {
    public final String text;
    public final int iconResId;
    /**
     * Runs with no arguments, so anything it needs must be captured when the item is built.
     */
    public final Runnable click;

    public PopupMenuItem(String text, int iconResId, Runnable click) {
        this.text = text;
        this.iconResId = iconResId;
        this.click = click;
    }
}
