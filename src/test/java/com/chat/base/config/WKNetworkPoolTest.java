package com.chat.base.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.chat.base.TestSession;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.net.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Request;
import okhttp3.Response;
import standin.api.ApiStandIn;

/**
 * The route pool under the base's client: the seed nodes (setting chat.net.seeds) are
 * http://localhost:18472, where nothing listens, and http://localhost:18470, an API stand-in (its https
 * origin, 127.0.0.1, stays apart from the pool).
 */
@RunWith(RobolectricTestRunner.class)
public class WKNetworkPoolTest {

    /**
     * Every request goes through the base's shared client, so the pool's routing and the
     * signed-out gate both apply; the path is appended to /v1/.
     */
    private static Response get(String path) throws IOException {
        // The seeds' host over https is a host the pool manages.
        return OkHttpUtils.getInstance().getOkHttpClient()
                .newCall(new Request.Builder().url("https://localhost/v1/" + path).build()).execute();
    }

    @Test
    public void afterASignOutOnlyPreloginPathsAreRoutedToTheLiveNode() throws IOException {
        // Port 18470 is the second seed. 18472 stays unbound, so probing it fails with a
        // connection error, which the log assertion below checks for.
        ApiStandIn node = ApiStandIn.start(18470);
        try {
            // The clock restarts with each test; this one runs past the probe log window and the cooldowns
            // that earlier tests left.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
            TestSession.signIn("u50", "Ivy");
            // Forcing a logout with the current token leaves the client signed out while the pool
            // keeps its state.
            EndpointManager.getInstance().invoke("wk_force_logout", WKConfig.getInstance().getToken());
            // A path that needs a session must fail with an IOException before any node is used.
            try (Response ignored = get("user/my/setting")) {
                fail("routed while signed out");
            } catch (IOException expected) {
                assertEquals("请求已取消", expected.getMessage());
            }

            // appconfig is a prelogin path, so it is still routed while signed out and reaches the
            // live node.
            try (Response config = get("common/appconfig")) {
                assertEquals(200, config.code());
            }
            assertEquals("http://localhost:18470", WKNetworkPool.get().current().origin);
            assertTrue(ShadowLog.getLogsForTag("WKNetworkProbe").stream()
                    .anyMatch(log -> log.msg.equals("API DOMAIN ConnectException")));
            // A directory the node serves replaces the seed. A forced probe with every known node
            // excluded (a retry) finds none and fetches the directory itself, after any background
            // refresh still under way: a refresh asked for meanwhile would be folded into that one.
            node.network().setDirectory("{\"schema_version\":1,\"version\":7,\"ttl_seconds\":600,"
                    + "\"cooldown_seconds\":300,\"probe_timeout_ms\":3000,\"selection_timeout_ms\":8000,\"max_switches\":2,"
                    + "\"api_nodes\":[{\"id\":\"api-main\",\"url\":\"https://api.standin.invalid\",\"enabled\":true,\"priority\":0}],"
                    + "\"im_nodes\":[{\"id\":\"im-main\",\"host\":\"im.standin.invalid\",\"port\":5100,\"enabled\":true,\"priority\":0}]}");
            // These are the keys of every node the pool knows now. Excluding all of them leaves
            // select() nothing to pick, so it must fetch the directory.
            Set<String> known = new HashSet<>();
            for (NetworkDirectory.Node seed : WKNetworkPool.get().directory().api) known.add(seed.key());
            try {
                WKNetworkPool.get().select(true, known);
                fail("selected an excluded node");
            } catch (IOException expected) {
                // Selection failed, but the fetch happened: version 7 from the node's directory is
                // now the pool's directory.
                assertEquals(7, WKNetworkPool.get().directory().version);
            }
        } finally {
            // Stopped in finally so the port is free for later tests even when an assertion fails.
            node.stop();
        }
    }
}
