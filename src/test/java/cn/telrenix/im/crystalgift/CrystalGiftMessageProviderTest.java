/*
 * Robolectric tests of a received crystal gift card in a 1:1 chat. openGiftChat feeds in a type-9
 * message whose JSON names the gift, recipient and CRYSTAL asset, opens the sender's chat and
 * waits until the card reads as claimable. One test claims through the card's dialog and checks
 * the balance and detail screen. The other claims through the api directly and waits for the card
 * already on screen to change.
 */
package cn.telrenix.im.crystalgift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.base.TestSession;
import com.chat.base.WKBaseApplication;
import com.chat.uikit.chat.ChatActivity;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannelType;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.entity.WKMsgSetting;

import cn.telrenix.im.crystalgift.dialog.ReceiveCrystalGiftDialog;
import cn.telrenix.im.crystalgift.view.CrystalGiftDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class CrystalGiftMessageProviderTest {

    @Test
    public void aReceivedGiftShowsItsCardAndOpeningItClaimsTheCrystalsAndShowsTheDetail() {
        ApiStandIn api = TestSession.signIn("u1", "Ann");
        CrystalGiftApplication.getInstance().init(WKBaseApplication.getInstance().application);
        // The sender holds 10 in the packet balance, enough to fund the 6-crystal gift.
        api.setCrystalBalances("bob_g1", "0", "10");
        api.setCrystalBalances("u1", "0", "0"); // other tests sign in as u1 too
        // Creates a 6-crystal gift from the sender to u1 and returns its id for the message JSON.
        String giftId = api.addCrystalGift("bob_g1", "u1", "6", "新年快乐");
        ChatActivity chat = openGiftChat("bob_g1", "u1", giftId);
        RecyclerView list = chat.findViewById(com.chat.uikit.R.id.recyclerView);
        assertEquals("新年快乐", text(list, R.id.crystal_gift_title_tv));

        View card = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.crystal_gift_bubble_layout);
        assertTrue(card.isShown() && card.getHeight() > 0);
        card.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(ReceiveCrystalGiftDialog.class, dialog.getClass());
        // The open button is disabled until the dialog has loaded the gift, so the click waits for
        // it to be enabled.
        TestSession.waitFor(() -> dialog.findViewById(R.id.open_crystal_gift_i_v).isEnabled());
        dialog.findViewById(R.id.open_crystal_gift_i_v).performClick();
        // peek leaves the intent in place, and get then consumes it for the checks below.
        TestSession.waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent detail = shadowOf(chat).getNextStartedActivity();
        assertEquals(CrystalGiftDetailActivity.class.getName(), detail.getComponent().getClassName());
        // u1 started at 0, so a balance of 6 is exactly the claimed gift.
        assertEquals("6", api.packetBalanceOf("u1"));

        CrystalGiftDetailActivity screen = Robolectric.buildActivity(CrystalGiftDetailActivity.class, detail).setup().get();
        TextView quantity = screen.findViewById(R.id.crystal_gift_receive_quantity_t_v);
        TestSession.waitFor(() -> quantity.getText().length() > 0);
        // The detail shows the claimed amount, 6.
        assertEquals("6", quantity.getText().toString());
        assertTrue(quantity.isShown());
        // A claimed gift has no tip: its container is hidden, and the tip with it.
        assertFalse(screen.findViewById(R.id.crystal_gift_tip_layout).isShown());
        assertFalse(screen.findViewById(R.id.remark_tip_t_v).isShown());
        View close = screen.findViewById(R.id.crystal_gift_detail_i_v);
        assertTrue(close.isShown() && close.getHeight() > 0);
        close.performClick();
        // The close icon finishes the detail screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCardOnScreenShowsItsGiftClaimedOnAnotherPhone() {
        ApiStandIn api = TestSession.signIn("u5", "Ann");
        CrystalGiftApplication.getInstance().init(WKBaseApplication.getInstance().application);
        api.setCrystalBalances("bob_g5", "0", "10");
        String giftId = api.addCrystalGift("bob_g5", "u5", "6", "新年快乐");
        RecyclerView list = openGiftChat("bob_g5", "u5", giftId).findViewById(com.chat.uikit.R.id.recyclerView);

        // Claims outside the app, with status 200 for success, so only the card's own refresh can
        // reveal it.
        assertEquals(200, api.claimCrystalGift("u5", giftId));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the app looks the change up after 100 ms
        // The card already on screen turns to the claimed subtitle without being reopened.
        TestSession.waitFor(() -> "已领取".equals(text(list, R.id.crystal_gift_sub_title_tv)));
    }

    /** The 1:1 chat with the sender, opened on the gift card they sent to uid, once it shows as claimable. */
    private static ChatActivity openGiftChat(String sender, String uid, String giftId) {
        WKMsg msg = new WKMsg();
        msg.channelID = sender;
        msg.channelType = WKChannelType.PERSONAL;
        msg.fromUID = sender;
        // Envelope type 1 addressed to uid, with schema version 2 and asset type CRYSTAL; the
        // remark matches the title the test expects.
        msg.content = "{\"type\":9,\"content\":{\"envelope_id\":\"" + giftId + "\",\"remark\":\"新年快乐\","
                + "\"envelope_type\":1,\"recipient_uid\":\"" + uid + "\",\"schema_version\":2,\"asset_type\":\"CRYSTAL\"}}";
        msg.setting = new WKMsgSetting();
        // The message is stored before the chat opens, so it is the one item at adapter position
        // 0.
        WKIM.getInstance().getMsgManager().receiveMsg(msg);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("channelId", sender).putExtra("channelType", WKChannelType.PERSONAL);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        RecyclerView list = chat.findViewById(com.chat.uikit.R.id.recyclerView);
        TestSession.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
                && "待领取".equals(text(list, R.id.crystal_gift_sub_title_tv)));
        return chat;
    }

    /**
     * Reads a text view in the card at position 0; with no holder there, this throws.
     */
    private static String text(RecyclerView list, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(id)).getText().toString();
    }
}
