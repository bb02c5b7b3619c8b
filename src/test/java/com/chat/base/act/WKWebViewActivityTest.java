/*
 * Exercises WKWebViewActivity under Robolectric, with user w1 signed in against the test API
 * server before each test. No real page runs, so the tests play the WebView's part by hand. open()
 * and openShortDrama() fire the shadow WebViewClient's page callbacks, while call() and
 * dispatchFromPage inject bridge calls as a page would and capture the handler's answer. The tests
 * cover URL admission, the title bar menu, the auth, channel, conversation and quit bridges,
 * diagnostics delivery, the short drama player bridges and the dream page's manifest nodes. Static
 * state such as EndpointManager methods and CustomerDiagnostics fields outlives each test, so a
 * test that depends on it sets it up itself.
 */
package com.chat.base.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.chat.base.R;
import com.chat.base.TestSession;
import com.chat.base.config.WKApiConfig;
import com.chat.base.config.WKConfig;
import com.chat.base.customer.CustomerDiagnostics;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.ChatViewMenu;
import com.chat.base.endpoint.entity.ChooseChatMenu;
import com.chat.base.net.OkHttpUtils;
import com.chat.base.player.ShortDramaEntryGate;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelType;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.msgmodel.WKTextContent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class WKWebViewActivityTest {
    /**
     * This HTTPS address on the test server's host is opened by most tests, which expect it to
     * load in the container rather than go to a browser.
     */
    private static final String PAGE = "https://127.0.0.1:8091/page.html";
    private ApiStandIn api;

    @Before
    public void setUp() {
        // Each test starts from a fresh sign-in, which re-initialises the base modules and clears
        // the saved user before saving w1.
        api = TestSession.signIn("w1", "Web");
    }

    /** Opens the container as its callers do and lets the page finish loading, as the WebView would report it. */
    private static WKWebViewActivity open(Intent intent) {
        // setup() runs create, start and resume, so by the time it returns the activity has
        // already asked the WebView to load its URL.
        WKWebViewActivity activity = Robolectric.buildActivity(WKWebViewActivity.class, intent).setup().get();
        BridgeWebView web = activity.findViewById(R.id.webView);
        // The shadow WebView loads nothing itself. The URL it was asked for is read back and
        // passed to the client's start and finish callbacks, so code waiting for page completion
        // runs.
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        return activity;
    }

    private static Intent page(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), WKWebViewActivity.class).putExtra("url", url);
    }

    private static String call(WKWebViewActivity activity, String handler, String data) {
        // The answer is read right after dispatch, so this helper sees only answers given
        // synchronously. Handlers that answer later leave it null, which is why the auth and ad
        // tests keep their own reference and wait.
        AtomicReference<String> answer = new AtomicReference<>();
        ((BridgeWebView) activity.findViewById(R.id.webView)).dispatchFromPage(handler, data, answer::set);
        return answer.get();
    }

    @Test
    public void aTrustedPageLoadsWithItsTitleAndAnUntrustedOneGoesToTheBrowser() {
        WKWebViewActivity activity = open(page(PAGE));
        BridgeWebView web = activity.findViewById(R.id.webView);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // The chrome client's title callback is expected to fill the centre title view.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Hello page");
        assertEquals("Hello page", ((TextView) activity.findViewById(R.id.titleCenterTv)).getText().toString());

        List<Uri> picked = new ArrayList<>();
        // A file chooser request starts an activity for result. Returning RESULT_OK with one data
        // Uri must reach the page's callback as a one-element list.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> picked.addAll(Arrays.asList(uris)), null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/a.txt")));
        assertEquals(Collections.singletonList(Uri.parse("content://files/a.txt")), picked);

        // A URL on another host is not loaded: the container finishes during setup and hands the
        // URL to an ACTION_VIEW intent.
        WKWebViewActivity outside = Robolectric.buildActivity(WKWebViewActivity.class, page("https://elsewhere.invalid/x")).setup().get();
        assertTrue(outside.isFinishing());
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.invalid/x", browser.getDataString());
    }

    @Test
    public void theReportPageUnderWebBaseUrlLoadsOverHttpsAndAnHttpPageIsRefused() throws Exception {
        // The loaded URL gains uid and token query parameters for the signed-in w1, in that order,
        // on top of the web base URL that TestSession points at the server's pages.
        Intent report = page(WKApiConfig.baseWebUrl + "report.html")
                .putExtra("channelType", WKChannelType.PERSONAL).putExtra("channelID", "u7");
        WKWebViewActivity activity = open(report);
        String loaded = shadowOf((BridgeWebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(loaded.startsWith(api.webUrl() + "report.html?uid=w1&token="));
        assertFalse(activity.isFinishing());
        // The loaded URL is fetched through the app's own OkHttp client, and the server must
        // answer it over HTTPS with the report page.
        try (okhttp3.Response page = OkHttpUtils.getInstance().getOkHttpClient()
                .newCall(new okhttp3.Request.Builder().url(loaded).build()).execute()) {
            assertEquals(200, page.code());
            assertTrue(page.body().string().contains("<title>report.html</title>"));
        }

        // Replacing the /v1/ part of the API base URL gives the same page path on the API address.
        // The container must refuse it with the web_link_blocked toast and, unlike an outside
        // host, start no browser.
        WKWebViewActivity http = Robolectric.buildActivity(WKWebViewActivity.class,
                page(api.baseUrl().replace("/v1/", "/web/report.html"))).setup().get();
        assertTrue(http.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.web_link_blocked), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theMenuCopiesTheAddressAndForwardsItToTheChosenChats() {
        WKWebViewActivity activity = open(page(PAGE));
        WKChannel chosen = new WKChannel("friend1", WKChannelType.PERSONAL);
        // The choose-chat endpoint is replaced, so when the menu asks for chats it gets friend1 at
        // once and no picker is shown.
        EndpointManager.getInstance().setMethod("chat_show_choose_chat", menu -> {
            ((ChooseChatMenu) menu).mChatChooseContacts.iChatChoose.onResult(Collections.singletonList(chosen));
            return null;
        });
        activity.findViewById(R.id.titleRightIv).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Menu items are chosen by position: 0 copies the address, 3 opens it in a browser, 1
        // forwards it and 2 loads it again. Reordering the menu changes what these indexes hit.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(3));
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(PAGE, browser.getDataString());

        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
        // The forwarded message is found through friend1's personal conversation, whose
        // lastClientMsgNO identifies it; its text content must be the page address.
        String last = WKIM.getInstance().getConversationManager().getWithChannelType(WKChannelType.PERSONAL).stream()
                .filter(c -> "friend1".equals(c.channelID)).findFirst().get().lastClientMsgNO;
        WKMsg sent = WKIM.getInstance().getMsgManager().getWithClientMsgNO(last);
        assertEquals(PAGE, ((WKTextContent) sent.baseContentMsgModel).content);

        BridgeWebView web = activity.findViewById(R.id.webView);
        // Loading about:blank first shows that item 2 reloads the container's own address, not
        // whatever the WebView shows now.
        web.loadUrl("about:blank");
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(2));
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theAuthBridgeAnswersTheCodeTheServerIssuedForTheApp() throws Exception {
        // app9 is registered on the server so the server can issue an auth code for it to w1.
        api.addApp("app9", "Notes", "");
        WKWebViewActivity activity = open(page(PAGE));
        AtomicReference<String> answer = new AtomicReference<>();
        ((BridgeWebView) activity.findViewById(R.id.webView))
                .dispatchFromPage("auth", new JSONObject().put("app_id", "app9").toString(), answer::set);
        // The auth bridge asks for confirmation in a dialog that appears after a server round
        // trip, so the dialog is awaited before sureBtn is clicked.
        TestSession.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn).performClick();
        BridgeWebView web = activity.findViewById(R.id.webView);
        // After confirming, the container evaluates JavaScript containing b.init. Its callback is
        // completed here with null before the bridge answer is read.
        TestSession.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("b.init"));
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(null);

        JSONObject reply = new JSONObject(answer.get());
        // The answer carries the server's code for app9 and w1 under both authcode and code.
        assertEquals(api.authCodeOf("app9", "w1"), reply.getString("authcode"));
        assertEquals(reply.getString("authcode"), reply.getString("code"));
    }

    @Test
    public void theBridgesAnswerTheChannelOpenConversationsAndQuit() throws Exception {
        // channelType is a byte extra, and getChannel echoes it back as the number 2 next to
        // channelID g1.
        Intent intent = page(PAGE).putExtra("channelID", "g1").putExtra("channelType", (byte) 2);
        WKWebViewActivity activity = open(intent);
        JSONObject channel = new JSONObject(call(activity, "getChannel", "{}"));
        assertEquals("g1", channel.getString("channelID"));
        assertEquals(2, channel.getInt("channelType"));

        List<ChatViewMenu> opened = new ArrayList<>();
        // The conversation endpoint is replaced to record the ChatViewMenu it receives.
        // showConversation must open u5 and then finish the container.
        EndpointManager.getInstance().setMethod("chat_show_chat_view", menu -> opened.add((ChatViewMenu) menu));
        call(activity, "showConversation", new JSONObject().put("channel_id", "u5").put("channel_type", 1).toString());
        assertEquals("u5", opened.get(0).channelID);
        assertTrue(activity.isFinishing());

        // openApp with a URL on another host answers success false. A fresh container is used
        // because the previous one is already finishing.
        assertEquals("{\"success\":false}", call(open(page(PAGE)), "openApp",
                new JSONObject().put("url", "https://elsewhere.invalid/app").put("packageName", "x.y").toString()));

        WKWebViewActivity second = open(page(PAGE));
        assertFalse(second.isFinishing());
        // quit finishes the container, which was checked as still open just before.
        call(second, "quit", "{}");
        assertTrue(second.isFinishing());
    }

    @Test
    public void thePageEventsAreQueuedAndDeliveredToTheServer() throws Exception {
        // Robolectric gives each test a new looper and files folder but keeps static fields, so the
        // queue of an earlier test, and its flush that the old looper dropped, are forgotten here.
        for (String field : new String[]{"queue", "delivery", "flushScheduled"}) {
            // Field.set unwraps Boolean.FALSE, so flushScheduled is reset whether it is boolean or
            // Boolean, while queue and delivery are cleared to null.
            Field f = CustomerDiagnostics.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, field.equals("flushScheduled") ? Boolean.FALSE : null);
        }
        open(page(PAGE));
        long end = System.currentTimeMillis() + 10_000;
        // Each pass advances the main looper's clock by two seconds, so delayed posts such as a
        // scheduled flush run. The sleep lets delivery reach the server on another thread, and the
        // loop gives up after ten seconds of real time.
        while (api.diagnostics().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(20);
        }
        // Opening a page must have queued an event whose JSON mentions web_entry.
        assertTrue(api.diagnostics().stream().anyMatch(event -> event.toJSONString().contains("web_entry")));
    }

    @Test
    public void aShortDramaPageGetsThePlayerBehindItsLicenceItsOrientationAndImmersionAndNoAd() throws Exception {
        String url = "https://dj.theater.example/play";
        // Simple navigation plus a fresh entry token from ShortDramaEntryGate.issue open the page
        // as a short drama one.
        Intent intent = page(url).putExtra(WKWebViewActivity.EXTRA_SIMPLE_NAVIGATION, true)
                .putExtra(WKWebViewActivity.EXTRA_SHORT_DRAMA_ENTRY_TOKEN, ShortDramaEntryGate.issue());
        WKWebViewActivity activity = Robolectric.buildActivity(WKWebViewActivity.class, intent).setup().get();
        BridgeWebView web = activity.findViewById(R.id.webView);
        // The session reset document finishes and reports ready; then the page itself loads.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://dj.theater.example/");
        // The reset document's script callback returns the JSON string "ready", and only then does
        // the container load the real play URL.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"ready\"");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // The page has loaded: the state panel and its texts are hidden, the host bar's close stays.
        assertFalse(activity.findViewById(R.id.businessStateTitle).isShown());
        assertFalse(activity.findViewById(R.id.businessStateMessage).isShown());
        assertTrue(activity.findViewById(R.id.businessHostClose).isShown());

        // The player bridge needs a getCapabilities handshake first, so a prepare sent before it
        // is answered HANDSHAKE_REQUIRED.
        JSONObject prepare = new JSONObject().put("protocolVersion", 1).put("requestId", "r0").put("command", "prepare");
        assertEquals("HANDSHAKE_REQUIRED",
                new JSONObject(call(activity, "shortDramaPlayer", prepare.toString())).getString("errorCode"));
        JSONObject capabilities = new JSONObject(call(activity, "shortDramaPlayer", new JSONObject()
                .put("protocolVersion", 1).put("requestId", "r1").put("command", "getCapabilities")
                .put("payload", new JSONObject().put("h5Version", "1.0")).toString()));
        // The handshake is accepted, but the player is not ready because no licence is configured.
        // A later prepare is then refused with LICENSE_NOT_CONFIGURED instead of
        // HANDSHAKE_REQUIRED.
        assertTrue(capabilities.getBoolean("accepted"));
        assertFalse(capabilities.getBoolean("ready"));
        assertEquals("LICENSE_NOT_CONFIGURED", capabilities.getString("unavailableReason"));
        // put changes prepare in place, so the retry differs only in requestId r2.
        JSONObject refused = new JSONObject(call(activity, "shortDramaPlayer", prepare.put("requestId", "r2").toString()));
        assertFalse(refused.getBoolean("accepted"));
        assertEquals("LICENSE_NOT_CONFIGURED", refused.getString("errorCode"));

        // requestId is numeric here. Sending the same request twice gives applied and then
        // stale_request, so each orientation change needs a new id.
        JSONObject landscape = new JSONObject().put("mode", "landscape").put("requestId", 1)
                .put("dramaId", "d1").put("episodeId", "e1");
        assertEquals("applied", new JSONObject(call(activity, "setShortDramaOrientation", landscape.toString())).getString("reason"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("stale_request", new JSONObject(call(activity, "setShortDramaOrientation", landscape.toString())).getString("reason"));
        // The immersive bridge takes the text true or false and toggles SYSTEM_UI_FLAG_FULLSCREEN
        // on the decor view. Other text such as yes gets no synchronous answer, so call() returns
        // null.
        assertEquals("true", call(activity, "setShortDramaImmersive", "true"));
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertNull(call(activity, "setShortDramaImmersive", "yes"));
        assertEquals("false", call(activity, "setShortDramaImmersive", "false"));
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        ((ShadowViewRootImpl) Shadow.extract(web.getViewRootImpl())).callWindowFocusChanged(true);
        // Window focus is given through the view root, and the looper is drained so the activity
        // handles the focus change before the ad request.
        shadowOf(Looper.getMainLooper()).idle();
        AtomicReference<String> ad = new AtomicReference<>();
        // The ad answer arrives asynchronously, so it gets its own reference. The share call is
        // made while the ad request is still outstanding.
        web.dispatchFromPage("shortDramaInterstitial",
                new JSONObject().put("action", "show").put("requestId", "lianjie-1").toString(), ad::set);
        TestSession.waitFor(() -> ad.get() != null);
        // Share answers at once with ok and PRESENTED and starts a chooser. The chooser's wrapped
        // intent carries the title, a newline and the URL as EXTRA_TEXT.
        assertEquals("{\"ok\":true,\"state\":\"PRESENTED\"}", call(activity, "shortDramaShare",
                new JSONObject().put("url", "https://dj.theater.example/ep/1").put("title", "Ep 1").toString()));
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Ep 1\nhttps://dj.theater.example/ep/1",
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        JSONObject answer = new JSONObject(ad.get());
        assertEquals("lianjie-1", answer.getString("requestId"));
        // No ad is available under test, so the answer echoes the requestId with shown false and
        // the NO_AD code.
        assertFalse(answer.getBoolean("shown"));
        assertEquals(UnifiedInterstitialAD.NO_AD, answer.getInt("code"));
    }

    /** Opens a short drama page as its entry does; the session reset document reports ready, then the page loads. */
    private static WKWebViewActivity openShortDrama() {
        String url = "https://dj.theater.example/play";
        Intent intent = page(url).putExtra(WKWebViewActivity.EXTRA_SIMPLE_NAVIGATION, true)
                .putExtra(WKWebViewActivity.EXTRA_SHORT_DRAMA_ENTRY_TOKEN, ShortDramaEntryGate.issue());
        WKWebViewActivity activity = Robolectric.buildActivity(WKWebViewActivity.class, intent).setup().get();
        BridgeWebView web = activity.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://dj.theater.example/");
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"ready\"");
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        return activity;
    }

    @Test
    public void aShortDramaPageWhoseRendererCrashesShowsThePageUnavailableStateAndKeepsTheAppAlive() {
        WKWebViewActivity activity = openShortDrama();
        BridgeWebView web = activity.findViewById(R.id.webView);
        // A detail that reports a crash. onRenderProcessGone must return true, which tells the
        // WebView the app handled the loss and keeps the process alive.
        RenderProcessGoneDetail crashed = new RenderProcessGoneDetail() {
            public boolean didCrash() { return true; }
            public int rendererPriorityAtExit() { return 0; }
        };
        assertTrue("renderer gone not handled", shadowOf(web).getWebViewClient().onRenderProcessGone(web, crashed));
        // After the loss, the state title shows the page-unavailable text.
        assertEquals(activity.getString(R.string.business_state_page_unavailable_title),
                ((TextView) activity.findViewById(R.id.businessStateTitle)).getText().toString());
    }

    @Test
    public void aMalformedAdRequestDuringAShownOneIsAnsweredInvalidAndTheShownOneGetsItsOwnAnswer() throws Exception {
        WKWebViewActivity activity = openShortDrama();
        BridgeWebView web = activity.findViewById(R.id.webView);
        ((ShadowViewRootImpl) Shadow.extract(web.getViewRootImpl())).callWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        AtomicReference<String> ad = new AtomicReference<>();
        AtomicReference<String> malformed = new AtomicReference<>();
        // A malformed request is sent while the first ad request is still pending. It must get its
        // own invalid answer without taking over the pending request's answer.
        web.dispatchFromPage("shortDramaInterstitial",
                new JSONObject().put("action", "show").put("requestId", "lianjie-1").toString(), ad::set);
        web.dispatchFromPage("shortDramaInterstitial", "{not json", malformed::set);
        TestSession.waitFor(() -> ad.get() != null);
        JSONObject answer = new JSONObject(ad.get());
        assertEquals("lianjie-1", answer.getString("requestId"));
        assertEquals(UnifiedInterstitialAD.NO_AD, answer.getInt("code"));
        // malformed may still be null, and mapping null through gives a plain assertion failure
        // instead of a NullPointerException.
        assertEquals("invalid", malformed.get() == null ? null : new JSONObject(malformed.get()).getString("state"));
    }

    @Test
    public void aDreamPageOpensOnlyForAnAllowedAccountAndABannedOneIsSignedOut() {
        String url = "https://127.0.0.1:8091/dream/";
        // A dream page goes through an account check on the server and is then loaded with
        // loadDataWithBaseURL, whose base URL is the node's origin.
        WKWebViewActivity allowed = Robolectric.buildActivity(WKWebViewActivity.class,
                page(url).putExtra(WKWebViewActivity.EXTRA_DREAM_FACTORY, true)).setup().get();
        BridgeWebView web = allowed.findViewById(R.id.webView);
        TestSession.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("https://127.0.0.1:8091/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertFalse(allowed.isFinishing());

        // After w1 is banned on the server, the next dream open signs the user out (the token is
        // emptied), finishes the container and loads nothing.
        api.setAccountStatus("w1", ApiStandIn.STATUS_BANNED);
        WKWebViewActivity banned = Robolectric.buildActivity(WKWebViewActivity.class,
                page(url).putExtra(WKWebViewActivity.EXTRA_DREAM_FACTORY, true)).setup().get();
        TestSession.waitFor(() -> WKConfig.getInstance().getToken().isEmpty());
        assertTrue(banned.isFinishing());
        assertNull(shadowOf((BridgeWebView) banned.findViewById(R.id.webView)).getLastLoadDataWithBaseURL());
    }

    @Test
    public void aFailingDreamNodeGivesWayToTheNextNodeOfTheManifest() {
        // With the priority manifest, primary node 1 and backup 2, the 502 on node 1's main frame
        // makes the container load node 2's origin.
        BridgeWebView web = failTheFirstDreamNode("{entryMode:'priority',primaryNodeId:1,backupNodeIds:[2],nodes:[");
        TestSession.waitFor(() -> "https://localhost:8092/".equals(shadowOf(web).getLastLoadDataWithBaseURL().baseUrl));
        assertFalse(((WKWebViewActivity) web.getContext()).isFinishing());
    }

    @Test
    public void aPriorityManifestWithATextIdIsRefusedAsAWhole() throws Exception {
        // The manifest is the same except that primaryNodeId is the text '1'. The whole manifest
        // is refused, so the base URL stays on node 1 and the unavailable title appears.
        BridgeWebView web = failTheFirstDreamNode("{entryMode:'priority',primaryNodeId:'1',backupNodeIds:[2],nodes:[");
        TextView title = ((WKWebViewActivity) web.getContext()).findViewById(R.id.businessStateTitle);
        // Nothing chosen from the manifest: the selector first waits (in real time) for the CF pool.
        long end = System.currentTimeMillis() + 30_000;
        // The poll runs in real time, up to 30 seconds, because the wait behind the title is not
        // driven by the looper clock.
        while (!"页面暂不可用".contentEquals(title.getText()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("页面暂不可用", title.getText().toString());
        assertEquals("https://127.0.0.1:8091/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
    }

    /** Opens a dream page on the manifest's first node (127.0.0.1:8091; 2 is localhost:8092) and fails its main frame. */
    private BridgeWebView failTheFirstDreamNode(String manifestStart) {
        // fastjson accepts the unquoted keys and single-quoted strings. manifestStart opens the
        // object and the nodes array, and this call adds both nodes and closes them.
        api.setDreamH5Nodes(com.alibaba.fastjson.JSONObject.parseObject(manifestStart
                + "{id:1,url:'https://127.0.0.1:8091',probeUrl:'https://127.0.0.1:8091/node-probe.json'},"
                + "{id:2,url:'https://localhost:8092',probeUrl:'https://localhost:8092/node-probe.json'}]}"));
        String url = "https://127.0.0.1:8091/dream/";
        // visible() also attaches and shows the activity's window, which setup() alone does not.
        WKWebViewActivity activity = Robolectric.buildActivity(WKWebViewActivity.class,
                page(url).putExtra(WKWebViewActivity.EXTRA_DREAM_FACTORY, true)).setup().visible().get();
        BridgeWebView web = activity.findViewById(R.id.webView);
        TestSession.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // Node 1's reset document reports ready, after which the container loads the real dream
        // URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://127.0.0.1:8091/");
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"ready\"");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        // A 502 marked as a main-frame request, not a subresource, is what fails the node here; it
        // is sent after onPageStarted for the same URL.
        shadowOf(web).getWebViewClient().onReceivedHttpError(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, new WebResourceResponse("text/html", "utf-8", 502, "Bad Gateway", null, null));
        return web;
    }
}
