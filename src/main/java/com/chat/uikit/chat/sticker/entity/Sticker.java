package com.chat.uikit.chat.sticker.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One sticker: its image path on the server, its size, the pack (category) it belongs to and its
 * MIME type. A Sticker without a path is the "add" tile at the head of the custom sticker list.
 */
public class Sticker implements MultiItemEntity {
    public String path;
    public int width;
    public int height;
    public String category;
    public String format;

    /** 0 for the add tile, 1 for a sticker. */
    @Override
    public int getItemType() {
        // Only a null path marks the add tile; an empty path still counts as a sticker.
        return path == null ? 0 : 1;
    }
}
