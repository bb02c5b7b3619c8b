package com.chat.uikit.chat.sticker.entity;

import java.util.List;

/**
 * A sticker pack as listed in the store and in the keyboard's tabs: cove_bin is its cover image.
 */
public class StoreEntity {
    /**
     * The category is the string the add and remove endpoints take.
     */
    public String category;
    public String cove_bin;
    public String title;
    public String desc;
    public boolean added;
    public List<Sticker> stickers;
}
