/*
 * Fills each row of item_record_layout from one CrystalGiftRecordItem. It formats the creation
 * time, sets the user name and quantity as text, and loads an avatar into the row's image view.
 * The Activity given at construction is kept and passed to every image load.
 */
package cn.telrenix.im.crystalgift.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.telrenix.im.crystalgift.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.config.WKApiConfig;
import com.chat.base.glide.GlideUtils;
import com.chat.base.utils.WKTimeUtils;

import java.util.List;

public class CrystalGiftRecordAdapter extends BaseQuickAdapter<CrystalGiftRecordItem, BaseViewHolder> {
    Activity activityT;
    public CrystalGiftRecordAdapter(List<CrystalGiftRecordItem> list, Activity activity){
        super(R.layout.item_record_layout, list);
        activityT = activity;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, CrystalGiftRecordItem item) {
        // Stays empty when createTime is empty, so the formatter is never called with it and the
        // row shows a blank time.
        String timeStr = "";
        if (!TextUtils.isEmpty(item.createTime)) {
            // The pattern gives month-day, then the time on a 24-hour clock.
            timeStr = WKTimeUtils.getInstance().getTimeWithFormat(item.createTime, "MM-dd HH:mm");
        }
        holder.setText(R.id.receive_create_at_t_v, timeStr);
        holder.setText(R.id.receive_user_name_t_v, item.username);
        holder.setText(R.id.receive_quantity_t_v, item.quantity);
        ImageView imageView = holder.getView(R.id.open_crystal_gift_i_v);
        // With no uid there is no avatar URL to build, so showAvatarImg gets empty strings.
        // Otherwise the URL is requested at 38 by 38 through query parameters.
        if (TextUtils.isEmpty(item.uid)) {
            GlideUtils.getInstance().showAvatarImg(activityT, "", "", imageView);
        } else {
            String avatarUrl = WKApiConfig.getAvatarUrl(item.uid);
            GlideUtils.getInstance().showImg(activityT,  avatarUrl+ "?width=38&height=38", imageView, 5);
        }
    }
}
