/*
 * Runs one group voice call screen on top of the shared LiveKitManagerV2. initData either reuses
 * the manager's room when it already belongs to this roomName, or creates a room and connects with
 * a host token from the intent or a member token from an accept request. Room events and every
 * user action call showMembers, which rebuilds the member list and labels from the room's current
 * state. leave is the only way out that reports the call to the server, and the leaving flag makes
 * it run once and stops a Disconnected event from finishing the screen a second time.
 */
package cn.telrenix.im.livekit

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import cn.telrenix.im.livekit.databinding.ActGroupVoiceMeetingBinding
import cn.telrenix.im.livekit.services.AcceptRes
import cn.telrenix.im.livekit.services.CreateRoomRes
import cn.telrenix.im.livekit.services.LiveKitModel
import com.chat.base.base.WKBaseActivity
import com.chat.base.config.WKApiConfig
import com.chat.base.endpoint.EndpointManager
import com.chat.base.utils.WKToastUtils
import com.xinbida.wukongim.WKIM
import io.livekit.android.events.RoomEvent
import io.livekit.android.events.collect
import io.livekit.android.room.Room
import kotlinx.coroutines.launch

/**
 * A group voice call: the host enters with the room create_video_call made, a member joins on an
 * accept token; it shows who is in the call, with mic, speaker and leave.
 */
class GroupVoiceMeetingActivity : WKBaseActivity<ActGroupVoiceMeetingBinding>() {
    private var roomName = ""
    private var channelId = ""
    /**
     * Defaults to 2 when the intent carries no channelType.
     */
    private var channelType: Byte = 2
    private var room: Room? = null
    /**
     * Set only by leave; it keeps leave from running twice and makes the Disconnected handler and
     * onDestroy skip their own exits.
     */
    private var leaving = false

    override fun getViewBinding() = ActGroupVoiceMeetingBinding.inflate(layoutInflater)

    override fun initData() {
        roomName = intent.getStringExtra("roomName") ?: ""
        channelId = intent.getStringExtra("channelId") ?: ""
        channelType = intent.getByteExtra("channelType", 2)
        val channelName = intent.getStringExtra("channelName") ?: ""
        wkVBinding.groupName.text = channelName
        // Stays until showMembers finds the room CONNECTED.
        wkVBinding.meetingState.text = "连接中…"
        // Each time the endpoint reports the invited uids, the state line shows how many there
        // are; a value that is not a Collection counts as 0. The handler is removed in onDestroy.
        EndpointManager.getInstance().setMethod("group_voice_invites_updated") { uids ->
            wkVBinding.meetingState.text = "已邀请 ${(uids as? Collection<*>)?.size ?: 0} 人"
            null
        }
        val manager = LiveKitManagerV2.instance
        // Coming back to a call that is still running, for example from the minimised bubble,
        // reattaches to the same room without reconnecting or asking for a new token.
        if (manager.room != null && manager.roomName == roomName) {
            room = manager.room
            collectEvents(manager.room ?: return)
            showMembers()
            return
        }
        room = manager.createAcceptVideoRoom(applicationContext, roomName, channelName, channelId, channelType, 2)
        // The host already has a token from the create response, passed in the roomToken extra; it
        // is kept in roomConfig on the manager before connecting.
        if (intent.getBooleanExtra("isHost", false)) {
            manager.roomConfig = CreateRoomRes().apply {
                room_name = roomName
                token = intent.getStringExtra("roomToken")
            }
            connect(manager.roomConfig?.token)
        } else {
            // A member must first accept the call on the server; a response without a token shows
            // the server's message and leaves, which also tells the server the call ended for this
            // user.
            LiveKitModel.getInstance().videoCallAccept(roomName) { _, msg, res: AcceptRes? ->
                if (res?.token == null) {
                    WKToastUtils.getInstance().showToast(msg)
                    leave()
                } else {
                    manager.acceptConfig = res
                    connect(res.token)
                }
            }
        }
    }

    override fun initListener() {
        // Minimising keeps the room open; onDestroy then skips leave because the manager reports
        // isMinimized.
        wkVBinding.backButton.setOnClickListener { LiveKitManagerV2.instance.minimize(this) }
        wkVBinding.leaveButton.setOnClickListener { leave() }
        // The group's members to invite, picked in the members screen of the chat module.
        wkVBinding.inviteButton.setOnClickListener {
            // The screen is started by class name, so it lives in another module; the uids already
            // in the call go with it as inCallUids.
            startActivity(Intent().setClassName(this, "com.chat.uikit.group.ChooseVideoCallMembersActivity")
                .putExtra("roomName", roomName)
                .putExtra("channelId", channelId)
                .putStringArrayListExtra("inCallUids", ArrayList(identities())))
        }
        wkVBinding.micButton.setOnClickListener {
            val participant = room?.localParticipant ?: return@setOnClickListener
            // Toggles the mic in a coroutine tied to the activity, then refreshes the mic label
            // from the new state.
            lifecycleScope.launch {
                participant.setMicrophoneEnabled(!participant.isMicrophoneEnabled)
                showMembers()
            }
        }
        wkVBinding.speakerButton.setOnClickListener {
            val current = room ?: return@setOnClickListener
            // The label reads on only when flipAudioDevice reports the speakerphone as the new
            // device.
            wkVBinding.speakerButton.text = if (LiveKitManagerV2.instance.flipAudioDevice(current) == "Speakerphone") "扬声器已开" else "扬声器已关"
        }
    }

    private fun collectEvents(current: Room) {
        // Each call starts a collector that lasts as long as the activity's lifecycleScope; only
        // joins, leaves, local publishes and disconnects are handled.
        lifecycleScope.launch {
            current.events.collect { event ->
                when (event) {
                    is RoomEvent.ParticipantConnected, is RoomEvent.ParticipantDisconnected, is RoomEvent.TrackLocalPublished -> showMembers()
                    is RoomEvent.Disconnected -> if (!leaving) finish()
                    else -> Unit
                }
            }
        }
    }

    private fun connect(token: String?) {
        val current = room ?: return
        collectEvents(current)
        lifecycleScope.launch {
            try {
                // Connects with the manager's connect timeout and an empty token when none was
                // given.
                connectCallRoom(current, WKApiConfig.rtcUrl, token ?: "", LiveKitManagerV2.instance.stabilityPolicy.connectTimeoutMs)
                // The start time is set only while it is still 0, so coming back to a running call
                // keeps the first start time for the duration sent by leave.
                if (LiveKitManagerV2.instance.startTimeMillis == 0L) LiveKitManagerV2.instance.startTimeMillis = System.currentTimeMillis()
                current.localParticipant.setMicrophoneEnabled(true)
                showMembers()
            } catch (error: Exception) {
                // TimeoutCancellationException is a CancellationException, so a connect timeout
                // must be excluded here; it falls through to the failure toast, while other
                // cancellations, such as the activity's scope ending, are rethrown.
                if (error is kotlinx.coroutines.CancellationException && error !is kotlinx.coroutines.TimeoutCancellationException) throw error
                WKToastUtils.getInstance().showToast("语音连接失败，请检查网络后重试")
                leave()
            }
        }
    }

    /** The uids in the call, this user first. */
    private fun identities(): List<String> {
        val current = room ?: return emptyList()
        // A local participant without an identity is left out, so with 2 remote participants the
        // list has 2 or 3 entries.
        return listOfNotNull(current.localParticipant.identity?.value) + current.remoteParticipants.keys.map { it.value }
    }

    /** The members in the call (this user first) and the mic state. */
    private fun showMembers() {
        val current = room ?: return
        val identities = identities()
        wkVBinding.participantCount.text = "${identities.size}人在通话中"
        // Any state other than CONNECTED, including reconnecting, shows the connecting text.
        wkVBinding.meetingState.text = if (current.state == Room.State.CONNECTED) "通话中" else "连接中…"
        wkVBinding.participantList.removeAllViews()
        for (uid in identities) {
            // Names come from the channel cache with channel type 1; a missing or empty name falls
            // back to the raw uid.
            val name = WKIM.getInstance().channelManager.getChannel(uid, 1.toByte())?.channelName
            wkVBinding.participantList.addView(TextView(this).apply { text = if (name.isNullOrEmpty()) uid else name })
        }
        wkVBinding.micButton.text = if (current.localParticipant.isMicrophoneEnabled) "麦克风已开" else "麦克风已关"
    }

    /** Leaves the call: the server is told (it ends the room when the call is over for all). */
    private fun leave() {
        if (leaving) return
        leaving = true
        val manager = LiveKitManagerV2.instance
        // Counts as joined only if the room is connected at the moment of leaving.
        val joined = room?.state == Room.State.CONNECTED
        // The talk time sent to the server comes from the manager's start time and now.
        val duration = CallConnectionEvidence.durationMs(joined, manager.startTimeMillis, System.currentTimeMillis())
        LiveKitModel.getInstance().videoCallCancel(roomName, "", joined, duration, EmptyCommonResponseListener())
        manager.exitCalling(applicationContext)
        // Clearing the room makes any later click or showMembers call return early.
        room = null
        finish()
    }

    override fun onDestroy() {
        EndpointManager.getInstance().remove("group_voice_invites_updated")
        super.onDestroy()
        // Leaves only on a real close: not on a configuration change, not while the call is
        // minimised, and not after leave already ran.
        if (!isChangingConfigurations && !LiveKitManagerV2.instance.isMinimized && !leaving) leave()
    }
}
