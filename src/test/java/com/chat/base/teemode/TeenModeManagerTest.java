/*
 * Checks that a per-user teen-mode flag in shared preferences gates actions. With the flag unset,
 * blockIfEnabled returns false and shows no dialog, and a gift send fails only on its short
 * password. Once the flag is set, blockIfEnabled shows a refusal dialog naming the action, and the
 * same gift send is refused with the teen-mode message instead. A later sign-in as another uid
 * shows that the flag is read per user.
 */
package com.chat.base.teemode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.TestSession;
import com.chat.base.config.WKSharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import cn.telrenix.im.crystalgift.service.CrystalGiftModel;

@RunWith(RobolectricTestRunner.class)
public class TeenModeManagerTest {

    /**
     * Sends a gift with a two-digit pay password and collects each callback as "code:message". The
     * short password makes the call fail even without teen mode, so the message alone tells which
     * check refused it.
     */
    private static List<String> send() {
        List<String> answers = new ArrayList<>();
        JSONObject request = new JSONObject();
        request.put("channel_id", "t2");
        request.put("channel_type", 1);
        request.put("pay_password", "12");
        CrystalGiftModel.getInstance().sendCrystalGift(request, (code, message, detail) -> answers.add(code + ":" + message));
        return answers;
    }

    @Test
    public void theUsersStoredFlagStopsTheGatedActionsAndOffLetsThemThrough() {
        TestSession.signIn("t1", "Teen");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TeenModeManager teen = TeenModeManager.getInstance();
        assertFalse(teen.blockIfEnabled(activity, "发动态"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(CrystalGiftModel.SEND_REJECTED + ":请输入6位支付密码或聊天密码", send().get(0));

        // The key contains the signed-in uid "t1", so this turns teen mode on for that user only.
        WKSharedPreferencesUtil.getInstance().putBoolean("t1_teen_mode_enabled_v1", true);
        assertTrue(teen.blockIfEnabled(activity, "发动态"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("青少年模式下无法使用发动态",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(CrystalGiftModel.SEND_REJECTED + ":青少年模式下暂不可赠送礼物", send().get(0));

        // Nothing was ever written under the "t3" key, so isEnabled reads false and the flag does
        // not carry over between accounts.
        TestSession.signIn("t3", "Other");
        assertFalse(teen.isEnabled());
    }
}
