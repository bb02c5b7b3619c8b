package com.chat.uikit.chat.manager;

import android.content.Intent;

import com.chat.base.endpoint.entity.ChatViewMenu;
import com.chat.base.msg.IConversationContext;
import com.chat.base.msgitem.WKUIChatMsgItemEntity;
import com.chat.uikit.chat.ChatActivity;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKMsg;

/**
 * The chat module's helpers for opening conversations.
 */
public class WKIMUtils {
    private WKIMUtils() {
    }

    /**
     * The holder creates the instance on the first getInstance. Class initialisation makes that
     * thread-safe.
     */
    private static class WKIMUtilsBinder {
        static final WKIMUtils instance = new WKIMUtils();
    }

    public static WKIMUtils getInstance() {
        return WKIMUtilsBinder.instance;
    }

    /** The IM SDK has the chat module upload a media message's attachment before it is sent. */
    public void initIMListener() {
        // Every attachment upload the SDK asks for goes to WKSendMsgUtils, together with the SDK's
        // listener.
        WKIM.getInstance().getMsgManager().addOnUploadAttachListener((msg, listener) ->
                WKSendMsgUtils.getInstance().uploadChatAttachment(msg, listener));
    }

    /** Opens the chat screen of the menu's channel, at tipsOrderSeq when it is not 0. */
    public void startChatActivity(ChatViewMenu menu) {
        Intent intent = new Intent(menu.activity, ChatActivity.class);
        intent.putExtra("channelId", menu.channelID);
        intent.putExtra("channelType", menu.channelType);
        intent.putExtra("tipsOrderSeq", menu.tipsOrderSeq);
        // Without isNewTask the chat opens in the caller's task.
        if (menu.isNewTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        menu.activity.startActivity(intent);
    }

    /**
     * The chat row of a message (its content decoded from the payload when not yet). The rows show
     * no read counts and offer no multiple choice yet, so memberCount and isChoose are not used.
     */
    public WKUIChatMsgItemEntity msg2UiMsg(IConversationContext iConversationContext, WKMsg msg, int memberCount, boolean showNickName, boolean isChoose) {
        // The content is decoded once. A message that already has its model keeps it, and a
        // message without content keeps a null model.
        if (msg.baseContentMsgModel == null && msg.content != null) {
            msg.baseContentMsgModel = WKIM.getInstance().getMsgManager().getMsgContentModel(msg.content);
        }
        WKUIChatMsgItemEntity entity = new WKUIChatMsgItemEntity(msg);
        entity.showNickName = showNickName;
        return entity;
    }
}
