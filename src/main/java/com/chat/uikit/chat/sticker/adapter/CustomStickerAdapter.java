/*
 * Adapts a list of custom stickers to a grid, where item type 0 is an add button and type 1 is a
 * sticker tile with a check box. Both types are drawn at the same side length, passed in as width.
 * Selection state lives in selectedMap, keyed by sticker path. Toggling multi-select mode or
 * replacing the map rebinds every visible item, so the check box and the image alpha always follow
 * the map.
 */
package com.chat.uikit.chat.sticker.adapter;

import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.ui.Theme;
import com.chat.base.ui.components.CheckBox;
import com.chat.base.utils.AndroidUtilities;
import com.chat.base.utils.WKLogUtils;
import com.chat.uikit.R;
import com.chat.uikit.chat.sticker.StickerManager;
import com.chat.uikit.chat.sticker.entity.Sticker;

import org.telegram.ui.Components.RLottieImageView;

public class CustomStickerAdapter extends BaseMultiItemQuickAdapter<Sticker, BaseViewHolder> {

    /**
     * Side length in pixels for the square add button.
     */
    private int width;


    public interface ICheckedChangerListener {
        void onChange(int pos, Sticker sticker);
    }

    /**
     * When false, the check box is hidden, but a sticker found in selectedMap is still dimmed.
     */
    public boolean multiSelected;

    public boolean isMultiSelected() {
        return multiSelected;
    }

    public ArrayMap<String, Sticker> getSelectedMap() {
        return selectedMap;
    }

    /**
     * Stored by reference, not copied, so changes the caller makes to its map appear on the next
     * bind. Null means nothing counts as selected.
     */
    public ArrayMap<String, Sticker> selectedMap;


    /**
     * Single-select mode with no selection map, so no sticker is ever drawn as checked or dimmed.
     */
    public CustomStickerAdapter(int width) {
        super();
        addItemType(0, R.layout.item_add_button);
        addItemType(1, R.layout.item_custom_sticker);
        multiSelected = false;
        selectedMap = null;

        this.width = width;
    }

    /**
     * The caller's map becomes the live selection store.
     */
    public CustomStickerAdapter(boolean multiSelected, ArrayMap<String, Sticker> selectedMap, int width, ICheckedChangerListener iCheckedChangerListener) {
        super();
        addItemType(0, R.layout.item_add_button);
        addItemType(1, R.layout.item_custom_sticker);
        this.multiSelected = multiSelected;
        this.selectedMap = selectedMap;
        this.width = width;


    }

    @Override
    protected void convert(BaseViewHolder helper, Sticker sticker) {
        int nType = sticker.getItemType();
        switch (nType) {
            case 0: {
                View ll = helper.findView(R.id.itemButtonAdd);
                // Forces a square cell, for example 200 by 200 when width is 200, so the add
                // button lines up with the sticker tiles.
                ViewGroup.LayoutParams llp = ll.getLayoutParams();
                llp.width = width;
                llp.height = width;
                ll.setLayoutParams(llp);
                ImageView iv = helper.findView(R.id.ivAdd);
                Theme.setColorFilter(getContext(), iv, R.color.popupTextColor);


                break;
            }
            case 1: {
                RLottieImageView iv = (RLottieImageView) helper.findView(R.id.ivLottie);
                // Draws the sticker as a still bitmap, not a playing animation.
                StickerManager.getInstance().bindLottieAsBitmap(getContext(), iv, sticker.path);


                CheckBox checkBox = (CheckBox) helper.findView(R.id.checkbox);
                WKLogUtils.e("jdoe -----convert " + multiSelected);
                // Styling is reapplied on every bind because views are recycled and may have been
                // set up for the other mode.
                if (multiSelected) {
                    checkBox.setResId(getContext(), R.mipmap.round_check2);
                    checkBox.setDrawBackground(true);
                    checkBox.setBorderColor(ContextCompat.getColor(getContext(), R.color.white));
                    checkBox.setSize(24);
                    checkBox.setColor(Theme.colorAccount, ContextCompat.getColor(getContext(), R.color.white));
                    checkBox.setEnabled(true);
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    checkBox.setVisibility(View.GONE);
                }

                // A sticker counts as selected when its path is a key in selectedMap. A selected
                // tile shows a filled, borderless check box and its image at alpha 0.5. Otherwise
                // it shows a bordered, unchecked box and full opacity. Both branches set every
                // property so that recycled views carry no stale state.
                if (selectedMap != null && selectedMap.get(sticker.path) != null) {
                    checkBox.setChecked(true, true);
                    checkBox.setHasBorder(false);
                    checkBox.setStrokeWidth(0);
                    iv.setAlpha(0.5F);
                    checkBox.setBorderColor(Theme.colorAccount);

                } else {

                    checkBox.setChecked(false, true);
                    checkBox.setHasBorder(true);
                    checkBox.setStrokeWidth(AndroidUtilities.dp(1));
                    iv.setAlpha(1.0F);
                    checkBox.setBorderColor(ContextCompat.getColor(getContext(), R.color.color999));

                }


                break;
            }
        }


    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Any mode change discards the current selection, since the shared map is cleared, and then
     * redraws every item.
     */
    public void setMultiSelected(boolean isSelected) {
        multiSelected = isSelected;
        if (selectedMap != null) {
            selectedMap.clear();
        }
        notifyDataSetChanged();
    }


    /**
     * Replaces the selection store and redraws every item so the checks match the new map.
     */
    public void setSelectedMap(ArrayMap<String, Sticker> map) {
        this.selectedMap = map;
        notifyDataSetChanged();
    }
}
