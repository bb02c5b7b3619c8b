/*
 * Robolectric tests drive crystal gifts from a chat's toolbar through to the balance and the
 * message list. signIn gives the sender a packet balance of 20 and a pay password, and open starts
 * a ChatActivity. openForm taps the toolbar's gift tag and takes the newest dialog, and send
 * confirms with a password typed into the alert that then appears. One test covers a 1:1 gift, a
 * refused password and the detail screen; the other sends a group gift in three modes, checking
 * balance drops and the newest group message.
 */
package cn.telrenix.im.crystalgift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.base.TestSession;
import com.chat.base.WKBaseApplication;
import com.chat.uikit.chat.ChatActivity;
import com.chat.uikit.view.ChatInputPanel;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannelMember;
import com.xinbida.wukongim.entity.WKChannelType;
import com.xinbida.wukongim.entity.WKMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.telrenix.im.crystalgift.dialog.GroupSendCrystalGiftDialog;
import cn.telrenix.im.crystalgift.dialog.SendCrystalGiftDialog;
import cn.telrenix.im.crystalgift.view.CrystalGiftDetailActivity;
import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class ChatCrystalGiftTest {

    @Test
    public void aGiftFromTheToolbarOfA1To1ChatIsPaidWithThePasswordAndShowsAsACard() {
        ApiStandIn api = signIn();
        ChatActivity chat = open("bob_cg1", WKChannelType.PERSONAL);

        Dialog form = openForm(chat);
        assertEquals(SendCrystalGiftDialog.class, form.getClass());
        // Runs the pending main-thread work so the form is laid out before the send button's
        // height is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView sendButton = form.findViewById(R.id.send_button);
        assertTrue(sendButton.isShown() && sendButton.getHeight() > 0 && sendButton.length() > 0);
        ((EditText) form.findViewById(R.id.quantity_et)).setText("2");
        send(form, R.id.send_button, "111111");
        // A wrong password is refused with a toast; the assertions after it show no charge is made
        // and the form stays open for a retry.
        TestSession.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("20", api.packetBalanceOf("u_cg"));
        assertTrue(form.isShowing());

        send(form, R.id.send_button, "246810");
        TestSession.waitFor(() -> !form.isShowing());
        // 20 - 2 = 18, charged only after the right password.
        assertEquals("18", api.packetBalanceOf("u_cg"));
        RecyclerView list = chat.findViewById(com.chat.uikit.R.id.recyclerView);
        // The card arrives asynchronously, so the test waits for a holder at adapter position 0.
        TestSession.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.crystal_gift_title_tv);
        assertEquals("恭喜发财，大吉大利", title.getText().toString());
        // The sender's tap opens the detail; having received nothing, the quantity is hidden with its containers.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.crystal_gift_bubble_layout).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        // The tap only queues an intent; the detail screen is then built from that intent by hand.
        CrystalGiftDetailActivity detail = Robolectric.buildActivity(CrystalGiftDetailActivity.class, intent).setup().get();
        TextView detailTitle = detail.findViewById(R.id.crystal_gift_detail_title_t_v);
        // The detail fills its title after loading, so the quantity checks below wait for that
        // first.
        TestSession.waitFor(() -> detailTitle.getText().length() > 0);
        assertFalse(detail.findViewById(R.id.crystal_gift_receive_quantity_t_v).isShown());
        assertFalse(detail.findViewById(R.id.crystal_gift_receive_quantity_title_t_v).isShown());
    }

    @Test
    public void aGroupGiftInEachModeKeepsTheSharesToTheMembersAndAnExclusiveOneGoesToThePickedMember() {
        ApiStandIn api = signIn();
        // Ann, the signed-in sender, gets role 1 and the other two members role 0; three members
        // in all cap the share count.
        member("u_cg", "Ann", 1);
        member("u2", "Bob", 0);
        member("u3", "Cat", 0);
        ChatActivity chat = open("g_cg", WKChannelType.GROUP);

        // luck: 5 shares lowered to the 3 members, 6 crystals in all
        Dialog form = openForm(chat);
        assertEquals(GroupSendCrystalGiftDialog.class, form.getClass());
        ((EditText) form.findViewById(R.id.crystal_gift_num_e_t)).setText("5");
        // Typing 5 is rewritten in the field itself to the member count, 3.
        assertEquals("3", ((EditText) form.findViewById(R.id.crystal_gift_num_e_t)).getText().toString());
        ((EditText) form.findViewById(R.id.crystal_gift_quantity_et)).setText("6");
        sendAndWait(form);
        // 20 - 6 = 14.
        assertEquals("14", api.packetBalanceOf("u_cg"));
        // The luck gift is stored as envelope type 2 with no recipient.
        assertDelivered(2, null);

        // custom: 2 crystals a share, 4 shares lowered to 3
        form = openForm(chat);
        choose(form, R.id.select_crystal_gift_t_v, "普通红包");
        ((EditText) form.findViewById(R.id.crystal_gift_num_e_t)).setText("4");
        ((EditText) form.findViewById(R.id.crystal_gift_quantity_et)).setText("2");
        // The total shown is 2 a share × 3 shares = 6, using the share count after it was lowered
        // from 4.
        assertEquals("6", ((TextView) form.findViewById(R.id.crystal_gift_quantity_t_v)).getText().toString());
        sendAndWait(form);
        // 14 - 6 = 8.
        assertEquals("8", api.packetBalanceOf("u_cg"));
        assertDelivered(3, null);

        // exclusive: the sender picks one of the other members
        form = openForm(chat);
        choose(form, R.id.select_crystal_gift_t_v, "专属红包");
        // The share count's row is hidden with the count in it; the recipient's row is shown.
        assertFalse(form.findViewById(R.id.crystal_gift_num_e_t).isShown());
        assertTrue(form.findViewById(R.id.crystal_gift_exclusive_t_v).isShown());
        ((EditText) form.findViewById(R.id.crystal_gift_quantity_et)).setText("5");
        form.findViewById(R.id.send_button).performClick();
        // With no recipient picked, tapping send only shows this toast.
        assertEquals("请选择领取人", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.crystal_gift_exclusive_t_v).performClick();
        // The picker lists no row for the sender herself.
        assertTrue(rows(ShadowDialog.getLatestDialog(), "Ann").isEmpty());
        choose(form, R.id.crystal_gift_exclusive_t_v, "Cat");
        assertEquals("Cat", ((TextView) form.findViewById(R.id.crystal_gift_exclusive_t_v)).getText().toString());
        sendAndWait(form);
        // 8 - 5 = 3; the exclusive gift's amount is charged once, as a single share.
        assertEquals("3", api.packetBalanceOf("u_cg"));
        // Envelope type 4 carries the picked member's uid, u3 for Cat.
        assertDelivered(4, "u3");
    }

    private static ApiStandIn signIn() {
        ApiStandIn api = TestSession.signIn("u_cg", "Ann");
        // The gift module is initialised after sign-in so its endpoints and toolbar entry exist
        // when the chat opens.
        CrystalGiftApplication.getInstance().init(WKBaseApplication.getInstance().application);
        api.setCrystalBalances("u_cg", "0", "20");
        api.setPayPassword("u_cg", "246810");
        return api;
    }

    /**
     * Saves one member row into group g_cg, with the role stored as given.
     */
    private static void member(String uid, String name, int role) {
        WKChannelMember member = new WKChannelMember();
        member.channelID = "g_cg";
        member.channelType = WKChannelType.GROUP;
        member.memberUID = uid;
        member.memberName = name;
        member.role = role;
        WKIM.getInstance().getChannelMembersManager().saveOrUpdateChannelMembers(List.of(member));
    }

    private static ChatActivity open(String channelId, byte channelType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("channelId", channelId).putExtra("channelType", channelType);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private static Dialog openForm(ChatActivity chat) {
        ChatInputPanel input = chat.findViewById(com.chat.uikit.R.id.chat_input_panel);
        // The toolbar entry is found by its tag. The form is taken as the latest dialog, so the
        // click must show it before returning.
        input.toolBarLayout.findViewWithTag("wk_chat_tool_bar_crystal_gift").performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the bottom sheet from the view and taps its row. */
    private static void choose(Dialog form, int viewId, String row) {
        // The tap on the parent of the first view whose text contains the row label picks that
        // row; with no match, get(0) throws.
        form.findViewById(viewId).performClick();
        ((View) rows(ShadowDialog.getLatestDialog(), row).get(0).getParent()).performClick();
    }

    private static void sendAndWait(Dialog form) {
        send(form, R.id.send_button, "246810");
        TestSession.waitFor(() -> !form.isShowing());
    }

    /**
     * Taps the given button, then types the password into the first EditText of the newest alert
     * and presses its positive button.
     */
    private static void send(Dialog form, int buttonId, String password) {
        form.findViewById(buttonId).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        editText(confirm.getWindow().getDecorView()).setText(password);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The group's newest message is the gift card of the type (and recipient) sent. */
    private static void assertDelivered(int type, String recipient) {
        // Waits until the group's newest message (offset 0, one message) holds the expected
        // envelope type in its JSON, since sending completes asynchronously.
        TestSession.waitFor(() -> WKIM.getInstance().getMsgManager().getWithChannel("g_cg", WKChannelType.GROUP, 0, 1).size() == 1
                && WKIM.getInstance().getMsgManager().getWithChannel("g_cg", WKChannelType.GROUP, 0, 1).get(0).content.contains("\"envelope_type\":" + type));
        WKMsg msg = WKIM.getInstance().getMsgManager().getWithChannel("g_cg", WKChannelType.GROUP, 0, 1).get(0);
        // Gift cards are message type 9.
        assertEquals(9, msg.type);
        // recipient_uid sits under the nested "content" object; when it is absent, getString gives
        // null, which matches the null expected for luck and custom gifts.
        assertEquals(recipient, com.alibaba.fastjson.JSON.parseObject(msg.content).getJSONObject("content").getString("recipient_uid"));
    }

    private static ArrayList<View> rows(Dialog sheet, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the search text, ignoring
        // case, so "Ann" would also match a longer name.
        sheet.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /**
     * Searches depth first and returns the first EditText in child order, or null when the tree
     * has none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
