/*
 * Lists the calls a conversation screen offers. ChatAdapter passes the screen to each row provider
 * through attach, and the providers call back into it; a long press on a bubble, for example,
 * calls showReply with that row's message. The interface also exposes the screen's adapter,
 * channel, activity and current reply message, so a module can reach the list and the chat it acts
 * in.
 */
package com.chat.base.msg;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.msgmodel.WKMessageContent;

/**
 * What a screen showing a conversation offers to the rows, toolbar entries and modules acting in it.
 */
public interface IConversationContext {
    void showReply(WKMsg msgModel);

    void setTitleRightText(String text);

    void sendMessage(WKMessageContent messageContent);

    void chatRecyclerViewScrollToEnd();

    View getRecyclerViewLayout();

    void closeActivity();

    void tipsMsg(String tips);

    void onViewPicture(boolean mIsSrcViewDraw);

    void onVideoCalling();

    void onAudioCalling();

    void showEdit(WKMsg msgModel);

    void setEditContent(String content);

    void sendCardMsg();

    void deleteOperationMsg();

    void onFilePick();

    ChatAdapter getChatAdapter();

    void showMultipleChoice();

    void onChatAvatarClick(String uid, boolean isLongClick);

    WKChannel getChatChannelInfo();

    WKMsg getReplyMsg();

    void onMsgViewed(WKMsg msg, int id);

    AppCompatActivity getChatActivity();

    boolean isShowChatActivity();

    void hideSoftKeyboard();

    void sendCrystalGiftMsg();
}
