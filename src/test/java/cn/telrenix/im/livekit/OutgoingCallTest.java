/*
 * Tests the caller side of one-to-one calls. Each test builds a CreateVideoCallMenu for BOB, asks
 * create_video_call to start the call, and builds LiveVideoCallingActivity from the started
 * Intent. The server side then accepts for Bob, and the test works the call controls against the
 * LiveKit room held by LiveKitManagerV2. The call is minimised to the bubble and hung up, and the
 * test checks the cancel the server recorded. In teen mode the call must be refused before any
 * room is created.
 */
package cn.telrenix.im.livekit;

import static cn.telrenix.im.livekit.CallTestSupport.await;
import static cn.telrenix.im.livekit.CallTestSupport.minimiseAndTapBubble;
import static cn.telrenix.im.livekit.CallTestSupport.shown;
import static cn.telrenix.im.livekit.CallTestSupport.signIn;
import static cn.telrenix.im.livekit.CallTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import cn.telrenix.im.livekit.services.LiveKitForegroundService;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.CreateVideoCallMenu;
import com.chat.base.config.WKSharedPreferencesUtil;
import com.twilio.audioswitch.AudioDevice;

import io.livekit.android.LiveKitServer;
import io.livekit.android.audio.AudioSwitchHandler;
import io.livekit.android.renderer.SurfaceViewRenderer;
import io.livekit.android.renderer.TextureViewRenderer;
import io.livekit.android.room.Room;
import io.livekit.android.room.track.CameraPosition;
import io.livekit.android.room.track.LocalVideoTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.api.ApiStandIn;
import standin.api.Calls;

@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {
    private static final String ALICE = "alice_c1";
    private static final String BOB = "bob_c1";

    /**
     * Runs the full caller flow: the call is set up and answered, every control is tried, the call
     * is minimised, and hanging up ends the room.
     */
    @Test
    public void aVideoCallFromCreateVideoCallConnectsRunsAndHangsUp() {
        ApiStandIn api = signIn(ALICE, "Alice");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        boolean[] opened = {false};
        CreateVideoCallMenu menu = menu(1);
        // onSuccess sets the flag, and the one-element array lets the lambda write to it.
        menu.onSuccess = () -> opened[0] = true;
        assertEquals(true, EndpointManager.getInstance().invoke("create_video_call", menu));
        await(() -> opened[0]);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveVideoCallingActivity.class.getName(), intent.getComponent().getClassName());
        LiveVideoCallingActivity call = Robolectric.buildActivity(LiveVideoCallingActivity.class, intent).setup().get();
        String roomName = Calls.of(api).lastRoomName();
        // The new room invites exactly BOB.
        assertEquals(List.of(BOB), Calls.of(api).room(roomName).getJSONArray("invited"));
        await(() -> LiveKitServer.INSTANCE.connected(roomName).contains(ALICE));
        Room room = LiveKitManagerV2.Companion.getInstance().getRoom();
        // Camera and microphone are both on for a video call before Bob answers.
        await(() -> room.getLocalParticipant().isCameraEnabled() && room.getLocalParticipant().isMicrophoneEnabled());

        // The callee answers on the other phone: the call goes live, its time runs, its video shows.
        Calls.of(api).peerAccepts(roomName, BOB);
        await(() -> call.findViewById(R.id.tvCallTime).getVisibility() == View.VISIBLE
                && text(call, R.id.tvCallTime).matches("\\d+:\\d\\d"));
        // Frames rendered on both renderers show that Bob's video and Alice's own preview are
        // drawn.
        await(() -> ((SurfaceViewRenderer) call.findViewById(R.id.targetRender)).getFramesRendered() > 0);
        assertTrue(((TextureViewRenderer) call.findViewById(R.id.mineRender)).getFramesRendered() > 0);
        assertTrue(shown(call, R.id.ivBtnCancel));

        // Mic off is checked on the room first, then on the label (麦克风已关, "mic off").
        call.findViewById(R.id.ivMicStatus).performClick();
        await(() -> !room.getLocalParticipant().isMicrophoneEnabled());
        assertEquals("麦克风已关", text(call, R.id.tvMicStatus));
        AudioSwitchHandler audio = (AudioSwitchHandler) room.getAudioHandler();
        // The speaker check only requires the selected device to change, so it holds whichever
        // output was selected first.
        boolean speakerBefore = audio.getSelectedAudioDevice() instanceof AudioDevice.Speakerphone;
        call.findViewById(R.id.ivSpeakerStatus).performClick();
        await(() -> (audio.getSelectedAudioDevice() instanceof AudioDevice.Speakerphone) != speakerBefore);
        LocalVideoTrack camera = (LocalVideoTrack) LiveKitManagerV2.Companion.getInstance().getVideoTrack(room.getLocalParticipant());
        call.findViewById(R.id.ivCoverStatus).performClick();
        // ivCoverStatus switches cameras, after which the track's options name the back camera.
        await(() -> camera.getOptions().getPosition() == CameraPosition.BACK);
        call.findViewById(R.id.ivCameraStatus).performClick();
        await(() -> !room.getLocalParticipant().isCameraEnabled());

        // Minimised: the call keeps a foreground service, and the next screen shows the bubble.
        call.findViewById(R.id.ivScope).performClick();
        // Minimising starts LiveKitForegroundService. Another activity is then set up, and by then
        // the in-app bubble is showing.
        assertEquals(LiveKitForegroundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(InAppCallBubble.INSTANCE.isShowing());

        call.findViewById(R.id.ivBtnCancel).performClick();
        // Hang-up is awaited before the cancel is read, since the cancel is filed asynchronously.
        await(() -> call.isFinishing());
        JSONObject cancel = Calls.of(api).room(roomName).getJSONArray("cancels").getJSONObject(0);
        assertEquals(ALICE, cancel.getString("uid"));
        assertTrue(cancel.getBooleanValue("joined"));
        assertTrue(cancel.getLongValue("duration_ms") > 0);
        // A one-to-one hang-up by the caller ends the room, and the bubble goes away with the
        // call.
        assertTrue(Calls.of(api).room(roomName).getBooleanValue("ended"));
        assertFalse(InAppCallBubble.INSTANCE.isShowing());
    }

    /**
     * The bubble reopens the caller's screen on the running call, and hanging up from there still
     * files a cancel with talk time.
     */
    @Test
    public void theBubbleBringsTheCallerBackToTheRunningCall() {
        ApiStandIn api = signIn(ALICE, "Alice");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        EndpointManager.getInstance().invoke("create_video_call", menu(1));
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<LiveVideoCallingActivity> first = Robolectric.buildActivity(LiveVideoCallingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        LiveVideoCallingActivity call = first.get();
        String roomName = Calls.of(api).lastRoomName();
        await(() -> LiveKitServer.INSTANCE.connected(roomName).contains(ALICE));
        Calls.of(api).peerAccepts(roomName, BOB);
        // An m:ss time shows the call was answered before it is minimised.
        await(() -> text(call, R.id.tvCallTime).matches("\\d+:\\d\\d"));

        Intent back = minimiseAndTapBubble(call);
        assertEquals(LiveVideoCallingActivity.class.getName(), back.getComponent().getClassName());
        ActivityController<LiveVideoCallingActivity> again = Robolectric.buildActivity(LiveVideoCallingActivity.class, back).setup();
        again.get().findViewById(R.id.ivBtnCancel).performClick();
        // Its answer is awaited too: handled in a later test, it would end that test's call.
        await(() -> again.get().isFinishing());
        JSONObject cancel = Calls.of(api).room(roomName).getJSONArray("cancels").getJSONObject(0);
        assertEquals(ALICE, cancel.getString("uid"));
        assertTrue(cancel.getBooleanValue("joined"));
        assertTrue(cancel.getLongValue("duration_ms") > 0);
        first.pause().stop().destroy();
        again.pause().stop().destroy();
    }

    /**
     * With teen mode on, create_video_call returns false and shows a toast that mentions teen mode
     * (青少年模式). The last room name is unchanged, so no room was created.
     */
    @Test
    public void teenModeRefusesToStartACall() {
        ApiStandIn api = signIn(ALICE, "Alice");
        WKSharedPreferencesUtil.getInstance().putBoolean(ALICE + "_teen_mode_enabled_v1", true);
        String lastRoom = Calls.of(api).lastRoomName();
        assertEquals(false, EndpointManager.getInstance().invoke("create_video_call", menu(2)));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("青少年模式"));
        assertEquals(lastRoom, Calls.of(api).lastRoomName());
    }

    /**
     * Builds a one-to-one menu addressed to BOB, passing callType through as given.
     */
    private static CreateVideoCallMenu menu(int callType) {
        CreateVideoCallMenu menu = new CreateVideoCallMenu();
        menu.channelID = BOB;
        menu.channelType = 1;
        menu.callType = callType;
        menu.WKChannels = List.of(user(BOB));
        return menu;
    }

    private static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
