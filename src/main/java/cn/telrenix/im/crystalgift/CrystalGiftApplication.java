/*
 * Registers the crystal gift feature with the chat app's shared managers. init stores a weak
 * reference to the given context and registers named endpoint handlers that open the exchange,
 * gift detail and brick account screens. It also adds a toolbar gift entry and a command listener
 * that asks CrystalGiftModel to refresh a gift when a crystal_gift_changed command arrives.
 * Finally it registers the gift message content class and its chat item view provider. The
 * screen-opening handlers fall back on the stored context when they are not handed a Context.
 */
package cn.telrenix.im.crystalgift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.telrenix.im.crystalgift.msgModel.CrystalGiftContent;
import cn.telrenix.im.crystalgift.provider.CrystalGiftMessageProvider;
import cn.telrenix.im.crystalgift.service.CrystalGiftModel;
import cn.telrenix.im.crystalgift.view.BrickAccountActivity;
import cn.telrenix.im.crystalgift.view.CrystalExchangeActivity;
import cn.telrenix.im.crystalgift.view.CrystalGiftDetailActivity;

import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.ChatToolBarMenu;
import com.chat.base.endpoint.entity.CrystalGiftMenu;
import com.chat.base.msgitem.WKMsgItemViewManager;
import com.xinbida.wukongim.WKIM;

import java.lang.ref.WeakReference;

public class CrystalGiftApplication {
    /**
     * Weak, so the singleton does not keep the context alive; get() may return null once it is
     * collected, and the handlers then return false.
     */
    private WeakReference<Context> mContext;

    private CrystalGiftApplication() {
    }

    /**
     * Holder idiom: the instance is created lazily and once, on the first getInstance call,
     * without explicit locking.
     */
    private static class CrystalGiftApplicationBinder {
        static final CrystalGiftApplication instance = new CrystalGiftApplication();
    }

    public static CrystalGiftApplication getInstance() {
        return CrystalGiftApplicationBinder.instance;
    }

    /**
     * Each call replaces the stored context and repeats every registration below.
     */
    public void init(Context context) {
        mContext = new WeakReference<>(context);
        // 开水晶兑换
        EndpointManager.getInstance().setMethod("open_crystal_exchange", object -> {
            Context context1;
            // Any argument that is not a Context, including null, falls back to the context saved
            // by init.
            if (!(object instanceof Context)) {
                context1 = mContext.get();
            } else {
                context1 = (Context) object;
            }
            if (context1 == null) return false;
            Intent intent = new Intent(context1, CrystalExchangeActivity.class);
            // A non-activity context, such as the application context, needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (!(context1 instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context1.startActivity(intent);
            // True only when a screen was started; false means no context was available.
            return true;
        });

        WKIM.getInstance().getCMDManager().addCmdListener("crystal_gift_changed", msgCMD -> {
            // Commands with another key or without a parameter object are ignored.
            if (!"crystal_gift_changed".equals(msgCMD.cmdKey) || msgCMD.paramJsonObject == null) {
                return;
            }
            CrystalGiftModel.getInstance().refreshChangedGift(msgCMD.paramJsonObject.optString("gift_id"));
        });

        WKIM.getInstance().getMsgManager().registerContentMsg(CrystalGiftContent.class);
        WKMsgItemViewManager.getInstance().addChatItemViewProvider(9, new CrystalGiftMessageProvider());

        // 点击了水晶礼物菜单
        EndpointManager.getInstance().setMethod("crystal_gift_detail", object -> {
            // Arguments of any other type are ignored, and the handler returns null in every case,
            // so callers get no success signal; the menu's billId travels as the giftId extra.
            if (object instanceof CrystalGiftMenu) {
                CrystalGiftMenu crystalGiftMenu = (CrystalGiftMenu) object;
                Intent intent = new Intent(crystalGiftMenu.activity, CrystalGiftDetailActivity.class);
                intent.putExtra("giftId", crystalGiftMenu.billId);
                crystalGiftMenu.activity.startActivity(intent);
            }
            return null;
        });

        // The chat toolbar's gift entry opens the conversation's send form.
        EndpointManager.getInstance().setMethod("wk_chat_tool_bar_crystal_gift", "wk_chat_tool_bar", 90, obj -> new ChatToolBarMenu("wk_chat_tool_bar_crystal_gift", R.drawable.ic_crystal_gift, -1, null, (v, context1) -> {
            if (v) context1.sendCrystalGiftMsg();
        }));

        // 开砖石账户
        EndpointManager.getInstance().setMethod("open_brick_account", object -> {
            // Same context fallback and NEW_TASK rule as open_crystal_exchange, but it starts
            // BrickAccountActivity.
            Context context1;
            if (!(object instanceof Context)) {
                context1 = mContext.get();
            } else {
                context1 = (Context) object;
            }
            if (context1 == null) return false;
            Intent intent = new Intent(context1, BrickAccountActivity.class);
            if (!(context1 instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context1.startActivity(intent);
            return true;
        });
    }
}
