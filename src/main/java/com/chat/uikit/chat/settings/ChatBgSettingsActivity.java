/*
 * Lists the background options for one channel and reacts when one is applied. Tapping an option
 * opens the preview screen, while choosing an album image sends it to cropping and saves the
 * result directly. Both paths end in the char_bg_update endpoint, which this screen registers
 * while it is alive. That handler reloads the list from storage and, when the applied setting
 * differs from the last one, fires reset_chat_bg. The handler is removed in onDestroy.
 */
package com.chat.uikit.chat.settings;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chat.base.act.WKCropImageActivity;
import com.chat.base.base.WKBaseActivity;
import com.chat.base.endpoint.EndpointHandler;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.glide.ChooseMimeType;
import com.chat.base.glide.ChooseResult;
import com.chat.base.glide.GlideUtils;
import com.chat.base.utils.WKLogUtils;
import com.chat.uikit.R;
import com.chat.uikit.databinding.ActChatBgSettingLayoutBinding;

import java.util.List;

public class ChatBgSettingsActivity extends WKBaseActivity<ActChatBgSettingLayoutBinding> {
    private String channelId;
    private byte channelType;

    ChatBgSetting currentChatBgSetting;
    ChatBgSettingAdapter adapter;
    @Override
    protected ActChatBgSettingLayoutBinding getViewBinding() {
        return ActChatBgSettingLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.chat_bg_settings_title);
    }

    @Override
    protected void initView() {
        showTitleRightView();
        wkVBinding.chooseFromAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for one image. Only the first result, and only if its path is not empty, is
                // sent on to cropping.
                GlideUtils.getInstance().chooseIMG(ChatBgSettingsActivity.this, 1, true, ChooseMimeType.img, false, new GlideUtils.ISelectBack() {
                    @Override
                    public void onBack(List<ChooseResult> results) {
                        if (results != null && results.size() > 0) {
                            ChooseResult result = results.get(0);
                            if (!TextUtils.isEmpty(result.path)) {
                                // The cropper is launched through chooseResultLac, so its returned
                                // path comes back to this screen.
                                Intent intent = new Intent(ChatBgSettingsActivity.this, WKCropImageActivity.class);
                                intent.putExtra("path", result.path);
                                intent.putExtra("aspectRatioX", 9);
                                intent.putExtra("aspectRatioY", 16);
                                chooseResultLac.launch(intent);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        // channelID and channelType use the same extra keys that the preview reads. The type
        // defaults to 2.
        Intent intent=getIntent();
        channelId=intent.getStringExtra("channelID");
        channelType=intent.getByteExtra("channelType", (byte) 2);
        // Snapshot taken when the screen opens and refreshed on each update. Later changes are
        // compared against it to decide whether the chat must redraw its background.
        currentChatBgSetting= ChatBgManager.getChatBgSetting(channelId,channelType);

        List<ChatBgSetting> list = ChatBgManager.getChannelSettingsData(channelId, channelType);
        WKLogUtils.d("dev01 --getChannelSettingsData--- channelId"+channelId+" -channelType -"+channelType+list.toString());
        adapter = new ChatBgSettingAdapter(list);
        // Three columns in a vertical staggered grid.
        wkVBinding.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        wkVBinding.recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int  position) {
                // Reads from the list built here, not from the adapter's current data, and passes
                // the tapped option to the preview along with the channel.
                ChatBgSetting chatBgSetting=list.get(position);
                Intent intent=new Intent(ChatBgSettingsActivity.this, ChatBgPreviewActivity.class);
                intent.putExtra("channelType",channelType);
                intent.putExtra("channelID",channelId);
                intent.putExtra("setting",chatBgSetting);
                startActivity(intent);
            }
        });

        // Registered by name so the preview screen and the crop result can call back into this
        // activity. The parameter must be a ChatBgSetting or null, or the cast throws.
        EndpointManager.getInstance().setMethod("char_bg_update", new EndpointHandler() {
            @Override
            public Object invoke(Object param) {
                ChatBgSetting setting = (ChatBgSetting) param;
                if (setting != null) {
                    // Rebuilt from storage, so the setting must already be saved before this
                    // handler is invoked.
                    List<ChatBgSetting> channelSettingsData = ChatBgManager.getChannelSettingsData(channelId, channelType);
                    adapter.setNewInstance(channelSettingsData);
                    // Skips reset_chat_bg when the chosen setting has the same index and localBg
                    // as the current one. The snapshot is updated, so each later change is
                    // compared with the last applied state.
                    if (!setting.equals(currentChatBgSetting))
                        EndpointManager.getInstance().invoke("reset_chat_bg", setting);
                    currentChatBgSetting = setting;
                }
                return null;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler so it stops touching this activity's adapter once the activity
        // is gone.
        EndpointManager.getInstance().remove("char_bg_update");
    }

    /**
     * Registered as a field initializer, which runs during construction. AndroidX requires
     * registration before the activity starts.
     */
    ActivityResultLauncher<Intent> chooseResultLac = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            String path = result.getData().getStringExtra("path");
            // A cropped image is saved right away as index -1 without going through the preview,
            // then announced in the same way as a previewed choice.
            ChatBgSetting setting = new ChatBgSetting(-1);
            setting.localBg = path;
            ChatBgManager.setChatBg(channelId,channelType, setting);
            EndpointManager.getInstance().invoke("char_bg_update", setting);
        }
    });
}
