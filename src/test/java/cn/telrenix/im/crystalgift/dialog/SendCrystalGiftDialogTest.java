/*
 * Tests SendCrystalGiftDialog on a bare Activity host, with no chat behind it. The
 * "crystal_gift_sent" endpoint is replaced by a collector, so a non-empty list means a send went
 * through. The send helper fills the quantity, taps send and confirms the newest alert with a
 * password. Balances are read back from the api to prove when a charge happened.
 */
package cn.telrenix.im.crystalgift.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.chat.base.TestSession;
import com.chat.base.endpoint.EndpointManager;
import com.xinbida.wukongim.entity.WKChannel;

import cn.telrenix.im.crystalgift.R;
import cn.telrenix.im.crystalgift.view.CrystalExchangeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class SendCrystalGiftDialogTest {

    @Test
    public void aGiftPaidWithThePasswordIsSentAndAShortBalanceOffersTheExchange() {
        ApiStandIn api = TestSession.signIn("u1", "Ann");
        // A packet balance of 8 allows one send of 5 but not two.
        api.setCrystalBalances("u1", "0", "8");
        api.setPayPassword("u1", "246810");
        List<Object> sent = new ArrayList<>();
        // The dialog reports a sent gift by invoking this endpoint with its channel.
        EndpointManager.getInstance().setMethod("crystal_gift_sent", sent::add);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WKChannel channel = new WKChannel("u2", (byte) 1);

        SendCrystalGiftDialog dialog = new SendCrystalGiftDialog(host, channel);
        dialog.show();
        send(dialog, "5", "246810");
        TestSession.waitFor(() -> !sent.isEmpty());
        // The channel passed in is the very object given to the dialog.
        assertEquals(channel, sent.get(0));
        assertFalse(dialog.isShowing());
        // 8 - 5 = 3.
        assertEquals("3", api.packetBalanceOf("u1"));

        SendCrystalGiftDialog second = new SendCrystalGiftDialog(host, channel);
        second.show();
        send(second, "5", "246810");
        // With only 3 left, the second send of 5 ends in a new alert rather than a send.
        TestSession.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("3", api.packetBalanceOf("u1"));
        // Nothing is charged and the form stays open behind the prompt.
        assertTrue(second.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The exchange screen starts through posted work, so the looper is run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CrystalExchangeActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPaymentPasswordIsRefusedWithoutChargeAndTheNextTryGoesThrough() {
        ApiStandIn api = TestSession.signIn("u1", "Ann");
        api.setCrystalBalances("u1", "0", "8");
        api.setPayPassword("u1", "246810");
        List<Object> sent = new ArrayList<>();
        EndpointManager.getInstance().setMethod("crystal_gift_sent", sent::add);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SendCrystalGiftDialog dialog = new SendCrystalGiftDialog(host, new WKChannel("u2", (byte) 1));
        dialog.show();

        send(dialog, "2", "111111");
        TestSession.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The balance stays at 8 after the wrong password.
        assertEquals("8", api.packetBalanceOf("u1"));
        // The form stays open, so the retry below uses the same dialog.
        assertTrue(dialog.isShowing());

        send(dialog, "2", "246810");
        TestSession.waitFor(() -> !sent.isEmpty());
        // 8 - 2 = 6, from the second try only.
        assertEquals("6", api.packetBalanceOf("u1"));
    }

    private static void send(SendCrystalGiftDialog dialog, String quantity, String password) {
        ((EditText) dialog.findViewById(R.id.quantity_et)).setText(quantity);
        dialog.findViewById(R.id.send_button).performClick();
        // The confirm alert is assumed to be the newest one shown by the send tap.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        editText(confirm.getWindow().getDecorView()).setText(password);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Searches depth first for the first EditText, or returns null when there is none.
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
