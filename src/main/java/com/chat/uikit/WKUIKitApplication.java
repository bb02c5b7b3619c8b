package com.chat.uikit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.chat.base.config.WKConfig;
import com.chat.base.config.WKConstants;
import com.chat.base.endpoint.EndpointHandler;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.ChatToolBarMenu;
import com.chat.base.endpoint.entity.ChatViewMenu;
import com.chat.base.endpoint.entity.ChooseChatMenu;
import com.chat.base.endpoint.entity.ChooseContactsMenu;
import com.chat.base.endpoint.entity.LoginMenu;
import com.chat.base.entity.AccountRecordItem;
import com.chat.base.entity.UserInfoEntity;
import com.chat.base.msg.IConversationContext;
import com.chat.base.msgitem.WKMsgItemViewManager;
import com.chat.base.security.AccountSessionManager;
import com.chat.base.utils.ActManagerUtils;
import com.chat.base.utils.WKFileUtils;
import com.chat.uikit.chat.ChooseChatActivity;
import com.chat.uikit.contacts.ChooseContactsActivity;
import com.chat.uikit.chat.manager.WKIMUtils;
import com.chat.uikit.user.QrCodeHandler;
import com.chat.uikit.chat.msgmodel.GGVideoCallContent;
import com.chat.uikit.chat.msgmodel.ScreenShotContent;
import com.chat.uikit.chat.msgmodel.StickerContent;
import com.chat.uikit.chat.provider.GGVideoCallProvider;
import com.chat.uikit.chat.provider.StickerProvider;
import com.chat.login.ui.WKLoginActivity;
import com.chat.push.service.PushModel;
import com.chat.uikit.chat.sticker.StickerManager;
import com.chat.uikit.chat.sticker.entity.Sticker;
import com.chat.uikit.chat.sticker.views.StickersKeyboardView;
import com.xinbida.wukongim.WKIM;

import java.util.Objects;

/**
 * The main screens' module: registers what the other parts invoke on it and ends a session.
 */
public class WKUIKitApplication {
    // The IM connection status that reports the account signed in on another device.
    private static final int STATUS_KICKED = 2;
    private Context context;

    private WKUIKitApplication() {
    }

    private static class WKUIKitApplicationBinder {
        static final WKUIKitApplication instance = new WKUIKitApplication();
    }

    public static WKUIKitApplication getInstance() {
        return WKUIKitApplicationBinder.instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        WKConstants.voiceDir = Objects.requireNonNull(context.getExternalFilesDir("wkVoice")).getAbsolutePath() + "/";
        WKFileUtils.getInstance().createFileDir(WKConstants.voiceDir);
        // Callers have already checked that the token is the current session's.
        EndpointManager.getInstance().setMethod("wk_force_logout", object -> {
            exitLogin(0);
            return null;
        });
        // Switching accounts (ChangeAccountActivity): a saved session becomes the current one and the
        // home screen opens; any other account, or a new one, signs in on the login screen.
        EndpointManager.getInstance().setMethod("change_account_session", object -> {
            AccountRecordItem item = (AccountRecordItem) object;
            UserInfoEntity user = new UserInfoEntity();
            user.uid = item.uid;
            user.username = item.username;
            user.short_no = item.imShort;
            user.name = item.displayName;
            user.zone = item.zone;
            user.token = AccountSessionManager.getToken(this.context, item.uid);
            WKConfig.getInstance().saveUserInfo(user);
            startHome();
            return null;
        });
        EndpointManager.getInstance().setMethod("add_account_login", object -> {
            Intent intent = new Intent(this.context, WKLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (object instanceof AccountRecordItem) intent.putExtra("username", ((AccountRecordItem) object).username);
            this.context.startActivity(intent);
            return null;
        });
        // After sign-in or sign-up the login screens open the home screen through this entry.
        EndpointManager.getInstance().setMethod("uikit_home", "login_menus", object -> new LoginMenu(this::startHome));
        // The chat module's message types: call records have their own row, screenshots show as a tip.
        WKIM.getInstance().getMsgManager().registerContentMsg(GGVideoCallContent.class);
        // A call room the call module heard has ended shows its call messages as ended.
        EndpointManager.getInstance().setMethod("group_voice_room_ended", object -> {
            GGVideoCallContent.markGroupRoomEnded((String) object);
            return null;
        });
        WKIM.getInstance().getMsgManager().registerContentMsg(ScreenShotContent.class);
        WKMsgItemViewManager.getInstance().addChatItemViewProvider(9989, new GGVideoCallProvider());
        WKIM.getInstance().getMsgManager().registerContentMsg(StickerContent.class);
        WKMsgItemViewManager.getInstance().addChatItemViewProvider(12, new StickerProvider());
        WKIMUtils.getInstance().initIMListener();
        EndpointManager.getInstance().setMethod("create_qrcode", new QrCodeHandler());
        EndpointManager.getInstance().setMethod("chat_show_chat_view", object -> {
            if (object instanceof ChatViewMenu) WKIMUtils.getInstance().startChatActivity((ChatViewMenu) object);
            return null;
        });
        EndpointManager.getInstance().setMethod("chat_show_choose_chat", object -> {
            if (object instanceof ChooseChatMenu) ChooseChatActivity.start(this.context, (ChooseChatMenu) object);
            return null;
        });
        EndpointManager.getInstance().setMethod("choose_contacts", object -> {
            if (object instanceof ChooseContactsMenu) ChooseContactsActivity.start(this.context, (ChooseContactsMenu) object);
            return null;
        });
        WKIM.getInstance().getConnectionManager().addOnConnectionStatusListener("uikit_kicked", (status, reason) -> {
            if (status == STATUS_KICKED) exitLogin(1);
        });
        StickerManager.getInstance().init();
        // The emoji and sticker keyboard, shown under the chat screen's input; a sticker tapped in it
        // (a pack's or a custom one) is sent in that chat, the one in front, not the last one opened.
        EndpointHandler sendSticker = sticker -> {
            Activity current = ActManagerUtils.getInstance().getCurrentActivity();
            if (current instanceof IConversationContext) {
                ((IConversationContext) current).sendMessage(new StickerContent((Sticker) sticker));
            }
            return null;
        };
        EndpointManager.getInstance().setMethod("sticker_click", sendSticker);
        EndpointManager.getInstance().setMethod("custom_sticker_click", sendSticker);
        EndpointManager.getInstance().setMethod("wk_chat_tool_bar_sticker", "wk_chat_tool_bar", 100, object -> {
            IConversationContext conversation = (IConversationContext) object;
            return new ChatToolBarMenu("wk_chat_tool_bar_sticker", R.mipmap.icon_chat_toolbar_emoji, -1,
                    new StickersKeyboardView(conversation.getChatActivity()), null);
        });
    }

    /**
     * Clears the session and returns to the login screen, whose extra "from" tells why (1 signed in
     * elsewhere); a logout already under way is not started again.
     */
    public void exitLogin(int from) {
        if (!WKConfig.getInstance().beginLogout()) return;
        WKIM.getInstance().getConnectionManager().disconnect(true);
        AccountSessionManager.removeSession(context, WKConfig.getInstance().getUid());
        PushModel.getInstance().unRegisterDeviceToken();
        WKConfig.getInstance().clearInfo();
        Intent intent = new Intent(context, WKLoginActivity.class).putExtra("from", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    private void startHome() {
        Intent intent = new Intent().setClassName(context, "com.chat.uikit.TabActivity");
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
