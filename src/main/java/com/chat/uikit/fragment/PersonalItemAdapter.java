/*
 * Binds personal-menu entries to rows showing a name, optional description and icon. A fixed
 * visual grouping is derived from the bound position.
 */
package com.chat.uikit.fragment;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.endpoint.entity.PersonalInfoMenu;
import com.chat.uikit.R;

import java.util.List;

public class PersonalItemAdapter extends BaseQuickAdapter<PersonalInfoMenu, BaseViewHolder> {

    public PersonalItemAdapter(@Nullable List<PersonalInfoMenu> data) {
        super(R.layout.item_frag_me_layout, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, PersonalInfoMenu item) {
        final int position = helper.getBindingAdapterPosition();
        helper.setText(R.id.nameTv, item.text);
        helper.setText(R.id.descTv, item.subText);
        // The description row is hidden for null or empty subText, so single-line items collapse.
        helper.setGone(R.id.descTv, item.subText == null || item.subText.isEmpty());
        helper.setImageResource(R.id.imageView, item.imgResourceID);
        // The bottom divider is hidden after position 3 and on the last row, visually closing the
        // group that ends there.
        helper.setGone(R.id.bottomView, position == 3 || position == getItemCount() - 1);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
        // Position 4 starts a new group with a 10dp gap. On a density-2.0 screen this is
        // Math.round(20.0) = 20px. Other positions get 0, which resets margins on recycled views.
        params.topMargin = position == 4 ? Math.round(10f * getContext().getResources().getDisplayMetrics().density) : 0;
        helper.itemView.setLayoutParams(params);
    }
}
