/*
 * Shows a group's pinned messages as a read-only chat list and lets the user clear every pin at
 * once. initPresenter pulls the pinned list from the "chat_group_get_pinned_entity" endpoint.
 * setTitle and initData both read that list, so they depend on initPresenter having filled it
 * first. initData turns each message into a chat UI item using one member count, then hands the
 * items to a ChatAdapter in pinned mode. Most IConversationContext callbacks are empty because
 * this screen only displays messages and never sends or edits.
 */
package com.chat.uikit.message.pinned;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.msg.ChatAdapter;
import com.chat.base.msg.IConversationContext;
import com.chat.base.msgitem.WKUIChatMsgItemEntity;
import com.chat.base.utils.WKDialogUtils;
import com.chat.base.utils.WKLogUtils;
import com.chat.base.utils.WKToastUtils;
import com.chat.uikit.R;
import com.chat.uikit.chat.manager.WKIMUtils;
import com.chat.uikit.databinding.ActGroupPinnedMsgDetailLayoutBinding;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelType;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.msgmodel.WKMessageContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 群置顶消息详情界面
 */
public class ChatGroupPinnedDetailActivity extends WKBaseActivity<ActGroupPinnedMsgDetailLayoutBinding> implements IConversationContext {

    private String channelId;
    private byte channelType;
    private ChatAdapter chatAdapter;
    /**
     * Assigned only in initPresenter and read without a null check by setTitle and initData.
     */
    List<? extends WKMsg> pinnedMsg;

    @Override
    protected ActGroupPinnedMsgDetailLayoutBinding getViewBinding() {
        return ActGroupPinnedMsgDetailLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initPresenter() {
         // The endpoint is invoked with no channel argument, so the list shown is whatever its
         // registered handler currently returns, not something looked up by channelId.
         pinnedMsg = (List<? extends WKMsg>) EndpointManager.getInstance().invoke("chat_group_get_pinned_entity",null);
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    protected void setTitle(TextView titleTv) {
        // The count is passed as a string format argument, so a list of 3 messages puts "3" into
        // the title template.
        titleTv.setText(getString(R.string.pinned_msg_detail_title, String.valueOf(pinnedMsg.size())));
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        channelId = intent.getStringExtra("channelId");
        // Falls back to a group channel when the caller supplies no type.
        channelType = intent.getByteExtra("channelType", WKChannelType.GROUP);

        chatAdapter = new ChatAdapter(this, ChatAdapter.AdapterType.pinnedMessage);
        List<WKUIChatMsgItemEntity> uiMsg = new ArrayList<>();

        if(pinnedMsg.size()>0)
        {
            // Fetched once and only when there is something to convert; the cast unboxes the
            // endpoint result, and each message below reuses the same count.
            int memberCount = (int) EndpointManager.getInstance().invoke("chat_group_get_member_count",null);
            for (int i = 0; i < pinnedMsg.size(); i++) {
                WKUIChatMsgItemEntity newMsg = WKIMUtils.getInstance().msg2UiMsg(this, pinnedMsg.get(i),memberCount,true,false);
                // Flags the item as a pinned entry after conversion so the adapter can tell it
                // apart from ordinary chat items.
                newMsg.isShowPinnedMessage = true;
                uiMsg.add(newMsg);
            }

        }
        else {
            // An empty list is still handed to the adapter below, so the screen shows an empty
            // list rather than stale items.
            WKLogUtils.d( "guoxc ---pinnedMsg.size() 为 0 ");
        }
        WKLogUtils.d( "guoxc ---uiMsg .size() 为  " + uiMsg.size());

        // Data is set before initAdapter attaches the adapter to the RecyclerView.
        chatAdapter.setNewInstance(uiMsg);
        initAdapter(wkVBinding.recyclerView, chatAdapter);
    }

    @Override
    protected void initListener() {
        wkVBinding.tvPinnedClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WKDialogUtils.getInstance().showDialog(ChatGroupPinnedDetailActivity.this, getString(R.string.message_tips), "确定要清空所有置顶消息吗?", true, "", "", 0, 0, new WKDialogUtils.IClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Index 1 is the confirm button; any other choice just closes the dialog
                        // without a request.
                        if (which == 1) {  //'确定'被点击
                            PinnedModel.getInstance().onGroupPinnedClearAll(channelId, channelType,(code, msg) -> {

                                // 200 is the code PinnedModel reports for success; the screen then
                                // closes and the update-notify endpoint tells other listeners the
                                // pins changed, while any other code shows the server message.
                                if (200 == code) {
                                    finish();
                                    EndpointManager.getInstance().invoke("chat_group_pinned_update_notify", null);
                                }
                                else
                                    WKToastUtils.getInstance().showToast(msg);

                            });


                        }
                    }
                });

            }
        });
    }


    /**
     * Empty override: this display-only screen has no reply input.
     */
    @Override
    public void showReply(WKMsg msgModel) {

    }

    @Override
    public void setTitleRightText(String text) {

    }

    @Override
    public void sendMessage(WKMessageContent messageContent) {

    }

    @Override
    public void chatRecyclerViewScrollToEnd() {

    }

    @Override
    public View getRecyclerViewLayout() {
        return wkVBinding.recyclerView;
    }

    @Override
    public void closeActivity() {
        finish();
    }

    @Override
    public void tipsMsg(String tips) {

    }

    @Override
    public void onViewPicture(boolean mIsSrcViewDraw) {

    }

    @Override
    public void onVideoCalling() {

    }

    @Override
    public void onAudioCalling() {

    }

    @Override
    public void showEdit(WKMsg msgModel) {

    }

    @Override
    public void setEditContent(String content) {

    }

    @Override
    public void sendCardMsg() {

    }

    @Override
    public void deleteOperationMsg() {

    }

    @Override
    public void onFilePick() {

    }

    @Override
    public ChatAdapter getChatAdapter() {
        return chatAdapter;
    }

    @Override
    public void showMultipleChoice() {
    }

    @Override
    public void onChatAvatarClick(String uid, boolean isLongClick) {

    }

    @Override
    public WKChannel getChatChannelInfo() {
        // No channel object is kept here, so callers always receive null.
        return null;
    }

    @Override
    public WKMsg getReplyMsg() {
        return null;
    }

    @Override
    public void onMsgViewed(WKMsg pinnedMsg, int id) {

    }

    @Override
    public AppCompatActivity getChatActivity() {
        return this;
    }

    @Override
    public boolean isShowChatActivity() {
        // Reports false, so callers treat this screen differently from the regular chat screen.
        return false;
    }

    @Override
    public void hideSoftKeyboard() {

    }

    @Override
    public void sendCrystalGiftMsg() {

    }


}
