/*
 * Drives the live page's "zhongheLive" bridge inside WKWebViewActivity under Robolectric, as the
 * page itself would. Each test signs in as "l1", opens a page under the API server's TLS origin
 * with a live entry token, dispatches JSON requests and waits for the answers. The assertions then
 * read the AliRtcEngine, the started services and the server's publishing record. The order
 * matters: open must finish the reset document and report ready before any call. Each test that
 * starts capture ends with a stop and waits for IDLE, so the engine is released before the next
 * test starts.
 */
package com.chat.base.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.alivc.rtc.AliRtcEngine;
import com.chat.base.R;
import com.chat.base.TestSession;
import com.chat.base.act.WKWebViewActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.api.ApiStandIn;

/**
 * Runs under Robolectric, so the WebView, main looper and activity lifecycle are shadows the test
 * steps by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveBridgeTest {
    /**
     * The signed-in server: its TLS origin is the page origin and the apiOrigin that requests
     * send, and it holds the live sessions and their publishing state.
     */
    private ApiStandIn api;
    /**
     * The lobby page; a room page under /rooms/ is opened only by the immersive test.
     */
    private String page;

    @Before
    public void setUp() {
        // "l1" is also the host uid passed to addSession and the uid hashed into the music folder
        // name.
        api = TestSession.signIn("l1", "Host");
        page = api.tlsOrigin() + "/live/";
        // Both runtime permissions are held before any page opens, so the capture paths run with
        // microphone and camera granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    /** The live module's page opened as ConnectFragment's live entry opens it. */
    private WKWebViewActivity open(String url) {
        // The entry token is issued for this exact url, and module_name is kept as the live entry
        // sends it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WKWebViewActivity.class)
                .putExtra("url", url).putExtra("simple_navigation", true).putExtra("module_name", "直播")
                .putExtra("dream_factory_entry", false).putExtra("live_entry_token", LiveEntryGate.issue(url));
        // Takes the activity through create, start and resume before its WebView is looked up.
        WKWebViewActivity activity = Robolectric.buildActivity(WKWebViewActivity.class, intent).setup().resume().get();
        BridgeWebView web = activity.findViewById(R.id.webView);
        // The session reset document finishes and reports ready; then the page itself loads.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        // The reset document was loaded with loadDataWithBaseURL; its finish is reported first.
        // Its script callback is then answered with the JSON-encoded string, because
        // evaluateJavascript hands results back JSON-encoded.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"ready\"");
        // Only after the ready answer is the real url loaded, so this confirms the reset came
        // first.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Reports start and finish for the live url itself, as a WebView does once that load
        // completes.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        return activity;
    }

    /**
     * Sends one request and returns the parsed answer. It puts protocolVersion into the given
     * object, which changes it, so tests that reuse a request pass a copy made with new
     * JSONObject(x.toString()).
     */
    private static JSONObject call(WKWebViewActivity activity, JSONObject request) throws Exception {
        // The bridge callback may run on another thread, so the answer is handed over through an
        // atomic reference.
        AtomicReference<String> answer = new AtomicReference<>();
        ((BridgeWebView) activity.findViewById(R.id.webView)).dispatchFromPage("zhongheLive",
                request.put("protocolVersion", 1).toString(), answer::set);
        // Polls until the callback has delivered an answer string.
        TestSession.waitFor(() -> answer.get() != null);
        return new JSONObject(answer.get());
    }

    /** The engine is released on its worker; the next start waits for it, so does a test. */
    private static void awaitReleased(WKWebViewActivity activity) {
        // Polls the status action until its code reads IDLE, which shows the worker has finished
        // releasing the engine.
        TestSession.waitFor(() -> "IDLE".equals(status(activity).optString("code")));
    }

    /**
     * Wraps the checked exception in an AssertionError so the method can be used inside waitFor
     * lambdas.
     */
    private static JSONObject status(WKWebViewActivity activity) {
        try {
            return call(activity, new JSONObject().put("action", "status"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The capture policy object that preview, join and capturePolicy requests carry.
     */
    private static JSONObject policy(boolean mic, boolean camera) throws Exception {
        return new JSONObject().put("microphoneEnabled", mic).put("cameraEnabled", camera);
    }

    /** Joins the session as a co-host under the capture protocol, the microphone on. */
    private JSONObject joinAsCoHost(WKWebViewActivity activity, com.alibaba.fastjson.JSONObject live, boolean camera) throws Exception {
        // Uses the device ticket from addSession with revision 0 and controllerEpoch 0, at
        // operationGeneration 1. A later request must use a higher generation, such as the
        // mediaStateAck at 2, to count as newer.
        return call(activity, new JSONObject().put("action", "join").put("apiOrigin", api.tlsOrigin())
                .put("sessionId", live.getString("sessionId")).put("captureProtocolVersion", 1).put("operationGeneration", 1)
                .put("initialCapturePolicy", policy(true, camera))
                .put("ticket", new JSONObject().put("deviceId", live.getString("deviceId"))
                        .put("deviceToken", live.getString("deviceToken")).put("revision", 0).put("controllerEpoch", 0)));
    }

    @Test
    public void capabilitiesThenAPreviewWhoseCaptureThePageTurnsOnAndStops() throws Exception {
        WKWebViewActivity activity = open(page);
        // Without a player licence the viewer side reports LICENSE_NOT_CONFIGURED, while preparing
        // a preview is still offered.
        JSONObject capabilities = call(activity, new JSONObject().put("action", "capabilities"));
        assertEquals("READY", capabilities.getString("code"));
        assertTrue(capabilities.getJSONObject("capabilities").getBoolean("preparationPreview"));
        assertEquals("LICENSE_NOT_CONFIGURED", capabilities.getString("viewerUnavailableReason"));

        // A preview with the microphone on and the camera off.
        JSONObject preview = call(activity, new JSONObject().put("action", "preparePreview").put("preparationId", "p1")
                .put("captureProtocolVersion", 1).put("operationGeneration", 1).put("initialCapturePolicy", policy(true, false)));
        assertEquals("PREVIEW", preview.getString("phase"));
        assertEquals("PREVIEW", preview.getJSONObject("captureState").getString("microphone"));
        AliRtcEngine engine = AliRtcEngine.getInstance(activity.getApplicationContext());
        // During the preview the microphone captures but nothing is published.
        assertTrue(engine.isAudioCaptureStarted());
        assertFalse(engine.isLocalAudioStreamPublished());

        // Generation 2 is newer than the preview's 1, so the camera turns on and previews.
        JSONObject camera = call(activity, new JSONObject().put("action", "capturePolicy").put("captureProtocolVersion", 1)
                .put("operationGeneration", 2).put("capturePolicy", policy(true, true)));
        assertEquals("OK", camera.getString("code"));
        assertTrue(engine.isCameraOn() && engine.isPreviewing());
        // Generation 3 keeps the sequence increasing.
        JSONObject resume = call(activity, new JSONObject().put("action", "resumeCapture").put("captureProtocolVersion", 1)
                .put("operationGeneration", 3).put("capturePolicy", policy(true, true)));
        // Nothing was interrupted, so there is no recovery to resume.
        assertEquals("RECOVERY_EXPIRED", resume.getString("code"));
        JSONObject stopped = call(activity, new JSONObject().put("action", "stopPreview"));
        assertEquals("IDLE", stopped.getString("phase"));
        // stopPreview answers IDLE at once, but the release runs on the worker, so the test waits
        // before checking that capture stopped.
        awaitReleased(activity);
        assertFalse(engine.isAudioCaptureStarted());
    }

    @Test
    public void aStartRefusedDuringAPreviewLeavesThePreviewsCaptureUnderThePage() throws Exception {
        WKWebViewActivity activity = open(page);
        // The preview is running before the start is tried.
        assertEquals("PREVIEW", call(activity, new JSONObject().put("action", "preparePreview").put("preparationId", "p1")
                .put("captureProtocolVersion", 1).put("operationGeneration", 1).put("initialCapturePolicy", policy(true, false)))
                .getString("phase"));
        // A device ticket without initialCapturePolicy is refused.
        JSONObject start = new JSONObject().put("action", "start").put("apiOrigin", api.tlsOrigin())
                .put("sessionId", java.util.UUID.randomUUID().toString())
                .put("ticket", new JSONObject().put("deviceId", java.util.UUID.randomUUID().toString())
                        .put("deviceToken", "a234567890123456789012345678901234567890123"));
        // The start is refused for lacking a capture policy. The capturePolicy call at generation
        // 2 that follows still succeeds, so the refused start left the preview in the page's
        // control.
        assertEquals("INVALID_CAPTURE_POLICY", call(activity, start).getString("code"));
        assertEquals("OK", call(activity, new JSONObject().put("action", "capturePolicy").put("captureProtocolVersion", 1)
                .put("operationGeneration", 2).put("capturePolicy", policy(true, false))).getString("code"));
        // The preview is stopped and released so the engine is idle for the next test.
        call(activity, new JSONObject().put("action", "stopPreview"));
        awaitReleased(activity);
    }

    @Test
    public void aHostPublishesWithTheGrantAndStops() throws Exception {
        // A VIDEO session whose grant is a nativeToken, used by a host start.
        com.alibaba.fastjson.JSONObject live = api.live().addSession("l1", "Host", "VIDEO");
        WKWebViewActivity activity = open(page);
        BridgeWebView web = activity.findViewById(R.id.webView);
        JSONObject start = new JSONObject().put("action", "start").put("apiOrigin", api.tlsOrigin())
                .put("sessionId", live.getString("sessionId"))
                .put("ticket", new JSONObject().put("nativeToken", live.getString("nativeToken")));
        // While a call rings, a start is refused as AUDIO_IN_USE; the flag is cleared before the
        // retry.
        LiveCallRinging.setActive(true);
        // Passed as a copy because call adds protocolVersion to the object it gets, and start is
        // sent three times.
        assertEquals("AUDIO_IN_USE", call(activity, new JSONObject(start.toString())).getString("code"));
        LiveCallRinging.setActive(false);

        assertEquals("JOINED", call(activity, new JSONObject(start.toString())).getString("code"));
        AliRtcEngine engine = AliRtcEngine.getInstance(activity.getApplicationContext());
        assertTrue(engine.isInCall());
        // The channel id is "live_" followed by the first 8 characters of the session id.
        assertEquals(live.getString("sessionId").substring(0, 8), engine.getChannelId().substring("live_".length()));
        assertTrue(engine.isLocalAudioStreamPublished() && engine.isLocalVideoStreamPublished());
        // The JOINED state reaches the page through evaluated JavaScript carrying
        // zhongheLiveEvent.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("zhongheLiveEvent"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"state\":\"JOINED\""));
        // The server records the session as publishing once the host joins.
        assertTrue(api.live().publishing(live.getString("sessionId")));

        assertTrue(call(activity, new JSONObject().put("action", "mute").put("muted", true)).getBoolean("success"));
        assertTrue(engine.isLocalMicMuted());
        AliRtcEngine.AliRtcCameraDirection before = engine.getCurrentCameraDirection();
        assertEquals("OK", call(activity, new JSONObject().put("action", "switchCamera")).getString("code"));
        // switchCamera is checked only by the direction changing, whichever way it went.
        assertFalse(before == engine.getCurrentCameraDirection());
        assertEquals("OK", call(activity, new JSONObject().put("action", "layout")
                .put("frame", new JSONObject().put("x", 0).put("y", 0).put("width", 100).put("height", 160))).getString("code"));
        assertEquals("JOINED", call(activity, new JSONObject().put("action", "status")).getString("phase"));
        // A second start while joined is refused as LIVE_BUSY.
        assertEquals("LIVE_BUSY", call(activity, new JSONObject(start.toString())).getString("code"));

        // The stop answers STOPPED before the engine is released on its worker.
        assertEquals("STOPPED", call(activity, new JSONObject().put("action", "stop")).getString("code"));
        awaitReleased(activity);
        assertFalse(engine.isInCall());
        // The server's publishing record ends asynchronously, so the test polls for it.
        TestSession.waitFor(() -> !api.live().publishing(live.getString("sessionId")));
    }

    @Test
    public void aStartWithoutAGrantIsRefused() throws Exception {
        WKWebViewActivity activity = open(page);
        String session = java.util.UUID.randomUUID().toString();
        // A start with no ticket at all is INVALID_MEDIA_SESSION.
        assertEquals("INVALID_MEDIA_SESSION", call(activity, new JSONObject().put("action", "start")
                .put("apiOrigin", api.tlsOrigin()).put("sessionId", session)).getString("code"));
        // The server does not know this nativeToken.
        JSONObject unknown = new JSONObject().put("action", "start").put("apiOrigin", api.tlsOrigin()).put("sessionId", session)
                .put("ticket", new JSONObject().put("nativeToken", "a234567890123456789012345678901234567890123"));
        JSONObject refused = call(activity, unknown);
        // The server's refusal comes back as MEDIA_SESSION_REVOKED, and the page also gets a
        // STOPPED event.
        assertEquals("MEDIA_SESSION_REVOKED", refused.getString("code"));
        assertTrue(shadowOf((BridgeWebView) activity.findViewById(R.id.webView)).getLastEvaluatedJavascript()
                .contains("\"state\":\"STOPPED\""));
        awaitReleased(activity);
        // put changes the request, so the same ticket with an apiOrigin other than the page's TLS
        // origin is refused as ORIGIN_MISMATCH before any server check.
        assertEquals("ORIGIN_MISMATCH", call(activity, unknown.put("apiOrigin", api.baseUrl())).getString("code"));
    }

    @Test
    public void theImmersiveRoomOnlyOnARoomPageAndWatchingBehindThePlayerLicence() throws Exception {
        WKWebViewActivity lobby = open(page);
        JSONObject immersive = new JSONObject().put("action", "presentation").put("immersive", true);
        // On the lobby page the immersive presentation is refused.
        JSONObject refused = call(lobby, new JSONObject(immersive.toString()));
        assertFalse(refused.getBoolean("success"));
        JSONObject watch = call(lobby, new JSONObject().put("action", "watchStart").put("viewerId", java.util.UUID.randomUUID().toString())
                .put("apiOrigin", api.tlsOrigin()).put("sessionId", java.util.UUID.randomUUID().toString()).put("accessToken", "t"));
        // Watching needs the player licence that capabilities reported missing, so watchStart
        // answers RTS_UNAVAILABLE for the viewer kind.
        assertEquals("RTS_UNAVAILABLE", watch.getString("code"));
        assertEquals("viewer", watch.getString("kind"));

        // A /rooms/<id> page is where the immersive presentation is allowed.
        WKWebViewActivity room = open(api.tlsOrigin() + "/rooms/" + java.util.UUID.randomUUID());
        JSONObject applied = call(room, new JSONObject(immersive.toString()));
        assertTrue(applied.getBoolean("success"));
        // Applying the immersive presentation hides the activity's title bar.
        assertEquals(android.view.View.GONE, room.findViewById(R.id.titleBarLayout).getVisibility());
    }

    /** The engine's audio effect id that plays the file, or 0. */
    private static int effectOf(AliRtcEngine engine, java.io.File file) {
        // Scans effect ids 1 to 999 for the one whose path is the file. For example, a track
        // loaded as effect 1 returns 1; once the music is stopped, no id matches and the result is
        // 0.
        for (int id = 1; id < 1000; id++) if (file.getAbsolutePath().equals(engine.getAudioEffectPath(id))) return id;
        return 0;
    }

    @Test
    public void backgroundMusicIsPickedForASlotAndPlayedAsTheEnginesAudioEffect() throws Exception {
        // An AUDIO session, so the host start has the microphone that music needs.
        com.alibaba.fastjson.JSONObject live = api.live().addSession("l1", "Host", "AUDIO");
        WKWebViewActivity activity = open(page);
        // The pick is made before any session, with an empty sessionId and a preparationId.
        JSONObject pick = new JSONObject().put("action", "music").put("command", "pick").put("slot", "opening")
                .put("sessionId", "").put("preparationId", "m1");
        // Dispatched directly rather than through call, since the answer comes only after the
        // chooser result that the test delivers next.
        AtomicReference<String> picked = new AtomicReference<>();
        ((BridgeWebView) activity.findViewById(R.id.webView)).dispatchFromPage("zhongheLive",
                pick.put("protocolVersion", 1).toString(), picked::set);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, chooser.getAction());
        assertEquals("audio/*", chooser.getType());
        // A cancelled chooser returns no data and the pick answers CANCELLED.
        shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_CANCELED, null);
        TestSession.waitFor(() -> picked.get() != null);
        assertEquals("CANCELLED", new JSONObject(picked.get()).getString("code"));

        // A track an earlier pick imported (the probe of an audio file needs the device's decoders).
        String owner = java.util.HexFormat.of().formatHex(java.security.MessageDigest.getInstance("SHA-256")
                .digest("l1".getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        String trackId = java.util.UUID.randomUUID().toString();
        java.io.File track = new java.io.File(activity.getFilesDir(), "live-music/" + owner + "/" + trackId + ".audio");
        track.getParentFile().mkdirs();
        // Three bytes are enough because play does not probe the file here.
        java.nio.file.Files.write(track.toPath(), new byte[]{1, 2, 3});
        activity.getSharedPreferences("live-music-" + owner, 0).edit().putString("opening.id", trackId).commit();
        JSONObject play = new JSONObject().put("action", "music").put("command", "play").put("slot", "opening")
                .put("trackId", trackId).put("loop", true).put("volume", 60);
        // Without a started session there is no microphone, so play is refused.
        assertEquals("MUSIC_REQUIRES_MICROPHONE", call(activity, new JSONObject(play.toString())
                .put("sessionId", "").put("preparationId", "m1")).getString("code"));

        call(activity, new JSONObject().put("action", "start").put("apiOrigin", api.tlsOrigin())
                .put("sessionId", live.getString("sessionId"))
                .put("ticket", new JSONObject().put("nativeToken", live.getString("nativeToken"))));
        String session = live.getString("sessionId");
        // play now carries the session id, and the engine starts the file as an audio effect.
        assertEquals("OK", call(activity, play.put("sessionId", session)).getString("code"));
        AliRtcEngine engine = AliRtcEngine.getInstance(activity.getApplicationContext());
        int effect = effectOf(engine, track);
        assertEquals(AliRtcEngine.AudioEffectState.PLAYING, engine.getAudioEffectState(effect));
        call(activity, new JSONObject().put("action", "music").put("command", "pause").put("sessionId", session));
        assertEquals(AliRtcEngine.AudioEffectState.PAUSED, engine.getAudioEffectState(effect));
        call(activity, new JSONObject().put("action", "music").put("command", "resume").put("sessionId", session));
        assertEquals(AliRtcEngine.AudioEffectState.PLAYING, engine.getAudioEffectState(effect));
        // One volume command sets both the publish and the playout volume of the effect.
        call(activity, new JSONObject().put("action", "music").put("command", "volume").put("volume", 30).put("sessionId", session));
        assertEquals(30, engine.getAudioEffectPublishVolume(effect));
        assertEquals(30, engine.getAudioEffectPlayoutVolume(effect));
        call(activity, new JSONObject().put("action", "music").put("command", "stop").put("sessionId", session));
        // Stopping the music unloads the effect, so no id maps to the file any more.
        assertEquals(0, effectOf(engine, track));
        call(activity, new JSONObject().put("action", "stop"));
        awaitReleased(activity);
    }

    @Test
    public void aMusicTrackThatIsNotLoopedEndsOnTheEngineAndTheBridgeReportsItIdle() throws Exception {
        com.alibaba.fastjson.JSONObject live = api.live().addSession("l1", "Host", "AUDIO");
        WKWebViewActivity activity = open(page);
        String owner = java.util.HexFormat.of().formatHex(java.security.MessageDigest.getInstance("SHA-256")
                .digest("l1".getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        String trackId = java.util.UUID.randomUUID().toString();
        java.io.File track = new java.io.File(activity.getFilesDir(), "live-music/" + owner + "/" + trackId + ".audio");
        track.getParentFile().mkdirs();
        // Half a second of silence, 8 kHz 16-bit mono.
        javax.sound.sampled.AudioFormat format = new javax.sound.sampled.AudioFormat(8000, 16, 1, true, false);
        javax.sound.sampled.AudioSystem.write(new javax.sound.sampled.AudioInputStream(new java.io.ByteArrayInputStream(new byte[8000]),
                format, 4000), javax.sound.sampled.AudioFileFormat.Type.WAVE, track);
        // The track is stored for the ending slot this time.
        activity.getSharedPreferences("live-music-" + owner, 0).edit().putString("ending.id", trackId).commit();
        String session = live.getString("sessionId");
        call(activity, new JSONObject().put("action", "start").put("apiOrigin", api.tlsOrigin()).put("sessionId", session)
                .put("ticket", new JSONObject().put("nativeToken", live.getString("nativeToken"))));
        JSONObject music = new JSONObject().put("action", "music").put("sessionId", session);
        // loop false lets the track end on its own.
        call(activity, new JSONObject(music.toString()).put("command", "play").put("trackId", trackId).put("loop", false).put("volume", 50));
        AliRtcEngine engine = AliRtcEngine.getInstance(activity.getApplicationContext());
        int effect = effectOf(engine, track);
        // 400 ms into the 500 ms track it still plays.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertEquals("PLAYING", call(activity, new JSONObject(music.toString()).put("command", "status")).getJSONObject("music").getString("state"));
        // Another 100 ms reaches the track's 500 ms length; the bridge then reports IDLE with no
        // trackId, and the engine no longer knows the effect.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        JSONObject ended = call(activity, new JSONObject(music.toString()).put("command", "status")).getJSONObject("music");
        assertEquals("IDLE", ended.getString("state"));
        assertFalse(ended.has("trackId"));
        assertEquals(null, engine.getAudioEffectState(effect));
        call(activity, new JSONObject().put("action", "stop"));
        awaitReleased(activity);
    }

    @Test
    public void aCoHostsMicrophoneMovesOnFromStartingOnceItsFirstAudioPacketIsSent() throws Exception {
        com.alibaba.fastjson.JSONObject live = api.live().addSession("l1", "Host", "VIDEO");
        WKWebViewActivity activity = open(page);
        JSONObject joined = joinAsCoHost(activity, live, true);
        // Right after the join the microphone is STARTING, not yet publishing.
        assertEquals("STARTING", joined.getJSONObject("captureState").getString("microphone"));
        // One statistics report gives the camera its frame evidence; the microphone's is its first packet.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(AliRtcEngine.STATS_INTERVAL_MS));
        TestSession.waitFor(() -> "PUBLISHING".equals(status(activity).optJSONObject("captureState").optString("microphone")));
        call(activity, new JSONObject().put("action", "stop"));
        awaitReleased(activity);
    }

    @Test
    public void aCoHostJoinsUnderTheCaptureProtocolTheMicrophoneServiceRunsAndThePlaceholderStandsInForTheCamera() throws Exception {
        com.alibaba.fastjson.JSONObject live = api.live().addSession("l1", "Host", "VIDEO");
        WKWebViewActivity activity = open(page);
        // The co-host joins with the camera off.
        JSONObject started = joinAsCoHost(activity, live, false);
        assertEquals("JOINED", started.getString("code"));
        // The join starts LiveMicrophoneService for the session, passing its id as an extra.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LiveMicrophoneService.class.getName(), service.getComponent().getClassName());
        assertEquals(live.getString("sessionId"), service.getStringExtra("sessionId"));
        AliRtcEngine engine = AliRtcEngine.getInstance(activity.getApplicationContext());
        assertTrue(engine.isInCall() && engine.isLocalAudioStreamPublished());
        // The camera is off: the placeholder frame is published in its place.
        assertTrue(engine.getExternalVideoFramesPushed() > 0);
        // (?s) lets .* cross line breaks in the evaluated script.
        assertTrue(shadowOf((BridgeWebView) activity.findViewById(R.id.webView)).getLastEvaluatedJavascript()
                .matches("(?s).*zhongheLiveEvent.*\"state\":\"JOINED\".*"));
        // Its frames count as the published video: after one statistics report microphone and placeholder publish.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(AliRtcEngine.STATS_INTERVAL_MS));
        // After one report, both the microphone and the placeholder must reach PUBLISHING.
        TestSession.waitFor(() -> {
            JSONObject capture = status(activity).optJSONObject("captureState");
            return "PUBLISHING".equals(capture.optString("microphone")) && "PUBLISHING".equals(capture.optString("placeholder"));
        });
        // The page acknowledges the media state of a newer operation; an older one is stale.
        JSONObject ack = new JSONObject().put("action", "mediaStateAck").put("captureProtocolVersion", 1)
                .put("operationGeneration", 2).put("mediaStateRevision", 1).put("controllerEpoch", 0);
        assertEquals("OK", call(activity, new JSONObject(ack.toString())).getString("code"));
        // put changes ack, so the same acknowledgement at generation 1 is no newer than the join
        // and is refused as STALE_MEDIA_STATE.
        assertEquals("STALE_MEDIA_STATE", call(activity, ack.put("operationGeneration", 1)).getString("code"));
        call(activity, new JSONObject().put("action", "stop"));
        awaitReleased(activity);
        // The stop also stops the microphone service that the join started.
        assertEquals(LiveMicrophoneService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
