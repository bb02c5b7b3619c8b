/*
 * Robolectric tests of one-to-one voice calls. Each test signs in through CallTestSupport, asks
 * the create_video_call endpoint for a call, builds the LiveVideoCallingActivity that this starts,
 * and waits until LiveKitServer lists the caller in the room the API recorded last. The peer's
 * side is played through Calls.peerAccepts, or by handling room.invoke.accepted commands directly.
 * Results are read from the screen's views, from LiveKitManagerV2's shared state and from what the
 * API recorded. Each test ends with hangUp, which taps cancel and waits until the screen finishes.
 */
package cn.telrenix.im.livekit;

import static cn.telrenix.im.livekit.CallTestSupport.await;
import static cn.telrenix.im.livekit.CallTestSupport.minimiseAndTapBubble;
import static cn.telrenix.im.livekit.CallTestSupport.shown;
import static cn.telrenix.im.livekit.CallTestSupport.signIn;
import static cn.telrenix.im.livekit.CallTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.CreateVideoCallMenu;
import com.chat.base.msg.ChatAdapter;
import com.chat.uikit.chat.ChatActivity;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannelType;
import com.xinbida.wukongim.msgmodel.WKMessageContent;
import com.xinbida.wukongim.utils.DateUtils;

import io.livekit.android.LiveKitServer;
import io.livekit.android.room.Room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.api.ApiStandIn;
import standin.api.Calls;

@RunWith(RobolectricTestRunner.class)
public class VoiceCallTest {
    /**
     * Fixed caller and callee ids; aVoiceCallReopenedFromTheBubble uses alice_v5 and bob_v5
     * instead.
     */
    private static final String ALICE = "alice_v1";
    private static final String BOB = "bob_v1";

    @Test
    public void thePeersAcceptReachesTheOpenCallScreenOnlyForItsRoom() throws Exception {
        ApiStandIn api = signIn(ALICE, "Alice");
        LiveVideoCallingActivity call = startVoiceCall(api);
        String roomName = Calls.of(api).lastRoomName();
        TextView status = call.findViewById(R.id.tvTargetStatus);
        String before = status.getText().toString();

        // An accept for a different room must leave peerAccepted false and the status text
        // unchanged.
        org.json.JSONObject other = new org.json.JSONObject().put("room_name", "room_elsewhere");
        WKIM.getInstance().getCMDManager().handleCMD("room.invoke.accepted", other);
        assertFalse(LiveKitManagerV2.Companion.getInstance().getPeerAccepted());
        assertEquals(before, status.getText().toString());

        // The accept for this call's room must set peerAccepted and change the status to the text
        // saying the peer answered and the call is connecting.
        WKIM.getInstance().getCMDManager().handleCMD("room.invoke.accepted", new org.json.JSONObject().put("room_name", roomName));
        assertTrue(LiveKitManagerV2.Companion.getInstance().getPeerAccepted());
        assertEquals("对方已接听，正在连接…", status.getText().toString());
        hangUp(call);
    }

    @Test
    public void thePeerJoiningKeepsTheCallsRoom() {
        ApiStandIn api = signIn(ALICE, "Alice");
        LiveVideoCallingActivity call = startVoiceCall(api);
        String roomName = Calls.of(api).lastRoomName();
        // The Room object is kept before the peer joins, so assertSame can check that the manager
        // still holds that same object afterwards.
        Room room = LiveKitManagerV2.Companion.getInstance().getRoom();
        Calls.of(api).peerAccepts(roomName, BOB);
        // The call timer becomes visible once the peer has joined.
        await(() -> call.findViewById(R.id.tvCallTime).getVisibility() == View.VISIBLE);
        assertSame(room, LiveKitManagerV2.Companion.getInstance().getRoom());
        assertTrue(shown(call, R.id.ivAudioBtnCancel));
        hangUp(call);
    }

    @Test
    public void callDiagnosticsReachTheServerWithTheirFields() {
        ApiStandIn api = signIn(ALICE, "Alice");
        // Diagnostics pile up across tests on the same API, so the count already there is skipped
        // and only this call's entries are searched.
        int earlier = Calls.of(api).diagnostics().size();
        LiveVideoCallingActivity call = startVoiceCall(api);
        String roomName = Calls.of(api).lastRoomName();
        await(() -> Calls.of(api).diagnostics().stream().skip(earlier).anyMatch(d -> "audio_health".equals(d.getString("event_type"))));
        JSONObject health = Calls.of(api).diagnostics().stream().skip(earlier)
                .filter(d -> "audio_health".equals(d.getString("event_type"))).findFirst().get();
        assertEquals(roomName, health.getString("room_name"));
        assertEquals("CONNECTED", health.getString("connection_state"));
        assertEquals("android", health.getString("client_os"));
        // The detail ends with peer=false because nobody has accepted this call.
        assertTrue(health.getString("detail").startsWith("policy=local-v1;room=CONNECTED;peer=false"));
        // These keys only have to be present; device_model is the one value checked to be
        // non-empty.
        for (String key : List.of("network_type", "disconnect_reason", "client_version", "device_model")) {
            assertTrue(key, health.containsKey(key));
        }
        assertNotEquals("", health.getString("device_model"));
        hangUp(call);
    }

    @Test
    public void aHungUpCallLeavesTheCallerARecordWhoseTapCallsTheUserAgain() throws Exception {
        ApiStandIn api = signIn(ALICE, "Alice");
        LiveVideoCallingActivity call = startVoiceCall(api);
        String roomName = Calls.of(api).lastRoomName();
        Calls.of(api).peerAccepts(roomName, BOB);
        // They talk for a second.
        await(() -> ((TextView) call.findViewById(R.id.tvCallTime)).getText().toString().equals("00:01"));
        hangUp(call);
        // duration_ms comes from the first cancel recorded for the room.
        long talked = Calls.of(api).room(roomName).getJSONArray("cancels").getJSONObject(0).getLongValue("duration_ms");
        assertTrue(talked >= 1000);

        // The record is the newest message of the chat with Bob.
        Application app = RuntimeEnvironment.getApplication();
        Intent open = new Intent(app, ChatActivity.class).putExtra("channelId", BOB).putExtra("channelType", WKChannelType.PERSONAL);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, open).setup();
        RecyclerView list = chat.get().findViewById(com.chat.uikit.R.id.recyclerView);
        // The newest message is at the last adapter position.
        int last = list.getAdapter().getItemCount() - 1;
        await(() -> list.findViewHolderForAdapterPosition(last) != null);
        View record = list.findViewHolderForAdapterPosition(last).itemView;
        // The expected text is the duration label plus talked / 1000 formatted by DateUtils; the
        // division truncates, so 1450 ms gives 1 second.
        assertEquals("通话时长 " + DateUtils.formatDuration(talked / 1000),
                ((TextView) record.findViewById(com.chat.uikit.R.id.contentTv)).getText().toString());
        // Encoded and decoded again, the record reads the same.
        WKMessageContent content = ((ChatAdapter) list.getAdapter()).getData().get(last).wkMsg.baseContentMsgModel;
        // The type is added to the encoded JSON before decoding, so getMsgContentModel gets the
        // type together with the encoded fields.
        String encoded = content.encodeMsg().put("type", content.type).toString();
        assertEquals(content.getDisplayContent(),
                WKIM.getInstance().getMsgManager().getMsgContentModel(encoded).getDisplayContent());

        shadowOf(app).clearNextStartedActivities();
        record.findViewById(com.chat.uikit.R.id.llyContent).performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveVideoCallingActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(BOB, again.getStringExtra("channelId"));
        // callType 2 is the value startVoiceCall uses for a voice call.
        assertEquals(2, again.getIntExtra("callType", 0));
        String newRoom = again.getStringExtra("roomName");
        // Calling again must create a fresh room rather than reuse the ended one.
        assertNotEquals(roomName, newRoom);
        LiveVideoCallingActivity second = Robolectric.buildActivity(LiveVideoCallingActivity.class, again).setup().get();
        await(() -> LiveKitServer.INSTANCE.connected(newRoom).contains(ALICE));
        hangUp(second);
        // Tears down the chat screen that this test built.
        chat.pause().stop().destroy();
    }

    @Test
    public void aVoiceCallReopenedFromTheBubbleShowsItsRunningTime() {
        ApiStandIn api = signIn("alice_v5", "Alice");
        LiveVideoCallingActivity call = startVoiceCall(api, "alice_v5", "bob_v5");
        Calls.of(api).peerAccepts(Calls.of(api).lastRoomName(), "bob_v5");
        // Waits until the timer is visible and reads minutes:seconds, for example 0:05.
        await(() -> shown(call, R.id.tvCallTime) && callTime(call).matches("\\d+:\\d\\d"));

        // The bubble's Intent builds a new call screen, which must show the running time of the
        // same call.
        LiveVideoCallingActivity again = Robolectric.buildActivity(LiveVideoCallingActivity.class, minimiseAndTapBubble(call)).setup().get();
        await(() -> shown(again, R.id.tvCallTime) && callTime(again).matches("\\d+:\\d\\d"));
        hangUp(again);
    }

    private static String callTime(LiveVideoCallingActivity call) {
        return ((TextView) call.findViewById(R.id.tvCallTime)).getText().toString();
    }

    private static void hangUp(LiveVideoCallingActivity call) {
        call.findViewById(R.id.ivBtnCancel).performClick();
        // Polls isFinishing, since the hang-up may complete asynchronously.
        await(call::isFinishing);
    }

    /** A 1:1 voice call to Bob, connected and waiting for him. */
    private static LiveVideoCallingActivity startVoiceCall(ApiStandIn api) {
        return startVoiceCall(api, ALICE, BOB);
    }

    /** A 1:1 voice call from the signed-in caller to callee, connected and waiting for the callee. */
    private static LiveVideoCallingActivity startVoiceCall(ApiStandIn api, String caller, String callee) {
        Application app = RuntimeEnvironment.getApplication();
        // The microphone permission is granted up front for the voice call.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CreateVideoCallMenu menu = new CreateVideoCallMenu();
        menu.channelID = callee;
        menu.channelType = 1;
        // callType 2 is the voice call type in these tests.
        menu.callType = 2;
        menu.WKChannels = List.of(user(callee));
        EndpointManager.getInstance().invoke("create_video_call", menu);
        // The endpoint may start the call screen asynchronously, so the test waits until an Intent
        // is queued.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        LiveVideoCallingActivity call = Robolectric.buildActivity(LiveVideoCallingActivity.class, intent).setup().get();
        // Returns only once the caller is connected in the call's room.
        await(() -> LiveKitServer.INSTANCE.connected(Calls.of(api).lastRoomName()).contains(caller));
        return call;
    }
}
