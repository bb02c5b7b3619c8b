/*
 * Tests the callee side of one-to-one calls. signIn leaves the app in the background, so a call
 * from Bob stays pending until openIncoming brings the process to the front. The pending call is
 * then fetched and LiveVideoReceivingActivity is started. The tests accept, refuse, minimise or
 * hang up, and check what the server recorded for the room. Other tests drive the
 * recover_pending_incoming_call and live_video_accepting endpoints directly, along with the
 * 60-second background timeout and teen mode.
 */
package cn.telrenix.im.livekit;

import static cn.telrenix.im.livekit.CallTestSupport.await;
import static cn.telrenix.im.livekit.CallTestSupport.minimiseAndTapBubble;
import static cn.telrenix.im.livekit.CallTestSupport.process;
import static cn.telrenix.im.livekit.CallTestSupport.shown;
import static cn.telrenix.im.livekit.CallTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.config.WKSharedPreferencesUtil;
import com.chat.base.endpoint.EndpointManager;
import com.chat.uikit.chat.msgmodel.GGVideoCallContent;

import io.livekit.android.LiveKitServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.api.ApiStandIn;
import standin.api.Calls;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    private static final String ALICE = "alice_i1";
    private static final String BOB = "bob_i1";

    @Test
    public void aMissedCallIsRecoveredWhenTheAppComesToTheFrontAndAccepted() {
        ApiStandIn api = signIn(ALICE, "Alice");
        // callType 1 is the video call here, since the camera is granted and checked below; the
        // voice test uses 2.
        String roomName = Calls.of(api).peerCalls(BOB, ALICE, 1);
        ActivityController<LiveVideoReceivingActivity> controller = openIncoming();
        LiveVideoReceivingActivity incoming = controller.get();
        // The screen is for the room the server side created.
        assertEquals(roomName, incoming.getRoomName());
        // Ringing: accept and refuse on screen; in the call they give way to hang-up.
        assertTrue(shown(incoming, R.id.ivBtnAccept) && shown(incoming, R.id.ivBtnCancel));

        // Permissions are granted only now, after the ringing screen has been checked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        incoming.findViewById(R.id.ivBtnAccept).performClick();
        // Accepting connects ALICE to the LiveKit room and files an accept on the server.
        await(() -> LiveKitServer.INSTANCE.connected(roomName).contains(ALICE));
        assertTrue(Calls.of(api).room(roomName).getJSONArray("accepted").contains(ALICE));
        // The call is live once Bob is seen in the room and the local camera is on; the ringing
        // buttons are checked only after that.
        await(() -> incoming.getHasRemoteParticipantJoined() && incoming.getLocalParticipant().isCameraEnabled());
        assertFalse(shown(incoming, R.id.ivBtnAccept) || shown(incoming, R.id.ivBtnCancel));
        assertTrue(shown(incoming, R.id.ivHangUp));

        // Hanging up finishes the screen at once, and the cancel it files says the callee had
        // joined.
        incoming.findViewById(R.id.ivHangUp).performClick();
        assertTrue(incoming.isFinishing());
        await(() -> !Calls.of(api).room(roomName).getJSONArray("cancels").isEmpty());
        assertTrue(Calls.of(api).room(roomName).getJSONArray("cancels").getJSONObject(0).getBooleanValue("joined"));
        controller.pause().stop().destroy();
    }

    /**
     * A callee who accepts and then minimises gets the running call back from the bubble, not the
     * ringing screen.
     */
    @Test
    public void theBubbleBringsTheCalleeBackToTheRunningCall() {
        ApiStandIn api = signIn(ALICE, "Alice");
        String roomName = Calls.of(api).peerCalls(BOB, ALICE, 1);
        ActivityController<LiveVideoReceivingActivity> first = openIncoming();
        LiveVideoReceivingActivity incoming = first.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        incoming.findViewById(R.id.ivBtnAccept).performClick();
        // Waiting for a start time above 0 makes the minimise happen during a live call.
        await(() -> incoming.getHasRemoteParticipantJoined() && LiveKitManagerV2.Companion.getInstance().getStartTimeMillis() > 0);

        Intent back = minimiseAndTapBubble(incoming);
        assertEquals(LiveVideoReceivingActivity.class.getName(), back.getComponent().getClassName());
        ActivityController<LiveVideoReceivingActivity> again = Robolectric.buildActivity(LiveVideoReceivingActivity.class, back).setup();
        // The accept row is GONE on the reopened screen because the call has already been
        // answered.
        assertEquals(View.GONE, again.get().findViewById(R.id.llyAcceptBottom).getVisibility());
        again.get().findViewById(R.id.ivHangUp).performClick();
        assertCancelledWithTalkTime(api, roomName);
        first.pause().stop().destroy();
        again.pause().stop().destroy();
    }

    /**
     * A voice call (callType 2) needs only the microphone. Once accepted, the status line hides
     * and the call time shows as minutes:seconds.
     */
    @Test
    public void anAcceptedVoiceCallRunsItsTimeAndHangsUpWithTheTalkTime() {
        ApiStandIn api = signIn(ALICE, "Alice");
        String roomName = Calls.of(api).peerCalls(BOB, ALICE, 2);
        LiveVideoReceivingActivity incoming = openIncoming().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        incoming.findViewById(R.id.ivBtnAccept).performClick();
        // The pattern \d+:\d\d accepts times such as 0:05 or 12:34, but not an empty text.
        await(() -> incoming.findViewById(R.id.tvTargetStatus).getVisibility() == View.GONE
                && ((TextView) incoming.findViewById(R.id.tvCallTime)).getText().toString().matches("\\d+:\\d\\d"));
        incoming.findViewById(R.id.ivHangUp).performClick();
        assertCancelledWithTalkTime(api, roomName);
    }

    /**
     * Refusing finishes the screen and files a refusal. A later call that Bob cancels while it
     * still rings closes its screen, marks the room ended and cancels the notification.
     */
    @Test
    public void refusingEndsTheCallAndTheCallersCancelClosesTheScreen() throws Exception {
        ApiStandIn api = signIn(ALICE, "Alice");
        String refused = Calls.of(api).peerCalls(BOB, ALICE, 2);
        ActivityController<LiveVideoReceivingActivity> first = openIncoming();
        first.get().findViewById(R.id.ivBtnCancel).performClick();
        assertTrue(first.get().isFinishing());
        // The first screen is destroyed before the next call, so only the second screen is alive
        // when Bob cancels.
        first.pause().stop().destroy();
        await(() -> Calls.of(api).room(refused).getJSONArray("refused").contains(ALICE));

        List<Object> ended = new ArrayList<>();
        // cancel_rtc_notification is replaced by a recorder so the test can see the parameter it
        // is called with.
        EndpointManager.getInstance().setMethod("cancel_rtc_notification", p -> ended.add("notification " + p));
        // The app goes back to the background, so the ON_START in openIncoming is a fresh move to
        // the front that fetches the new call.
        process(Lifecycle.Event.ON_STOP);
        String cancelled = Calls.of(api).peerCalls(BOB, ALICE, 2);
        ActivityController<LiveVideoReceivingActivity> controller = openIncoming();
        LiveVideoReceivingActivity second = controller.get();
        // The cancel is handled without waiting: the screen is finishing and the room is marked
        // ended as soon as the call returns.
        Calls.of(api).peerCancels(cancelled, BOB);
        assertTrue(second.isFinishing());
        assertTrue(GGVideoCallContent.isGroupRoomEnded(cancelled));
        // The recorder received the cancelled room's name as its parameter.
        assertTrue(ended.contains("notification " + cancelled));
        controller.pause().stop().destroy();
    }

    /**
     * recover_pending_incoming_call opens the pending call, and a second trigger for the same room
     * within five seconds opens nothing.
     */
    @Test
    public void recoverPendingIncomingCallOpensTheCallOnceWithinFiveSeconds() {
        ApiStandIn api = signIn(ALICE, "Alice");
        Application app = RuntimeEnvironment.getApplication();
        String roomName = Calls.of(api).peerCalls(BOB, ALICE, 1);
        process(Lifecycle.Event.ON_START);
        EndpointManager.getInstance().invoke("recover_pending_incoming_call", null);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the Intent, so the later peek can only see a new start.
        assertEquals(roomName, shadowOf(app).getNextStartedActivity().getStringExtra("roomName"));

        // The same room again at once (another trigger): suppressed.
        EndpointManager.getInstance().invoke("recover_pending_incoming_call", null);
        // One second of looper time is well inside the five-second window, so nothing may start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    /**
     * With the app already in front, an invite starts the ringing screen straight away.
     */
    @Test
    public void anInviteInTheForegroundRingsAtOnce() {
        ApiStandIn api = signIn(ALICE, "Alice");
        process(Lifecycle.Event.ON_START);
        String roomName = Calls.of(api).peerCalls(BOB, ALICE, 2);
        // There is no await here: the start must already have happened when peerCalls returns.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveVideoReceivingActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<LiveVideoReceivingActivity> controller = Robolectric.buildActivity(LiveVideoReceivingActivity.class, intent).setup();
        assertEquals(roomName, controller.get().getRoomName());
        controller.pause().stop().destroy();
    }

    /**
     * A call handed to live_video_accepting while the app is in the background is refused after 60
     * seconds, unless cancel_incoming_call_timeout stops that.
     */
    @Test
    public void aCallInTheBackgroundIsRefusedAfterSixtySecondsUnlessTheTimeoutIsCancelled() {
        ApiStandIn api = signIn(ALICE, "Alice");
        String kept = Calls.of(api).peerCalls(BOB, ALICE, 1);
        EndpointManager.getInstance().invoke("live_video_accepting", incoming(kept));
        // The timeout is cancelled at once, so 61 seconds later the kept call still has no
        // refusal.
        EndpointManager.getInstance().invoke("cancel_incoming_call_timeout", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(Calls.of(api).room(kept).getJSONArray("refused").isEmpty());

        String missed = Calls.of(api).peerCalls(BOB, ALICE, 1);
        EndpointManager.getInstance().invoke("live_video_accepting", incoming(missed));
        // 59 seconds is just short of the timeout, so there is no refusal yet. One more second
        // reaches 60, and the refusal is awaited rather than checked at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(Calls.of(api).room(missed).getJSONArray("refused").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> Calls.of(api).room(missed).getJSONArray("refused").contains(ALICE));
        // Timing out opens no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /**
     * With teen mode set for carol_i2, coming to the front refuses the pending call, shows a toast
     * saying calls cannot be answered in teen mode, and opens no screen.
     */
    @Test
    public void teenModeRefusesAnIncomingCallWithItsMessage() {
        ApiStandIn api = signIn("carol_i2", "Carol");
        // The preference key is the uid followed by _teen_mode_enabled_v1.
        WKSharedPreferencesUtil.getInstance().putBoolean("carol_i2_teen_mode_enabled_v1", true);
        String roomName = Calls.of(api).peerCalls(BOB, "carol_i2", 1);
        process(Lifecycle.Event.ON_START);
        await(() -> Calls.of(api).room(roomName).getJSONArray("refused").contains("carol_i2"));
        assertEquals("青少年模式下无法使用接听音视频通话", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /**
     * The first cancel for the room must be ALICE's, must show that she joined, and must carry a
     * duration_ms above 0.
     */
    private static void assertCancelledWithTalkTime(ApiStandIn api, String roomName) {
        await(() -> !Calls.of(api).room(roomName).getJSONArray("cancels").isEmpty());
        JSONObject cancel = Calls.of(api).room(roomName).getJSONArray("cancels").getJSONObject(0);
        assertEquals(ALICE, cancel.getString("uid"));
        assertTrue(cancel.getBooleanValue("joined"));
        assertTrue(cancel.getLongValue("duration_ms") > 0);
    }

    /** The call as the app hands it to live_video_accepting. */
    private static org.json.JSONObject incoming(String roomName) {
        // org.json is written out in full because fastjson's JSONObject is imported; its put
        // declares the checked JSONException, which is turned into an AssertionError here.
        try {
            return new org.json.JSONObject().put("roomName", roomName).put("channelName", BOB).put("channelId", BOB)
                    .put("channelType", 1).put("callType", 1);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The app comes to the front: the pending call is fetched and its screen opened. */
    private static ActivityController<LiveVideoReceivingActivity> openIncoming() {
        Application app = RuntimeEnvironment.getApplication();
        process(Lifecycle.Event.ON_START);
        // The start is not immediate, so the test waits for the Intent, checks that it targets the
        // receiving screen, and builds that screen from it.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveVideoReceivingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LiveVideoReceivingActivity.class, intent).setup();
    }
}
