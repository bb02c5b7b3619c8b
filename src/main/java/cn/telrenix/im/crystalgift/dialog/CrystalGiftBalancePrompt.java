/*
 * Turns a failed-send message into a prompt that offers to exchange crystals for red-packet
 * balance, but only when the message contains one of two insufficient-balance markers.
 */
package cn.telrenix.im.crystalgift.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import cn.telrenix.im.crystalgift.view.CrystalExchangeActivity;

import com.chat.base.utils.ActivityContext;

final class CrystalGiftBalancePrompt {
    private CrystalGiftBalancePrompt() {
    }

    /**
     * Returns true only if the prompt was actually shown, so that on false the caller shows its
     * own error. A null message, a message without either marker, and a host activity that
     * ActivityContext.isAlive rejects all return false.
     */
    static boolean showIfNeeded(Context context, String message) {
        if (message == null
                || (!message.contains("红包余额不足")
                && !message.contains("CRYSTAL_INSUFFICIENT_BALANCE"))) {
            return false;
        }
        Activity activity = ActivityContext.find(context);
        if (!ActivityContext.isAlive(activity)) {
            return false;
        }
        try {
            new AlertDialog.Builder(activity)
                .setTitle("红包余额不足")
                .setMessage("当前可用红包余额不足。请先申请将晶石兑换为红包余额，审核通过并到账后即可发送红包。")
                .setNegativeButton("取消", null)
                .setPositiveButton("去申请", (dialog, which) ->
                    context.startActivity(new Intent(context, CrystalExchangeActivity.class))
                )
                .show();
        } catch (WindowManager.BadTokenException ignored) {
            // The host activity can disappear between the alive check and dialog creation.
            return false;
        }
        return true;
    }
}
