/*
 * Binds discovery entries to list rows, each with a title and a cropped icon loaded through Glide.
 * Every row also gets a long-press popup holding a single delete action. Choosing it forwards the
 * action type and the row's entity to the listener registered with addListener. addListener has to
 * be called before a user can pick delete, because the popup callback calls the listener without a
 * null check.
 */
package com.chat.uikit.adapter;

import android.app.Activity;
import android.widget.ImageView;

import cn.telrenix.im.crystalgift.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.config.WKApiConfig;
import com.chat.base.entity.PopupMenuItem;
import com.chat.base.glide.GlideUtils;
import com.chat.base.utils.AndroidUtilities;
import com.chat.base.utils.WKDialogUtils;
import com.chat.uikit.enity.FindItemEntity;

import java.util.ArrayList;
import java.util.List;

public class FindItemAdapter extends BaseQuickAdapter<FindItemEntity, BaseViewHolder> {
    public Activity activityT;
    public FindItemAdapter(List<FindItemEntity> data, Activity activityT) {
        super(R.layout.item_find_list_layout, data);
        this.activityT = activityT;
    }

    @Override
    protected void convert(BaseViewHolder helper, FindItemEntity itemEntity) {

        helper.setText(com.chat.uikit.R.id.titleTV, itemEntity.name);
        ImageView imgIV = (ImageView) helper.findView(com.chat.uikit.R.id.imageIV);
        String url=WKApiConfig.getShowUrl(itemEntity.icon);
        // The icon is requested as a 36dp square, converted to pixels using the activity's display
        // density.
        GlideUtils.getInstance().showImgCrop(activityT,url,imgIV,AndroidUtilities.dp2px(activityT,36),AndroidUtilities.dp2px(activityT,36), 8);
        // The popup is rebuilt on every bind, so the delete callback captures the entity currently
        // shown in this recycled row rather than an earlier one.
        addEvent(helper,itemEntity);

    }
    private IListener iListener;

    public void addListener(IListener iListener) {
        this.iListener = iListener;
    }

    private void addEvent(BaseViewHolder helper, FindItemEntity itemEntity) {
        List<PopupMenuItem> itemList = new ArrayList<>();
        // The adapter does not remove the item here; acting on the delete is left to the listener.
        itemList.add(new PopupMenuItem(getContext().getString(com.chat.uikit.R.string.delete), com.chat.uikit.R.mipmap.msg_delete, () -> {
            iListener.onClick(FindItemAdapter.ItemMenu.delete,itemEntity);

        }));
        WKDialogUtils.getInstance().setViewLongClickPopup(helper.getView(com.chat.uikit.R.id.contentLayout), itemList);
    }

    /**
     * Receives popup actions; the enum value tells which menu entry was chosen.
     */
    public interface IListener {
        void onClick(ItemMenu i, FindItemEntity data);


    }
    public enum ItemMenu {
        delete
    }

}
