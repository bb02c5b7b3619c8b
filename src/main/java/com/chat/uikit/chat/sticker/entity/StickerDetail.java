package com.chat.uikit.chat.sticker.entity;

import java.util.List;

/**
 * A sticker pack with all its stickers, and whether the user has added it.
 */
public class StickerDetail {
    /**
     * The category is the string the add and remove endpoints take.
     */
    public String category;
    public String title;
    public String desc;
    public int num;
    public boolean added;
    public List<Sticker> stickers;
}
