/*
 * Exercises Honor push registration end to end against the push records kept by ApiStandIn. The
 * app's onCreate starts the client, a token set on HonorPushClient is posted for the signed-in
 * uid, onNewToken replaces it, and a forced logout removes it. The second test counts posts to
 * show that a 503 is retried after a delay while a 400 is dropped.
 */
package com.chat.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.TestSession;
import com.chat.base.config.WKConfig;
import com.chat.base.config.WKSharedPreferencesUtil;
import com.chat.base.endpoint.EndpointManager;
import com.chat.push.push.HonorMessageService;
import com.hihonor.push.sdk.HonorPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class HonorPushTest {

    /** GGApplication (agreed earlier) starts the registration; a sign-in on an Honor phone registers its token. */
    @Test
    public void aSignedInHonorPhoneHandsItsTokenToTheServerAndASignOutTakesItBack() {
        ShadowBuild.setManufacturer("HONOR");
        WKSharedPreferencesUtil.getInstance().putBoolean("show_agreement_dialog_v2_20260906", false);
        // Calling onCreate again reruns the app start-up with the manufacturer and the preference
        // set above.
        RuntimeEnvironment.getApplication().onCreate();
        ApiStandIn api = TestSession.signIn("u40", "Eve");
        assertEquals("YOUR_HONOR_APP_ID", PushKeys.honorAppID);
        // No token has been issued yet, so no device is registered for the user.
        assertNull(api.push().deviceOf("u40"));

        HonorPushClient.getInstance().setPushToken("honor-token-1");
        // Posting is asynchronous, so the test polls until the device record appears.
        TestSession.waitFor(() -> api.push().deviceOf("u40") != null);
        JSONObject device = api.push().deviceOf("u40");
        assertEquals("honor-token-1", device.getString("device_token"));
        assertEquals("app-honor", device.getString("device_type"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), device.getString("bundle_id"));

        // The push service tells of a new token.
        HonorPushClient.getInstance().setPushToken("honor-token-2");
        // The service is built directly and its onNewToken is called, as the push service would on
        // a token change. The client is given the same token first so both sources agree.
        Robolectric.buildService(HonorMessageService.class).create().get().onNewToken("honor-token-2");
        TestSession.waitFor(() -> "honor-token-2".equals(api.push().deviceOf("u40").getString("device_token")));

        // The forced logout receives the current token and must delete the device record on the
        // server.
        EndpointManager.getInstance().invoke("wk_force_logout", WKConfig.getInstance().getToken());
        TestSession.waitFor(() -> api.push().deviceOf("u40") == null);
    }

    /** A server error is retried 2 s later while the session lasts; a refused request is not. */
    @Test
    public void aFailedRegistrationIsRetriedOnlyAfterAServerError() throws InterruptedException {
        ShadowBuild.setManufacturer("HONOR");
        WKSharedPreferencesUtil.getInstance().putBoolean("show_agreement_dialog_v2_20260906", false);
        RuntimeEnvironment.getApplication().onCreate();
        ApiStandIn api = TestSession.api();
        HonorPushClient.getInstance().setPushToken("honor-token-3");
        // The next push post will be answered with 503. The post count is read afterwards, so
        // every count below is relative to it.
        api.push().failNext(503);
        int before = api.push().posts();
        TestSession.signIn("u41", "Fay");
        // The post made on sign-in is the one that fails, so no device exists yet.
        TestSession.waitFor(() -> api.push().posts() == before + 1);
        assertNull(api.push().deviceOf("u41"));
        // Each poll moves the main looper clock forward by 100 ms, so the 2 s retry delay passes
        // after about 20 polls without any real waiting.
        TestSession.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return api.push().deviceOf("u41") != null;
        });
        // Exactly one retry happened: two posts in all.
        assertEquals(before + 2, api.push().posts());

        // A 400 counts as a refusal, so it must not be retried.
        api.push().failNext(400);
        Robolectric.buildService(HonorMessageService.class).create().get().onNewToken("honor-token-3");
        TestSession.waitFor(() -> api.push().posts() == before + 3);
        // Forty simulated seconds, with short real sleeps so background work can run, leave ample
        // time for any retry; the count must still be three.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        assertEquals(before + 3, api.push().posts());
    }
}
