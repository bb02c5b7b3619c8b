/*
 * A Robolectric test that invokes the two connect-page endpoints with a bare Activity as host and
 * reads the intents they start. The account screen is then built from its intent to check that it
 * shows the first balance set for the user.
 */
package cn.telrenix.im.crystalgift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.chat.base.TestSession;
import com.chat.base.WKBaseApplication;
import com.chat.base.endpoint.EndpointManager;

import cn.telrenix.im.crystalgift.view.BrickAccountActivity;
import cn.telrenix.im.crystalgift.view.CrystalExchangeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class CrystalGiftApplicationTest {

    @Test
    public void theConnectPageEndpointsOpenTheCrystalAccountAndTheExchangeScreens() {
        ApiStandIn api = TestSession.signIn("u1", "Ann");
        // The first value is the available balance the account screen shows; the second is the
        // packet balance.
        api.setCrystalBalances("u1", "12.5", "3");
        // init comes after sign-in and before any invoke, because it is what registers the
        // endpoints.
        CrystalGiftApplication.getInstance().init(WKBaseApplication.getInstance().application);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        EndpointManager.getInstance().invoke("open_brick_account", host);
        // getNextStartedActivity consumes the intent, so the exchange check further down sees only
        // the second start.
        Intent account = shadowOf(host).getNextStartedActivity();
        assertEquals(BrickAccountActivity.class.getName(), account.getComponent().getClassName());
        BrickAccountActivity accountScreen = Robolectric.buildActivity(BrickAccountActivity.class, account).setup().get();
        TextView available = accountScreen.findViewById(R.id.availableTv);
        // The balance is filled in asynchronously, so the test waits for any text before
        // comparing.
        TestSession.waitFor(() -> available.getText().length() > 0);
        assertEquals("12.5", available.getText().toString());
        TextView refresh = accountScreen.findViewById(R.id.refreshTv);
        assertEquals("刷新", refresh.getText().toString());
        // Checks that the refresh label is visible and laid out, not merely present.
        assertTrue(refresh.isShown() && refresh.getHeight() > 0);

        EndpointManager.getInstance().invoke("open_crystal_exchange", host);
        assertEquals(CrystalExchangeActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
