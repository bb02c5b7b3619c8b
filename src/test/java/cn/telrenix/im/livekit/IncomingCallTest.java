package cn.telrenix.im.livekit;

import static cn.telrenix.im.livekit.CallTestSupport.await;
import static cn.telrenix.im.livekit.CallTestSupport.process;
import static cn.telrenix.im.livekit.CallTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import com.chat.base.endpoint.EndpointManager;
import com.chat.uikit.chat.msgmodel.GGVideoCallContent;

import io.livekit.android.LiveKitServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
        String roomName = Calls.of(api).peerCalls(BOB, ALICE, 1);
        ActivityController<LiveVideoReceivingActivity> controller = openIncoming();
        LiveVideoReceivingActivity incoming = controller.get();
        assertEquals(roomName, incoming.getRoomName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        incoming.findViewById(R.id.ivBtnAccept).performClick();
        await(() -> LiveKitServer.INSTANCE.connected(roomName).contains(ALICE));
        assertTrue(Calls.of(api).room(roomName).getJSONArray("accepted").contains(ALICE));
        await(() -> incoming.getHasRemoteParticipantJoined() && incoming.getLocalParticipant().isCameraEnabled());

        incoming.findViewById(R.id.ivHangUp).performClick();
        assertTrue(incoming.isFinishing());
        await(() -> !Calls.of(api).room(roomName).getJSONArray("cancels").isEmpty());
        assertTrue(Calls.of(api).room(roomName).getJSONArray("cancels").getJSONObject(0).getBooleanValue("joined"));
        controller.pause().stop().destroy();
    }

    @Test
    public void refusingEndsTheCallAndTheCallersCancelClosesTheScreen() throws Exception {
        ApiStandIn api = signIn(ALICE, "Alice");
        String refused = Calls.of(api).peerCalls(BOB, ALICE, 2);
        ActivityController<LiveVideoReceivingActivity> first = openIncoming();
        first.get().findViewById(R.id.ivBtnCancel).performClick();
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();
        await(() -> Calls.of(api).room(refused).getJSONArray("refused").contains(ALICE));

        List<Object> ended = new ArrayList<>();
        EndpointManager.getInstance().setMethod("cancel_rtc_notification", p -> ended.add("notification " + p));
        String cancelled = Calls.of(api).peerCalls(BOB, ALICE, 2);
        process(Lifecycle.Event.ON_STOP);
        ActivityController<LiveVideoReceivingActivity> controller = openIncoming();
        LiveVideoReceivingActivity second = controller.get();
        Calls.of(api).peerCancels(cancelled, BOB);
        assertTrue(second.isFinishing());
        assertTrue(GGVideoCallContent.isGroupRoomEnded(cancelled));
        assertTrue(ended.contains("notification " + cancelled));
        controller.pause().stop().destroy();
    }

    /** The app comes to the front: the pending call is fetched and its screen opened. */
    private static ActivityController<LiveVideoReceivingActivity> openIncoming() {
        Application app = RuntimeEnvironment.getApplication();
        process(Lifecycle.Event.ON_START);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveVideoReceivingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LiveVideoReceivingActivity.class, intent).setup();
    }
}
