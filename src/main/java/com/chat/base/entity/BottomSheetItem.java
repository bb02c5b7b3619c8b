package com.chat.base.entity;

/**
 * One row of a bottom sheet menu: its text, its icon (a drawable resource id, 0 for none) and what
 * a tap on it does.
 */
public class BottomSheetItem {
    public final String text;
    /**
     * Pass 0 for a row without an icon.
     */
    public final int iconResId;
    /**
     * Runs with no arguments, so anything it needs must be captured when the item is built.
     */
    public final IBottomSheetClick click;

    public BottomSheetItem(String text, int iconResId, IBottomSheetClick click) {
        this.text = text;
        this.iconResId = iconResId;
        this.click = click;
    }

    public interface IBottomSheetClick {
        void onClick();
    }
}
