/*
 * Drives the LiveKit call screens under Robolectric against the test API server. Each test signs a
 * user in, grants the audio and camera permissions, and builds a screen from an Intent whose
 * extras name the peer or room. It then clicks buttons and waits through CallTestSupport.await
 * until the API's room record or LiveKitServer's connected list shows the result. Users carry
 * per-test suffixes (p1, p2, p3) so their accounts and rooms do not collide. VideoCallingActivity
 * is the caller's side, and VideoWaitingActivity, built through waiting(), is the callee's side.
 */
package cn.telrenix.im.livekit;

import static cn.telrenix.im.livekit.CallTestSupport.await;
import static cn.telrenix.im.livekit.CallTestSupport.shown;
import static cn.telrenix.im.livekit.CallTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import io.livekit.android.LiveKitServer;
import io.livekit.android.renderer.SurfaceViewRenderer;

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

/** The older call screens, which go through LiveKitPresenter. */
@RunWith(RobolectricTestRunner.class)
public class PresenterCallTest {
    @Test
    public void videoCallingCreatesTheRoomConnectsAndCancels() {
        ApiStandIn api = signIn("alice_p1", "Alice");
        // Permissions are granted before the activity is built, so setup() already finds
        // RECORD_AUDIO and CAMERA held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCallingActivity.class)
                .putExtra("channelId", "bob_p1").putExtra("channelType", (byte) 1).putExtra("callType", 1);
        ActivityController<VideoCallingActivity> controller = Robolectric.buildActivity(VideoCallingActivity.class, intent).setup();
        VideoCallingActivity call = controller.get();
        // The room is created over the network off the main thread, so the test polls until the
        // activity holds the room info before reading room_name.
        await(() -> call.getRoomInfo() != null);
        String roomName = call.getRoomInfo().room_name;
        // The API's room record lists the invited uids, and only the callee bob_p1 is expected
        // there.
        assertEquals(List.of("bob_p1"), Calls.of(api).room(roomName).getJSONArray("invited"));
        await(() -> LiveKitServer.INSTANCE.connected(roomName).contains("alice_p1"));

        call.findViewById(R.id.ivBtnCancel).performClick();
        // isFinishing is checked straight after the click, so cancel must call finish
        // synchronously rather than after a server reply.
        assertTrue(call.isFinishing());
    }

    @Test
    public void videoWaitingRefusesAndAccepts() {
        ApiStandIn api = signIn("bob_p2", "Bob");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // peerCalls returns the name of a room for a call between alice_p2 and bob_p2; a second
        // call below gives the room that is accepted.
        String refused = Calls.of(api).peerCalls("alice_p2", "bob_p2", 1);
        VideoWaitingActivity first = Robolectric.buildActivity(VideoWaitingActivity.class, waiting(refused)).setup().get();
        // On the waiting screen cancel refuses the call. The refusal reaches the API after the
        // screen finishes, hence the await on the room's refused list.
        first.findViewById(R.id.ivBtnCancel).performClick();
        assertTrue(first.isFinishing());
        await(() -> Calls.of(api).room(refused).getJSONArray("refused").contains("bob_p2"));

        String accepted = Calls.of(api).peerCalls("alice_p2", "bob_p2", 1);
        VideoWaitingActivity call = Robolectric.buildActivity(VideoWaitingActivity.class, waiting(accepted)).setup().get();
        // Before accepting, the accept and cancel buttons show and the llyActions bar is hidden.
        assertTrue(shown(call, R.id.ivBtnAccept) && shown(call, R.id.ivBtnCancel) && !shown(call, R.id.llyActions));
        call.findViewById(R.id.ivBtnAccept).performClick();
        await(() -> LiveKitServer.INSTANCE.connected(accepted).contains("bob_p2"));
        // After the accept, its container collapses to GONE rather than INVISIBLE, while cancel
        // stays for hanging up.
        assertEquals(android.view.View.GONE, call.findViewById(R.id.llyBtnAccept).getVisibility());
        assertTrue(!shown(call, R.id.ivBtnAccept) && shown(call, R.id.ivBtnCancel));
        // llyActions appears only once the connection completes, so it is awaited rather than
        // asserted.
        await(() -> shown(call, R.id.llyActions));
        // Rendered frames on targetRender and alice_p2 in tvTargetName show the remote side on
        // screen; the name matches the channel_id that waiting() puts into paramStr.
        await(() -> ((SurfaceViewRenderer) call.findViewById(R.id.targetRender)).getFramesRendered() > 0
                && "alice_p2".contentEquals(((TextView) call.findViewById(R.id.tvTargetName)).getText()));
    }

    @Test
    public void videoWaitingClosesWhenTheServerRejectsTheAcceptedToken() {
        ApiStandIn api = signIn("bob_p3", "Bob");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        String roomName = Calls.of(api).peerCalls("alice_p3", "bob_p3", 1);
        // This room's accept hands out a token the LiveKit server does not know.
        api.route("POST", "rtc/rooms/" + roomName + "/accept", r -> ApiStandIn.Reply.ok(new JSONObject().fluentPut("token", "lk_unknown")));
        VideoWaitingActivity call = Robolectric.buildActivity(VideoWaitingActivity.class, waiting(roomName)).setup().get();
        call.findViewById(R.id.ivBtnAccept).performClick();
        // The screen closes on its own after the failed connect, and the latest toast must read
        // exactly "invalid token".
        await(call::isFinishing);
        assertEquals("invalid token", ShadowToast.getTextOfLatestToast());
    }

    /**
     * paramStr is built by string concatenation, so roomName goes into the JSON unescaped.
     */
    private static Intent waiting(String roomName) {
        return new Intent(RuntimeEnvironment.getApplication(), VideoWaitingActivity.class)
                .putExtra("paramStr", "{\"room_name\":\"" + roomName + "\",\"channel_id\":\"alice_p2\"}");
    }
}
