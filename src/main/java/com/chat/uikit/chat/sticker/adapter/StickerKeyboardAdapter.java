/*
 * Binds each sticker in the keyboard grid to an animated Lottie view sized to the width given at
 * construction.
 */
package com.chat.uikit.chat.sticker.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.uikit.R;
import com.chat.uikit.chat.sticker.StickerManager;
import com.chat.uikit.chat.sticker.entity.Sticker;

import org.telegram.ui.Components.RLottieImageView;

/**
 * 贴纸键盘Adapter
 */
public class StickerKeyboardAdapter extends BaseQuickAdapter<Sticker, BaseViewHolder> {
    /**
     * The width is passed on as the render size for every sticker in the grid.
     */
    public StickerKeyboardAdapter(int width) {
        super(R.layout.chat_item_sticker_keyboard);
        this.width = width;
    }

    private int width;


    @Override
    protected void convert(BaseViewHolder helper, Sticker sticker) {
        View view = helper.findView(R.id.stickerItemView);
        RLottieImageView img = view.findViewById(R.id.stItem);
        // Loads the sticker by category and path at the configured width.
        StickerManager.getInstance().bindLottie(getContext(), img, sticker.category, sticker.path, width);
    }
}
