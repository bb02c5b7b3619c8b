/*
 * Renders sticker store entries, each with a cover icon, title, description, up to five preview
 * stickers and an add or remove button. Button taps go to the global EndpointManager under a
 * category key. The adapter does not change its own data on a tap. The caller is expected to call
 * notifyItem once the add or remove has taken effect, and that call flips the flag and rebinds the
 * row.
 */
package com.chat.uikit.chat.sticker.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.endpoint.EndpointManager;
import com.chat.uikit.R;
import com.chat.uikit.chat.sticker.entity.Sticker;
import com.chat.uikit.chat.sticker.entity.StoreEntity;
import com.chat.uikit.chat.sticker.views.StickerView;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;

public class StickerStoreAdapter extends BaseQuickAdapter<StoreEntity, BaseViewHolder> {

    public StickerStoreAdapter() {
        super(R.layout.item_sticker_store_layout);

    }

    @Override
    protected void convert(BaseViewHolder helper, final StoreEntity item) {
        StickerView stickerView = (StickerView) helper.findView(R.id.stickerTitle);
        // The cover is drawn at 35 dp from the entry's cove_bin field.
        stickerView.setData(item.category, item.cove_bin, AndroidUtilities.dp2(35.0f));
        TextView nameTv = helper.findView(R.id.nameTv);
        nameTv.setText(item.title);
        TextView descTv = helper.findView(R.id.descTv);
        descTv.setText(item.desc);
        List<Sticker> stickers = item.stickers;
        LinearLayout llyContent = helper.findView(R.id.llyContent);
        // Previews are rebuilt on every bind, because a recycled row may still hold views from
        // another entry.
        if (!stickers.isEmpty()) {
            if (llyContent.getChildCount() != 0) {
                llyContent.removeAllViews();
            }
            // Caps the preview row at five stickers. An entry with 8 stickers shows its first 5,
            // and one with 3 shows 3.
            int size = Math.min(stickers.size(), 5);
            for (int i = 0; i < size; i++) {
                Sticker sticker = stickers.get(i);
                StickerView stickerView1 = new StickerView(getContext());
                // Each preview asks for 55 dp with weight 1, so the previews share any spare row
                // width equally.
                llyContent.addView(stickerView1, new LinearLayout.LayoutParams(AndroidUtilities.dp2(55.0f), AndroidUtilities.dp2(55.0f), 1f));
                stickerView1.setData(sticker.category, sticker.path, AndroidUtilities.dp2(55.0f));
            }
        }
        Button addBtn = (Button) helper.findView(R.id.addBtn);
        // The added flag decides both the label and the action. An installed pack offers removal,
        // and one not yet installed offers adding.
        if (item.added) {
            addBtn.setText(R.string.str_remove);
            addBtn.setBackgroundColor(getContext().getColor(R.color.reminderColor));
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EndpointManager.getInstance().invoke("sticker_remove_by_category", item.category);
                }
            });
        } else {
            addBtn.setText(R.string.str_add);
            addBtn.setBackgroundColor(getContext().getColor(R.color.colorAccent));
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EndpointManager.getInstance().invoke("sticker_add_by_category", item.category);
                }
            });
        }
    }


    /**
     * Updates every row whose category equals the given one, not just the first match, and rebinds
     * each such row. The category must be non-null because equals is called on it.
     */
    public void notifyItem(String category, boolean isAdd) {
        List<StoreEntity> data = getData();
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                StoreEntity oldStoreEntity = data.get(i);
                String oldCategory = oldStoreEntity.category;
                if (category.equals(oldCategory)) {
                    oldStoreEntity.added = isAdd;
                    notifyItemChanged(i);
                }
            }
        }

    }
}
