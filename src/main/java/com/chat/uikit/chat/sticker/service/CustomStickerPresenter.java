package com.chat.uikit.chat.sticker.service;

import com.chat.base.net.entity.CommonResponse;
import com.chat.uikit.chat.sticker.StickerManager;
import com.chat.uikit.chat.sticker.entity.Sticker;

import java.util.List;

/**
 * Loads, adds, reorders and deletes the user's custom stickers.
 */
public class CustomStickerPresenter implements StickerContract.ICustomStickerPresenter {
    private final StickerContract.ICustomStickerView view;

    public CustomStickerPresenter(StickerContract.ICustomStickerView view) {
        this.view = view;
    }

    /** The list becomes StickerManager's custom list (the add tile first), which the view gets. */
    @Override
    public void getCustomStickers() {
        StickerModel.getInstance().getCustomStickers(new Answer<List<Sticker>>() {
            @Override
            public void onSuccess(List<Sticker> list) {
                // The list is stored before the view is called, so the view and getCustomRef agree
                // on it.
                StickerManager.getInstance().setCustomStickers(list);
                view.onGetCustomStickers(StickerManager.getInstance().getCustomRef());
            }
        });
    }

    public void addCustomSticker(Sticker sticker) {
        StickerModel.getInstance().addCustomSticker(sticker, new Answer<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse result) {
                // Only the view is told; the list is not reloaded here.
                view.onAddCustomSticker();
            }
        });
    }

    /**
     * Moves the stickers of these paths to the front. The view has no callback of its own for a
     * finished reorder; it hears it as onRemoveCustomSticker, the callback that ends its wait and
     * has the list reloaded.
     */
    public void add2TopCustomSticker(String[] paths) {
        StickerModel.getInstance().moveCustomStickersToFront(paths, new Answer<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse result) {
                view.onRemoveCustomSticker();
            }
        });
    }

    /**
     * On failure the view hears nothing; only the toast shows.
     */
    public void removeCustomSticker(String[] paths) {
        StickerModel.getInstance().removeCustomStickers(paths, new Answer<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse result) {
                view.onRemoveCustomSticker();
            }
        });
    }
}
