/*
 * Forwards each view request to the StickerModel singleton and reports the result back to the view
 * from the success callback. getCategoryList does one thing more: it stores the user's packs in
 * StickerManager first, then gives the view the list that StickerManager returns from
 * getTitleListRef instead of the list it received. The add and remove calls touch no local state;
 * the view hears of the change only after the server has answered.
 */
package com.chat.uikit.chat.sticker.service;

import com.chat.base.net.entity.CommonResponse;
import com.chat.uikit.chat.sticker.StickerManager;
import com.chat.uikit.chat.sticker.entity.StickerDetail;
import com.chat.uikit.chat.sticker.entity.StoreEntity;

import java.util.List;

/**
 * Loads sticker packs for a view and adds or removes them for the user.
 */
public class StickerPresenter implements StickerContract.IStickerPresenter {
    private final StickerContract.IStickerView view;

    /**
     * The view is kept for the presenter's whole lifetime and every callback below calls it, so it
     * must not be null.
     */
    public StickerPresenter(StickerContract.IStickerView view) {
        this.view = view;
    }

    @Override
    public void getStickerDetail(String category) {
        StickerModel.getInstance().getStickerDetail(category, new Answer<StickerDetail>() {
            @Override
            public void onSuccess(StickerDetail detail) {
                // The requested category is passed back with the detail, so the view can match an
                // answer to its pack when several requests are in flight.
                view.onStickerDetail(category, detail);
            }
        });
    }

    /** The user's packs; they become StickerManager's title list too. */
    @Override
    public void getCategoryList() {
        StickerModel.getInstance().getUserCategories(new Answer<List<StoreEntity>>() {
            @Override
            public void onSuccess(List<StoreEntity> list) {
                // The list is stored before the view is notified, so a view that reads
                // StickerManager in onGetCategories already sees the new packs.
                StickerManager.getInstance().setTitleList(list);
                view.onGetCategories(StickerManager.getInstance().getTitleListRef());
            }
        });
    }

    @Override
    public void getStories() {
        StickerModel.getInstance().getStore(new Answer<List<StoreEntity>>() {
            @Override
            public void onSuccess(List<StoreEntity> list) {
                view.onGetStories(list);
            }
        });
    }

    @Override
    public void addByCategory(String category) {
        StickerModel.getInstance().addByCategory(category, new Answer<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse result) {
                // onAdd fires only after the server reports success; nothing is changed locally
                // before that.
                view.onAdd(category);
            }
        });
    }

    @Override
    public void removeByCategory(String category) {
        StickerModel.getInstance().removeByCategory(category, new Answer<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse result) {
                view.onRemove(category);
            }
        });
    }
}
