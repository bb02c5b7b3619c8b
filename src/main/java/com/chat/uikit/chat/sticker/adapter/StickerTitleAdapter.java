/*
 * Shows the sticker category tabs as Lottie icons and highlights the tab at currentIndex. The
 * index is held here but is changed only through setCurrentIndex, which does not redraw anything.
 * Callers must refresh the affected rows themselves after changing it.
 */
package com.chat.uikit.chat.sticker.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.uikit.R;
import com.chat.uikit.chat.sticker.StickerManager;
import com.chat.uikit.chat.sticker.entity.StoreEntity;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.RLottieImageView;

public class StickerTitleAdapter extends BaseQuickAdapter<StoreEntity, BaseViewHolder> {

    public StickerTitleAdapter(List<StoreEntity> data) {
        super(R.layout.chat_item_sticker_tab, data);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Position of the highlighted tab, starting at 0 by default.
     */
    private int currentIndex;


    @Override
    protected void convert(BaseViewHolder helper, StoreEntity item) {
        View view = helper.findView(R.id.tabTitle);
        // The position is looked up from the item itself, so a tab is selected only when its
        // position equals currentIndex.
        int pos = getItemPosition(item);
        view.setSelected(pos == currentIndex);
        int iconSize = AndroidUtilities.dp2(30);
        RLottieImageView img = view.findViewById(R.id.stTabTitle);
        // Tab icons use the category cover at a fixed 30 dp.
        StickerManager.getInstance().bindLottie(getContext(), img, item.category, item.cove_bin, iconSize);
    }

    /**
     * Does not notify the adapter, so the highlight changes only after the rows are rebound.
     */
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }
}
