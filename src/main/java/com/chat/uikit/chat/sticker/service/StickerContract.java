package com.chat.uikit.chat.sticker.service;

import com.chat.uikit.chat.sticker.entity.Sticker;
import com.chat.uikit.chat.sticker.entity.StickerDetail;
import com.chat.uikit.chat.sticker.entity.StoreEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker screens and the presenters that load their data.
 */
public interface StickerContract {

    /**
     * Every callback here runs only from a success handler. The category passed back is the one
     * that was requested, not one read from the reply.
     */
    interface IStickerView {
        void onStickerDetail(String category, StickerDetail detail);

        /**
         * Reports that the add request was accepted. The presenter reloads no list afterwards.
         */
        void onAdd(String category);

        void onRemove(String category);

        /** The packs the user has added. */
        void onGetCategories(List<StoreEntity> list);

        /** The packs of the store. */
        void onGetStories(List<StoreEntity> list);
    }

    interface ICustomStickerView {
        /** The custom stickers, the add tile first. */
        void onGetCustomStickers(ArrayList<Sticker> list);

        void onAddCustomSticker();

        void onRemoveCustomSticker();
    }

    /**
     * Each call starts one request and answers through the view method of the same name.
     */
    interface IStickerPresenter {
        void getStickerDetail(String category);

        void getCategoryList();

        void getStories();

        void addByCategory(String category);

        void removeByCategory(String category);
    }

    /**
     * No presenter for custom stickers is implemented here.
     */
    interface ICustomStickerPresenter {
        void getCustomStickers();
    }
}
