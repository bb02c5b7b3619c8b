/*
 * Fills each row of a logged-in device list with two fields of a LoggedDevice: the device name in
 * nameTv and the device model in descTv.
 */
package com.chat.uikit.user.security.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.uikit.R;
import com.chat.uikit.user.security.entity.LoggedDevice;

public class LoggedDeviceAdapter extends BaseQuickAdapter<LoggedDevice, BaseViewHolder> {
    public LoggedDeviceAdapter() {
        super(R.layout.item_device_layout);
    }

    @Override
    protected void convert(BaseViewHolder holder, LoggedDevice item) {
        holder.setText(R.id.nameTv, item.device_name);
        holder.setText(R.id.descTv, item.device_model);
    }
}
