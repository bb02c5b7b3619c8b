/*
 * Checks the crystal exchange screen for a signed-in user who holds 12.5 crystals. It waits for
 * the balance to show and confirms that the amount field and the submit button (提交申请) are laid
 * out. It then submits one amount over the balance and one within it, and reads each outcome back
 * from the texts on screen.
 */
package cn.telrenix.im.crystalgift.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.chat.base.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class CrystalExchangeActivityTest {

    @Test
    public void anExchangeWithinTheBalanceIsFiledAndOneBeyondItIsRefused() {
        ApiStandIn api = TestSession.signIn("u1", "Ann");
        api.setCrystalBalances("u1", "12.5", "0");
        CrystalExchangeActivity screen = Robolectric.buildActivity(CrystalExchangeActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        // The balance is shown with two decimals, so 12.5 appears as 12.50 once it has loaded.
        TestSession.waitFor(() -> !find(root, "12.50").isEmpty());
        EditText amount = editText(root);
        View submit = find(root, "提交申请").get(0);
        assertTrue(amount.isShown() && amount.getWidth() > 0 && amount.getHeight() > 0);
        assertTrue(submit.isShown() && submit.getWidth() > 0 && submit.getHeight() > 0);

        // 20 is more than 12.5, so the screen shows its insufficient-balance-or-below-minimum
        // message and the balance stays at 12.50.
        amount.setText("20");
        find(root, "提交申请").get(0).performClick();
        TestSession.waitFor(() -> !find(root, "余额不足或低于最低兑换数量").isEmpty());
        assertFalse(find(root, "12.50").isEmpty());

        // 5 fits the balance: 12.50 − 5 leaves 7.50, the submitted notice appears, and the new
        // record reads as awaiting review (等待审核).
        amount.setText("5");
        find(root, "提交申请").get(0).performClick();
        TestSession.waitFor(() -> !find(root, "申请已提交，请在兑换记录中查看处理结果").isEmpty()
                && !find(root, "7.50").isEmpty() && !find(root, "等待审核").isEmpty());
        // Exactly one view holds the crystals-to-red-packet-balance record text after both
        // attempts, so the refused amount filed no record.
        assertEquals(1, find(root, "晶石 → 红包余额    ").size());
    }

    /**
     * findViewsWithText matches any text that contains the string, ignoring case, so a longer
     * label that holds it also counts.
     */
    private static ArrayList<View> find(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views;
    }

    /**
     * Searches depth first in child order and returns the first EditText it finds, or null when
     * the tree has none.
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
