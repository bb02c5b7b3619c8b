/*
 * Centered popup that shows the message from its layout, or the wk_ban string when built with from
 * equal to 2, and closes itself when sureTv is tapped.
 */
package com.chat.login;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;

public class OtherDeviceLoginDialogView extends CenterPopupView {

    int from;

    public OtherDeviceLoginDialogView(@NonNull Context context,int from) {
        super(context);
        this.from = from;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView contentTv = findViewById(R.id.contentTv);
        // Any value other than 2 leaves contentTv with the text the layout already gives it.
        if (from == 2) {
            contentTv.setText(R.string.wk_ban);
        }
        findViewById(R.id.sureTv).setOnClickListener(view -> {
            dismiss();
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.other_device_login_dialog;
    }
}
