package com.chat.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class HonorPushTest {

    /** GGApplication (agreed earlier) starts the registration; a sign-in on an Honor phone registers its token. */
    @Test
    public void aSignedInHonorPhoneHandsItsTokenToTheServerAndASignOutTakesItBack() {
        ShadowBuild.setManufacturer("HONOR");
        WKSharedPreferencesUtil.getInstance().putBoolean("show_agreement_dialog_v2_20260906", false);
        RuntimeEnvironment.getApplication().onCreate();
        ApiStandIn api = TestSession.signIn("u40", "Eve");
        assertEquals("YOUR_HONOR_APP_ID", PushKeys.honorAppID);
        assertNull(api.push().deviceOf("u40"));

        HonorPushClient.getInstance().setPushToken("honor-token-1");
        TestSession.waitFor(() -> api.push().deviceOf("u40") != null);
        JSONObject device = api.push().deviceOf("u40");
        assertEquals("honor-token-1", device.getString("device_token"));
        assertEquals("app-honor", device.getString("device_type"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), device.getString("bundle_id"));

        // The push service tells of a new token.
        HonorPushClient.getInstance().setPushToken("honor-token-2");
        Robolectric.buildService(HonorMessageService.class).create().get().onNewToken("honor-token-2");
        TestSession.waitFor(() -> "honor-token-2".equals(api.push().deviceOf("u40").getString("device_token")));

        EndpointManager.getInstance().invoke("wk_force_logout", WKConfig.getInstance().getToken());
        TestSession.waitFor(() -> api.push().deviceOf("u40") == null);
    }
}
