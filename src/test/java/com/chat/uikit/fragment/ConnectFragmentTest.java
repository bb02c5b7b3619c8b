/*
 * Tests the ConnectFragment ecosystem tab. open signs in a new user per test and has the server
 * turn on both the tab and the user's zhiwang_pro_on. It sets a CRYSTAL balance and three modules,
 * stores a local user whose setting is a fresh UserInfoSetting, records the user's own opt-in
 * choice, then attaches the fragment and checks that the content starts hidden. The tests cover
 * four things: the tab shows the balance; each hotspot starts WKWebViewActivity with module
 * extras; the dream factory hotspot first asks for real-name verification and opens once a record
 * is approved; and the tab stays hidden without the user's own opt-in.
 */
package com.chat.uikit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chat.base.TestSession;
import com.chat.base.act.WKWebViewActivity;
import com.chat.base.config.WKConfig;
import com.chat.base.config.ZhiwangPreference;
import com.chat.base.entity.UserInfoEntity;
import com.chat.base.entity.UserInfoSetting;
import com.chat.uikit.R;
import com.chat.uikit.databinding.ActRealNameVerificationLayoutBinding;
import com.chat.uikit.user.security.RealNameVerificationActivity;
import com.chat.uikit.user.security.RealNameVerificationActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class ConnectFragmentTest {
    /** The stand-in lives for the whole run, so each test signs in a user of its own. */
    private static int users;
    private ApiStandIn api;
    private FragmentActivity host;

    @After
    public void tearDown() {
        api.setZhiwang(0, new JSONArray());
    }

    /**
     * The server turns the tab and the user's zhiwang setting on; the stored user starts with the
     * setting off, so the tab shows only once onResume has read the setting and the app config.
     */
    private View open(boolean optedIn) {
        // Gives uids conn1, conn2 and so on, in the order the tests run.
        String uid = "conn" + (++users);
        api = TestSession.signIn(uid, "Cal");
        api.setSetting(uid, "zhiwang_pro_on", 1);
        api.setDreamBalance(uid, "CRYSTAL", "12.50");
        JSONArray modules = new JSONArray();
        modules.add(module("dream_factory", "梦工厂", "https://127.0.0.1:8091/dream.html", 10));
        // The star URL is padded with spaces; the test expects the launched intent to carry it
        // trimmed.
        modules.add(module("star_chain", "星链", " https://127.0.0.1:8091/star.html ", 20));
        modules.add(module("live", "直播", "https://127.0.0.1:8091/live.html", 50));
        api.setZhiwang(1, modules);
        UserInfoEntity user = WKConfig.getInstance().getUserInfo();
        user.setting = new UserInfoSetting();
        WKConfig.getInstance().saveUserInfo(user);
        // This is the per-user manual choice that decides, in the last test, whether the tab may
        // show at all.
        ZhiwangPreference.recordManualChoice(uid, optedIn);

        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ConnectFragment()).commitNow();
        View content = host.findViewById(R.id.ecosystemContent);
        // Right after commitNow the setting and config have not been read yet, so the content is
        // still GONE.
        assertEquals(View.GONE, content.getVisibility());
        return content;
    }

    private static JSONObject module(String key, String name, String url, int sort) {
        JSONObject module = new JSONObject();
        module.put("key", key);
        module.put("name", name);
        module.put("url", url);
        module.put("enabled", 1);
        module.put("sort", sort);
        return module;
    }

    private static void waitFor(BooleanSupplier condition) {
        TestSession.waitFor(() -> {
            // Each poll first moves the main looper's clock ahead 16 ms and runs whatever became
            // due, so delayed posts in the fragment get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return condition.getAsBoolean();
        });
    }

    private Intent tap(int hotspot) {
        host.findViewById(hotspot).performClick();
        // getNextStartedActivity returns null when a tap started nothing, which the zhixuan check
        // relies on.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void theTabShowsTheBalanceAndItsModulesOpenTheWebContainer() {
        View content = open(true);
        waitFor(() -> content.getVisibility() == View.VISIBLE);
        TextView crystal = host.findViewById(R.id.crystalBalanceValue);
        waitFor(() -> "12.50".contentEquals(crystal.getText()));

        Intent star = tap(R.id.hotspotStar);
        assertEquals(WKWebViewActivity.class.getName(), star.getComponent().getClassName());
        // The launched URL is the configured one without its surrounding spaces.
        assertEquals("https://127.0.0.1:8091/star.html", star.getStringExtra("url"));
        assertTrue(star.getBooleanExtra("simple_navigation", false));
        assertEquals("星链", star.getStringExtra("module_name"));
        // The default of true makes a missing dream_factory_entry extra fail this check; star must
        // carry false.
        assertFalse(star.getBooleanExtra("dream_factory_entry", true));
        assertNull(star.getStringExtra("live_entry_token"));
        // Only the live hotspot adds a live_entry_token; star has none.
        assertNotNull(tap(R.id.hotspotLive).getStringExtra("live_entry_token"));

        // Drama is not among the configured modules: its unopened page opens instead.
        Intent drama = tap(R.id.hotspotDrama);
        // With no drama module configured, the drama hotspot still launches, in the unopened state
        // with no url but with its own entry token.
        assertEquals("unopened", drama.getStringExtra("initial_business_state"));
        assertNull(drama.getStringExtra("url"));
        assertNotNull(drama.getStringExtra("short_drama_entry_token"));
        // The zhixuan hotspot starts no activity.
        assertNull(tap(R.id.hotspotZhixuan));
    }

    @Test
    public void theDreamFactoryAsksAnUnverifiedAccountToVerifyItsRealNameFirst() {
        View content = open(true);
        waitFor(() -> content.getVisibility() == View.VISIBLE);
        host.findViewById(R.id.hotspotDream).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The tap only shows a dialog; nothing has been started before the positive button is
        // pressed.
        assertNull(shadowOf(host).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-slot array lets the polling lambda hand the started intent back to the test.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals(RealNameVerificationActivity.class.getName(), started[0].getComponent().getClassName());
    }

    @Test
    public void anApprovedRecordShowsMaskedAndTheDreamFactoryThenOpens() {
        View content = open(true);
        waitFor(() -> content.getVisibility() == View.VISIBLE);
        // Submits the verification form, and the account API approves the record. Reopening the
        // screen then shows the approved status with the form hidden and a masked name.
        RealNameVerificationActivityTest.submit(RealNameVerificationActivityTest.open());
        api.account().reviewRealName(WKConfig.getInstance().getUid(), true, null);
        ActRealNameVerificationLayoutBinding screen = RealNameVerificationActivityTest.open();
        assertEquals("已认证", screen.statusTv.getText().toString());
        assertEquals(View.GONE, screen.formLayout.getVisibility());
        assertTrue(screen.identityTv.getText().toString().contains("王**"));

        // A single priority node with no backups, given with its probe URL. The finally block
        // resets the nodes to an empty object for later tests.
        api.setDreamH5Nodes(JSONObject.parseObject("{entryMode:'priority',primaryNodeId:1,backupNodeIds:[],"
                + "nodes:[{id:1,url:'https://127.0.0.1:8091',probeUrl:'https://127.0.0.1:8091/node-probe.json'}]}"));
        try {
            host.findViewById(R.id.hotspotDream).performClick();
            Intent[] started = new Intent[1];
            waitFor(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
            assertEquals(WKWebViewActivity.class.getName(), started[0].getComponent().getClassName());
            // Now the hotspot opens the web container directly, with dream_factory_entry set; the
            // default of false makes a missing extra fail.
            assertTrue(started[0].getBooleanExtra("dream_factory_entry", false));
        } finally {
            api.setDreamH5Nodes(new JSONObject());
        }
    }

    @Test
    public void withoutTheUsersOwnOptInTheTabStaysHidden() {
        View content = open(false);
        // Waits until both server switches are stored locally, so a GONE tab comes from the user's
        // opt-out and not from data still loading.
        waitFor(() -> WKConfig.getInstance().getAppConfig().zhiwang_tab_on == 1
                && WKConfig.getInstance().getUserInfo().setting.zhiwang_pro_on == 1);
        assertEquals(View.GONE, content.getVisibility());
    }
}
