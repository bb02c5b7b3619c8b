/*
 * Drives group voice calls through the app's own entry points. Each test signs a user in, has the
 * server side create a group room through Calls.of(api), and reaches GroupVoiceMeetingActivity in
 * one of several ways: the join_group_voice or create_video_call endpoints, a call record in the
 * group chat, or the incoming-call dialog. The activity is then built from the Intent that was
 * started. Results are read from three places: who LiveKitServer reports as connected, the room
 * record's invited, cancels, refused and ended fields, and the texts on the screen. Each test
 * leaves its call and runs its controllers to destroy.
 */
package cn.telrenix.im.livekit;

import static cn.telrenix.im.livekit.CallTestSupport.await;
import static cn.telrenix.im.livekit.CallTestSupport.signIn;
import static cn.telrenix.im.livekit.CallTestSupport.tapBubble;
import static cn.telrenix.im.livekit.CallTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.CreateVideoCallMenu;
import com.chat.uikit.chat.ChatActivity;
import com.chat.uikit.group.ChooseVideoCallMembersActivity;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannelMember;
import com.xinbida.wukongim.entity.WKChannelType;

import io.livekit.android.LiveKitServer;
import io.livekit.android.room.track.Track;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.api.ApiStandIn;
import standin.api.Calls;

@RunWith(RobolectricTestRunner.class)
public class GroupVoiceTest {
    private static final String ALICE = "alice_g1";
    private static final String BOB = "bob_g1";

    /**
     * Alice joins a room Bob started in group_g1 through join_group_voice, then the test checks
     * the meeting screen, the mic toggle, an invite and leaving.
     */
    @Test
    public void joiningAGroupVoiceCallShowsItsMembersInvitesAndLeaves() throws Exception {
        ApiStandIn api = signIn(ALICE, "Alice");
        Application app = RuntimeEnvironment.getApplication();
        // The returned room name keys every later lookup on the server side and in LiveKitServer.
        String roomName = Calls.of(api).peerCallsGroup(BOB, "group_g1", ALICE);
        JSONObject join = new JSONObject().put("roomName", roomName).put("channelId", "group_g1")
                .put("channelName", "Team").put("channelType", 2);
        // The endpoint returns true and starts the meeting screen by Intent, so the test takes
        // that Intent and builds the activity from it.
        assertEquals(true, EndpointManager.getInstance().invoke("join_group_voice", join));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(GroupVoiceMeetingActivity.class.getName(), intent.getComponent().getClassName());
        // Joining another user's room opens the meeting as a guest; the default of true makes a
        // missing isHost extra fail.
        assertFalse(intent.getBooleanExtra("isHost", true));
        ActivityController<GroupVoiceMeetingActivity> controller = Robolectric.buildActivity(GroupVoiceMeetingActivity.class, intent).setup();
        GroupVoiceMeetingActivity meeting = controller.get();
        await(() -> LiveKitServer.INSTANCE.connected(roomName).contains(ALICE));
        // The count reads "N people in the call", and 2 covers Bob and Alice.
        await(() -> text(meeting, R.id.participantCount).equals("2人在通话中"));
        assertEquals("Team", text(meeting, R.id.groupName));
        // Each control must be visible, laid out with a height, and carry a label.
        for (int id : new int[]{R.id.inviteButton, R.id.leaveButton, R.id.speakerButton, R.id.backButton}) {
            assertTrue(CallTestSupport.shown(meeting, id) && !text(meeting, id).isEmpty());
        }
        // The microphone starts on (麦克风已开, "mic on"), and one tap turns it to mic off.
        await(() -> text(meeting, R.id.micButton).equals("麦克风已开"));

        meeting.findViewById(R.id.micButton).performClick();
        await(() -> text(meeting, R.id.micButton).equals("麦克风已关"));

        // Inviting goes through invite_group_voice_members with the room name and the invitees.
        // The state line then counts them ("1 invited"), and the server lists carol_g1.
        CreateVideoCallMenu invite = new CreateVideoCallMenu();
        invite.roomName = roomName;
        invite.WKChannels = List.of(user("carol_g1"));
        assertEquals(true, EndpointManager.getInstance().invoke("invite_group_voice_members", invite));
        await(() -> text(meeting, R.id.meetingState).equals("已邀请 1 人"));
        assertTrue(Calls.of(api).room(roomName).getJSONArray("invited").contains("carol_g1"));

        // Leaving finishes the screen at once and files a cancel, but the room is not marked
        // ended; the caller's one-to-one hang-up in OutgoingCallTest does end its room.
        meeting.findViewById(R.id.leaveButton).performClick();
        assertTrue(meeting.isFinishing());
        await(() -> !Calls.of(api).room(roomName).getJSONArray("cancels").isEmpty());
        assertFalse(Calls.of(api).room(roomName).getBooleanValue("ended"));
        controller.pause().stop().destroy();
    }

    /**
     * A meeting that is minimised and then reopened from the bubble must be on the same room and
     * follow later joins.
     */
    @Test
    public void aMeetingReopenedFromTheBubbleFollowsWhoJoins() throws Exception {
        ApiStandIn api = signIn("alice_g6", "Alice");
        Application app = RuntimeEnvironment.getApplication();
        String roomName = Calls.of(api).peerCallsGroup("bob_g6", "group_g6", "alice_g6");
        JSONObject join = new JSONObject().put("roomName", roomName).put("channelId", "group_g6").put("channelType", 2);
        EndpointManager.getInstance().invoke("join_group_voice", join);
        ActivityController<GroupVoiceMeetingActivity> first = Robolectric.buildActivity(GroupVoiceMeetingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        await(() -> text(first.get(), R.id.participantCount).equals("2人在通话中"));

        // Minimised, the screen goes away with the call still on; the bubble opens it again.
        first.get().findViewById(R.id.backButton).performClick();
        // The first screen is destroyed before the bubble is tapped, so the count below can only
        // come from the reopened screen.
        first.pause().stop().destroy();
        Intent back = tapBubble();
        // The bubble's Intent carries the name of the room still running.
        assertEquals(roomName, back.getStringExtra("roomName"));
        ActivityController<GroupVoiceMeetingActivity> again = Robolectric.buildActivity(GroupVoiceMeetingActivity.class, back).setup();
        // A third participant joins on the server with a microphone track, and the reopened screen
        // must count three.
        LiveKitServer.INSTANCE.joinPeer(roomName, "carol_g6", Track.Source.MICROPHONE);
        await(() -> text(again.get(), R.id.participantCount).equals("3人在通话中"));
        again.get().findViewById(R.id.leaveButton).performClick();
        again.pause().stop().destroy();
    }

    /**
     * create_video_call with callType 2 for group_g2 opens a new room with Alice as host.
     */
    @Test
    public void aGroupVoiceCallStartedFromTheMemberPickerOpensTheMeetingAsHost() {
        ApiStandIn api = signIn(ALICE, "Alice");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CreateVideoCallMenu menu = new CreateVideoCallMenu();
        menu.channelID = "group_g2";
        menu.channelType = 2;
        menu.callType = 2;
        menu.WKChannels = List.of(user(BOB));
        assertEquals(true, EndpointManager.getInstance().invoke("create_video_call", menu));
        // The meeting is started asynchronously, so the test waits for an Intent before taking it.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(GroupVoiceMeetingActivity.class.getName(), intent.getComponent().getClassName());
        // The default of false makes a missing isHost extra fail.
        assertTrue(intent.getBooleanExtra("isHost", false));
        // The room this call created is the last room the server side recorded.
        String roomName = Calls.of(api).lastRoomName();
        ActivityController<GroupVoiceMeetingActivity> controller = Robolectric.buildActivity(GroupVoiceMeetingActivity.class, intent).setup();
        await(() -> LiveKitServer.INSTANCE.connected(roomName).contains(ALICE));
        controller.get().findViewById(R.id.leaveButton).performClick();
        controller.pause().stop().destroy();
    }

    /**
     * The call record in row 0 of the group chat opens the running meeting. Once both Alice and
     * Bob have left, the record reads 群语音已结束 ("group voice has ended").
     */
    @Test
    public void aGroupCallsRecordJoinsTheRunningCallAndReadsEndedOnceItHasEnded() {
        ApiStandIn api = signIn(ALICE, "Alice");
        Application app = RuntimeEnvironment.getApplication();
        String roomName = Calls.of(api).peerCallsGroup(BOB, "group_g4", ALICE);
        Intent open = new Intent(app, ChatActivity.class).putExtra("channelId", "group_g4").putExtra("channelType", WKChannelType.GROUP);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, open).setup();
        RecyclerView list = chat.get().findViewById(com.chat.uikit.R.id.recyclerView);
        // Rows bind on the main looper, so the test waits for row 0 to exist.
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Earlier starts are cleared so the next Intent taken is the one this tap caused.
        shadowOf(app).clearNextStartedActivities();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(com.chat.uikit.R.id.llyContent).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(GroupVoiceMeetingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(roomName, intent.getStringExtra("roomName"));
        ActivityController<GroupVoiceMeetingActivity> controller = Robolectric.buildActivity(GroupVoiceMeetingActivity.class, intent).setup();
        await(() -> LiveKitServer.INSTANCE.connected(roomName).contains(ALICE));

        controller.get().findViewById(R.id.leaveButton).performClick();
        // Alice's cancel must reach the server before Bob cancels, so both departures are recorded
        // in that order.
        await(() -> !Calls.of(api).room(roomName).getJSONArray("cancels").isEmpty());
        Calls.of(api).peerCancels(roomName, BOB);
        await(() -> "群语音已结束".equals(((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(com.chat.uikit.R.id.contentTv)).getText().toString()));
        controller.pause().stop().destroy();
        chat.pause().stop().destroy();
    }

    /**
     * The invite button opens ChooseVideoCallMembersActivity over the group's saved members, and
     * the member picked there is added to the room's invited list.
     */
    @Test
    public void theInviteButtonPicksAMemberWhoIsInvitedIntoTheCall() throws Exception {
        ApiStandIn api = signIn(ALICE, "Alice");
        Application app = RuntimeEnvironment.getApplication();
        String roomName = Calls.of(api).peerCallsGroup(BOB, "group_g5", ALICE);
        List<WKChannelMember> members = new ArrayList<>();
        // Four members are saved locally so the picker has a group to list; each member's id
        // doubles as its name.
        for (String uid : List.of(ALICE, BOB, "carol_g5", "dave_g5")) {
            WKChannelMember member = new WKChannelMember();
            member.channelID = "group_g5";
            member.channelType = WKChannelType.GROUP;
            member.memberUID = uid;
            member.memberName = uid;
            members.add(member);
        }
        WKIM.getInstance().getChannelMembersManager().saveOrUpdateChannelMembers(members);
        JSONObject join = new JSONObject().put("roomName", roomName).put("channelId", "group_g5").put("channelType", 2);
        EndpointManager.getInstance().invoke("join_group_voice", join);
        ActivityController<GroupVoiceMeetingActivity> controller = Robolectric.buildActivity(GroupVoiceMeetingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        await(() -> text(controller.get(), R.id.participantCount).equals("2人在通话中"));

        controller.get().findViewById(R.id.inviteButton).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ChooseVideoCallMembersActivity.class.getName(), intent.getComponent().getClassName());
        ChooseVideoCallMembersActivity picker = Robolectric.buildActivity(ChooseVideoCallMembersActivity.class, intent).setup().get();
        RecyclerView list = picker.findViewById(com.chat.uikit.R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        // Of the four saved members, two are offered.
        assertEquals(2, list.getAdapter().getItemCount());
        // Tapping row 0 selects it, and titleRightTv confirms the choice, after which the picker
        // finishes.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        picker.findViewById(com.chat.base.R.id.titleRightTv).performClick();
        await(picker::isFinishing);
        // ALICE is first on the list from the call that created the room; carol_g5 follows as the
        // member picked at row 0.
        assertEquals(List.of(ALICE, "carol_g5"), Calls.of(api).room(roomName).getJSONArray("invited"));
        controller.get().findViewById(R.id.leaveButton).performClick();
        controller.pause().stop().destroy();
    }

    /**
     * An incoming group call shows a dialog: its negative button refuses and its positive button
     * opens the meeting.
     */
    @Test
    public void anIncomingGroupCallShowsTheDialogToRefuseOrJoin() throws Exception {
        ApiStandIn api = signIn(ALICE, "Alice");
        Application app = RuntimeEnvironment.getApplication();
        // A resumed activity is on screen before the call arrives.
        Robolectric.buildActivity(Activity.class).setup();
        String refused = Calls.of(api).peerCallsGroup(BOB, "group_g3", ALICE);
        // The dialog is posted to the main looper, so the looper is idled before the latest dialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> Calls.of(api).room(refused).getJSONArray("refused").contains(ALICE));

        // The second call is answered, and the meeting it opens must carry this room's name, not
        // the refused room's name.
        String joined = Calls.of(api).peerCallsGroup(BOB, "group_g3", ALICE);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(GroupVoiceMeetingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(joined, intent.getStringExtra("roomName"));
    }

    private static String text(GroupVoiceMeetingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
