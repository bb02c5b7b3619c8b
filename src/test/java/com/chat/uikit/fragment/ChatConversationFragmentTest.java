/*
 * Checks the live highlights row in ChatConversationFragment. The app config carries a live
 * module, and there are two live rooms: one created with a stream key and one with a null key,
 * scheduled an hour ahead. The row shows one cell per room in that order, and tapping the first
 * opens WKWebViewActivity at that room's page. tearDown sets the zhiwang config back to off with
 * no modules, so later tests do not see the module.
 */
package com.chat.uikit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chat.base.TestSession;
import com.chat.base.act.WKWebViewActivity;
import com.chat.base.common.WKCommonModel;
import com.chat.base.config.WKConfig;
import com.chat.uikit.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class ChatConversationFragmentTest {
    private ApiStandIn api;

    @After
    public void tearDown() {
        api.setZhiwang(0, new JSONArray());
    }

    @Test
    public void theLiveRowListsTheLiveModulesRoomsAndATapOpensTheRoomPage() {
        api = TestSession.signIn("cr1", "Ann");
        String onAir = api.live().addRoom("Evening show", "Bob", "s-1");
        String later = api.live().addRoom("Morning talk", "Cid", null);
        // 3,600,000 ms is one hour, so the second room is scheduled to start an hour from now.
        api.live().schedule(later, "Morning talk", System.currentTimeMillis() + 3_600_000);
        JSONObject live = new JSONObject();
        live.put("key", "live");
        live.put("name", "直播");
        // The module URL sits under the ApiStandIn's TLS origin, the same origin the room link
        // must use.
        live.put("url", api.tlsOrigin() + "/live/");
        live.put("enabled", 1);
        live.put("sort", 50);
        JSONArray modules = new JSONArray();
        modules.add(live);
        api.setZhiwang(1, modules);
        boolean[] loaded = {false};
        WKCommonModel.getInstance().getAppConfig((code, msg, config) -> loaded[0] = true);
        // Waits until the config fetch has returned and WKConfig holds the modules, so the
        // fragment is created with them in place.
        TestSession.waitFor(() -> loaded[0] && WKConfig.getInstance().getAppConfig().zhiwang_modules != null);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ChatConversationFragment()).commitNow();
        LinearLayout row = host.findViewById(R.id.liveHighlightsRow);
        // The row fills asynchronously, one child per room.
        TestSession.waitFor(() -> row.getChildCount() == 2);
        assertEquals(View.VISIBLE, host.findViewById(R.id.liveHighlightsScroll).getVisibility());
        assertEquals("Evening show", ((TextView) row.getChildAt(0).findViewById(R.id.liveHighlightTitle)).getText().toString());
        assertEquals("Morning talk", ((TextView) row.getChildAt(1).findViewById(R.id.liveHighlightTitle)).getText().toString());

        row.getChildAt(0).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The room page URL is the TLS origin, then /rooms/, then the id returned by addRoom.
        assertEquals(api.tlsOrigin() + "/rooms/" + onAir, intent.getStringExtra("url"));
        WKWebViewActivity room = Robolectric.buildActivity(WKWebViewActivity.class, intent).setup().get();
        // Building the web activity from that intent must leave it open instead of finishing at
        // once.
        assertFalse(room.isFinishing());
    }
}
