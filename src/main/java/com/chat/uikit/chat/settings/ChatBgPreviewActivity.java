/*
 * Shows a full preview of one background option and saves it when the user confirms.
 */
package com.chat.uikit.chat.settings;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.endpoint.EndpointManager;
import com.chat.uikit.R;
import com.chat.uikit.databinding.ActChatBgPreviewLayoutBinding;

public class ChatBgPreviewActivity extends WKBaseActivity<ActChatBgPreviewLayoutBinding> {
    ChatBgSetting setting;
    private String channelId;
    private byte channelType;
    @Override
    protected ActChatBgPreviewLayoutBinding getViewBinding() {
        return ActChatBgPreviewLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.chat_bg_preview_title);
    }

    @Override
    protected void initData() {
        Intent intent=getIntent();
        try {
            // The setting arrives as a Serializable extra. API 33 and above use the typed getter,
            // while older versions cast the result. The channel type defaults to 2 when absent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                setting = intent.getSerializableExtra("setting",ChatBgSetting.class);
            } else {
                setting = (ChatBgSetting)intent.getSerializableExtra("setting");
            }
            // Without a setting nothing is drawn, and confirming only closes the screen.
            if (setting != null) {
               ChatBgManager.bindChatBgView(this,wkVBinding.ivBgPreview,setting);
            }
            channelId=intent.getStringExtra("channelID");
            channelType=intent.getByteExtra("channelType", (byte) 2);
        }catch (Exception e){
            e.printStackTrace();
        }

        wkVBinding.llyChatBgSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves first and only then fires char_bg_update, because the settings screen's
                // handler rebuilds its list from storage. A null setting is skipped by both steps.
                ChatBgManager.setChatBg(channelId,channelType,setting);
                EndpointManager.getInstance().invoke("char_bg_update",setting);
                finish();
            }
        });
    }
}
