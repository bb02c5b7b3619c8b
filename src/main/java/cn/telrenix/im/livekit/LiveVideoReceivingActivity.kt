/*
 * Shows an incoming call, rings until the user accepts, refuses or 60 seconds pass, then joins the
 * call room and runs the in-call controls. initData either resumes a room that LiveKitManagerV2
 * already holds for the same roomName, or starts the ringing timeout. The accept button checks
 * permissions through AcceptPermissionListener, and onAccept gets the callee room from the
 * manager. Once that room is CONNECTED, handleRoomConnected sets up the camera, renderers, audio
 * routing and microphone intent. For 1:1 voice calls, monitorRemoteAudio then marks the call
 * connected when the peer's audio is subscribed. Each async step re-checks isCurrentRoom, and the
 * isExiting flag lets exitCalling report to the server only once.
 */
package cn.telrenix.im.livekit

import android.Manifest
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import cn.telrenix.im.livekit.databinding.ActLiveVideoReceivingBinding
import cn.telrenix.im.livekit.services.LiveKitModel
import com.chat.base.base.WKBaseActivity
import com.chat.base.config.WKApiConfig
import com.chat.base.config.WKConstants
import com.chat.base.endpoint.EndpointManager
import com.chat.base.glide.GlideUtils
import com.chat.base.net.IRequestResultListener
import com.chat.base.net.entity.CommonResponse
import com.chat.base.utils.WKPermissions
import com.chat.base.utils.WKToastUtils
import com.chat.base.utils.singleclick.SingleClickUtil
import com.twilio.audioswitch.AudioDevice
import com.xinbida.wukongim.entity.WKChannelType
import io.livekit.android.events.RoomEvent
import io.livekit.android.renderer.TextureViewRenderer
import io.livekit.android.room.Room
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.track.AudioTrack
import io.livekit.android.room.track.LocalTrackPublication
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.VideoTrack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The incoming call: rings with accept and refuse; once accepted it joins the room on the callee's
 * token and shows the call with the same controls as the caller's screen.
 */
class LiveVideoReceivingActivity : WKBaseActivity<ActLiveVideoReceivingBinding>() {
    /**
     * Room key from the intent, compared with the manager's roomName to detect a resumed call and
     * sent with the refuse or cancel request.
     */
    var roomName: String = ""
    var channelName: String = ""
    var channelId: String = ""
    var channelType: Byte = 0
    /**
     * 1 also asks for the camera permission and sets up the renderers; 2 hides the camera
     * controls.
     */
    var callType: Int = 1
    /**
     * Set to null in exitCalling, which makes isCurrentRoom fail for every coroutine still holding
     * the old room.
     */
    var room: Room? = null
    var localParticipant: LocalParticipant? = null
    var mineVideoTrack: LocalVideoTrack? = null
    private var targetVideoTrack: VideoTrack? = null
    var mineRender: TextureViewRenderer? = null
    private var showModal = 0 // 0: 主屏显示对方视频 1: 主屏显示自己视频
    /**
     * Cancelled by exitCalling so a timeout cannot fire after the user has already answered or
     * hung up.
     */
    var incomingTimeoutJob: Job? = null
    private var roomEventsJob: Job? = null
    private var mediaReadinessJob: Job? = null
    /**
     * Decides in exitCalling whether the server gets a refuse or a cancel with duration.
     */
    private var hasAccept = false
    /**
     * Set once by exitCalling; it stops a second exit and makes isCurrentRoom false for every
     * pending step.
     */
    var isExiting = false
    var participantDisconnectedAt = 0L
    /**
     * True once any remote participant has been seen; it is passed, with the start time, to
     * compute and report the talk time at hang-up.
     */
    var hasRemoteParticipantJoined = false
    var speakerphoneDesiredEnabled = false
    /**
     * Makes the setup in handleRoomConnected run once, even when both the resume path and the
     * connect path call it.
     */
    private var roomConnectedHandled = false
    /**
     * Built with whether the manager already held a room when this screen was created.
     */
    internal val videoForegroundRecovery = CallVideoForegroundRecovery(LiveKitManagerV2.instance.room != null)
    /**
     * The route-change callback may come off the main thread, so the update is posted to the UI
     * thread and dropped once the activity is finishing or destroyed.
     */
    internal val callAudioRouter = CallAudioRouter { device ->
        runOnUiThread {
            if (!isFinishing && !isDestroyed) {
                speakerphoneDesiredEnabled = device is AudioDevice.Speakerphone
                syncActionStatus()
            }
        }
    }
    /**
     * Read from LiveKitManagerV2, not owned by this screen, so the microphone intent and its
     * retrier are shared with the manager.
     */
    internal val audioRepairSession: CallAudioRepairSession<Room>
        get() = LiveKitManagerV2.instance.callAudioRepairSession

    override fun getViewBinding(): ActLiveVideoReceivingBinding {
        // Keeps the screen on while ringing and during the call; onDestroy clears the flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        return ActLiveVideoReceivingBinding.inflate(layoutInflater)
    }

    fun setHasAccept(accepted: Boolean) {
        hasAccept = accepted
    }

    override fun initData() {
        val manager = LiveKitManagerV2.instance
        // Missing extras fall back to empty strings, channel type 0 and callType 1.
        roomName = intent.getStringExtra("roomName") ?: ""
        channelName = intent.getStringExtra("channelName") ?: ""
        channelId = intent.getStringExtra("channelId") ?: ""
        channelType = intent.getByteExtra("channelType", 0)
        callType = intent.getIntExtra("callType", 1)
        wkVBinding.tvTargetName.text = channelName
        val imgURL = WKConstants.getAvatarURL(channelId, channelType)
        GlideUtils.getInstance().showImgAsBitmap(this, imgURL, wkVBinding.avatarView)
        GlideUtils.getInstance().showBlurImg(this, imgURL, wkVBinding.blurLogo, 25, 4)
        if (manager.room != null && manager.acceptConfig != null && manager.roomName == roomName) {
            // Back to the call in progress (from the bubble).
            hasAccept = true
            // onAccept hides the ringing controls and takes the room from the manager; then events
            // and connected handling resume without calling connect2Room.
            onAccept()
            // Peers already in the resumed room count as joined for the duration reported at
            // hang-up.
            hasRemoteParticipantJoined = room?.remoteParticipants?.isNotEmpty() == true
            collectEvents(true)
            // handleRoomConnected returns early unless this room is current and already CONNECTED.
            room?.let { lifecycleScope.launch { handleRoomConnected(it) } }
            return
        }
        wkVBinding.tvTargetStatus.text = if (callType == 1) "邀请你视频通话" else "邀请你语音通话"
        // Refuses the call after 60 s unless accepted; exitCalling cancels this job, and
        // lifecycleScope cancels it on destroy.
        incomingTimeoutJob = lifecycleScope.launch {
            delay(INCOMING_TIMEOUT_MS)
            if (!hasAccept) exitCalling(IncomingTimeoutResponseListener())
        }
    }

    override fun initListener() {
        SingleClickUtil.onSingleClick(wkVBinding.ivBtnAccept) {
            // Video calls need the microphone and camera; voice calls need only the microphone.
            val permissions = if (callType == 1) arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
            else arrayOf(Manifest.permission.RECORD_AUDIO)
            WKPermissions.getInstance().checkPermissions(AcceptPermissionListener(this), this, "通话需要麦克风和摄像头权限", *permissions)
        }
        SingleClickUtil.onSingleClick(wkVBinding.ivBtnCancel) { exitCalling() }
        SingleClickUtil.onSingleClick(wkVBinding.ivHangUp) { exitCalling() }
        SingleClickUtil.onSingleClick(wkVBinding.ivScope) { LiveKitManagerV2.instance.minimize(this) }
        SingleClickUtil.onSingleClick(wkVBinding.ivCoverStatus) { flipCameraForRoom() }
        SingleClickUtil.onSingleClick(wkVBinding.ivMicStatus) {
            // Ignored before the room exists; the desired state flips first, then
            // restoreMicrophoneIntent drives the SDK toward it with retries.
            val expectedRoom = room ?: return@onSingleClick
            audioRepairSession.microphoneDesiredEnabled = !audioRepairSession.microphoneDesiredEnabled
            lifecycleScope.launch { restoreMicrophoneIntent(expectedRoom) }
        }
        SingleClickUtil.onSingleClick(wkVBinding.ivSpeakerStatus) {
            // Stores the device the router actually selected, which may differ from the intended
            // toggle.
            speakerphoneDesiredEnabled = callAudioRouter.toggleOutput() is AudioDevice.Speakerphone
            syncActionStatus()
        }
        SingleClickUtil.onSingleClick(wkVBinding.ivCameraStatus) {
            lifecycleScope.launch {
                // Suspends until the SDK applies the camera change, then refreshes the labels.
                localParticipant?.let { it.setCameraEnabled(!it.isCameraEnabled) }
                syncActionStatus()
            }
        }
    }

    /** Accepted: the ringing controls give way to the call's, and the room is made for the callee. */
    fun onAccept() {
        GGVideoApplication.getInstance().stopRinging()
        // Clears the incoming-call notification for this room through the endpoint registry.
        EndpointManager.getInstance().invoke("cancel_rtc_notification", roomName)
        wkVBinding.llyAcceptBottom.visibility = View.GONE
        wkVBinding.llyActions.visibility = View.VISIBLE
        wkVBinding.llyBtnsContainer.visibility = View.VISIBLE
        wkVBinding.ivScope.visibility = View.VISIBLE
        wkVBinding.tvTargetStatus.text = "连接中…"
        // The manager supplies the callee room; localParticipant and the audio router are bound to
        // it before any connection exists.
        room = LiveKitManagerV2.instance.createAcceptVideoRoom(applicationContext, roomName, channelName, channelId, channelType, callType)
        localParticipant = room?.localParticipant
        callAudioRouter.bind(room)
        // Voice calls hide the camera toggle and camera switching.
        if (callType == 2) {
            wkVBinding.llyCamera.visibility = View.GONE
            wkVBinding.ivCoverStatus.visibility = View.GONE
        }
    }

    /** Follows the room's events; on the first collection the call time starts showing. */
    fun collectEvents(first: Boolean) {
        val currentRoom = room ?: return
        // Cancels any earlier collector so that each room event is handled once.
        roomEventsJob?.cancel()
        roomEventsJob = lifecycleScope.launch {
            currentRoom.events.events.collect(RoomEventCollector(this@LiveVideoReceivingActivity, currentRoom))
        }
        if (first) {
            // Duration ticks may arrive off the main thread, so each one is posted to Main before
            // touching views.
            LiveKitManagerV2.instance.startFlashDurationText { text ->
                lifecycleScope.launch(Dispatchers.Main) {
                    wkVBinding.tvCallTime.visibility = View.VISIBLE
                    wkVBinding.tvTargetStatus.visibility = View.GONE
                    wkVBinding.tvCallTime.text = text
                }
            }
        }
    }

    fun connect2Room() {
        val currentRoom = room ?: return
        // Without an accept config or token there is nothing to join, so this returns quietly.
        val token = LiveKitManagerV2.instance.acceptConfig?.token ?: return
        lifecycleScope.launch {
            try {
                connectCallRoom(currentRoom, WKApiConfig.rtcUrl, token, LiveKitManagerV2.instance.stabilityPolicy.connectTimeoutMs)
                handleRoomConnected(currentRoom)
            } catch (error: Exception) {
                // Scope cancellation is rethrown, but a TimeoutCancellationException counts as a
                // connect failure and ends the call.
                if (error is kotlinx.coroutines.CancellationException && error !is kotlinx.coroutines.TimeoutCancellationException) throw error
                // A failure on a room that was replaced or already exited is dropped without a
                // toast.
                if (!isCurrentRoom(currentRoom)) return@launch
                WKToastUtils.getInstance().showToast("语音连接失败，请检查网络后重试")
                exitCalling()
            }
        }
    }

    internal suspend fun handleRoomConnected(expectedRoom: Room) {
        // Runs once per activity, only for the current room in CONNECTED state; later calls return
        // at once.
        if (roomConnectedHandled || !isCurrentRoom(expectedRoom) || expectedRoom.state != Room.State.CONNECTED) return
        roomConnectedHandled = true
        localParticipant = expectedRoom.localParticipant
        // The camera is published only for video calls and is explicitly turned off for voice.
        expectedRoom.localParticipant.setCameraEnabled(callType == 1)
        if (callType == 1) {
            mineRender = wkVBinding.mineRender
            expectedRoom.initVideoRenderer(wkVBinding.mineRender)
            expectedRoom.initVideoRenderer(wkVBinding.targetRender)
        }
        callAudioRouter.bind(expectedRoom)
        callAudioRouter.selectPreferredOutput()
        // The stored microphone intent is applied with retries before the speaker flag and labels
        // are read.
        restoreMicrophoneIntent(expectedRoom)
        speakerphoneDesiredEnabled = isSpeakerphoneSelected()
        rebindForegroundVideoRenderers(expectedRoom)
        syncActionStatus()
        monitorRemoteAudio()
    }

    /**
     * Fails after exit or destroy, when the room was swapped, or when the manager no longer treats
     * the room as the active call room.
     */
    fun isCurrentRoom(expectedRoom: Room): Boolean =
        !isExiting && !isDestroyed && room === expectedRoom && LiveKitManagerV2.instance.isActiveCallRoom(expectedRoom)

    /**
     * Only 1:1 voice calls wait for the peer's audio; video and group calls skip the monitor.
     */
    fun requiresRemoteAudioReadiness(): Boolean = callType == 2 && channelType != WKChannelType.GROUP

    /**
     * A 1:1 voice call shows as connected once the caller's audio is subscribed: the start time is
     * set, 连接中… hides and the call time runs. One monitor per room, ticking every 500 ms.
     */
    fun monitorRemoteAudio() {
        // Keeps a single monitor: returns while one is active, after exit, or for calls that do
        // not need it.
        if (!requiresRemoteAudioReadiness() || mediaReadinessJob?.isActive == true || isExiting) return
        val currentRoom = room ?: return
        val manager = LiveKitManagerV2.instance
        val monitor = CallRemoteAudioMonitor(manager.callMediaReadinessPolicy)
        mediaReadinessJob = lifecycleScope.launch {
            while (isActive && isCurrentRoom(currentRoom)) {
                // Only the first remote participant is watched, and only while connected;
                // otherwise the state reports no peer.
                val remote = if (currentRoom.state == Room.State.CONNECTED) currentRoom.remoteParticipants.values.firstOrNull() else null
                val subscription = remote?.let { manager.getAudioPublication(it) }
                if (remote != null) hasRemoteParticipantJoined = true
                val state = RemoteAudioState(remote != null, subscription?.subscribed == true && subscription.track is AudioTrack,
                    subscription?.muted, subscription?.subscriptionAllowed == true)
                // The monitor gets a callback that can change the subscription; the start time is
                // set only on a MARK_CONNECTED tick while it is still 0.
                if (monitor.observe(SystemClock.elapsedRealtime(), state, { isCurrentRoom(currentRoom) }) { subscription?.setSubscribed(it) }
                    == CallMediaReadinessAction.MARK_CONNECTED && manager.startTimeMillis == 0L) {
                    // Wall-clock start, later used for the talk time sent when the call is
                    // cancelled.
                    manager.startTimeMillis = System.currentTimeMillis()
                    wkVBinding.tvTargetStatus.visibility = View.GONE
                    wkVBinding.tvCallTime.visibility = View.VISIBLE
                }
                // The loop ends when the job is cancelled or the room stops being current.
                delay(500)
            }
        }
    }

    fun isSpeakerphoneSelected(): Boolean = callAudioRouter.isSpeakerphoneSelected()

    fun syncActionStatus() {
        // No participant yet (still ringing), so the labels stay as laid out.
        val participant = localParticipant ?: return
        val mic = participant.isMicrophoneEnabled
        val camera = participant.isCameraEnabled
        val speaker = isSpeakerphoneSelected()
        // Selected means off: each icon is selected when its feature is disabled.
        wkVBinding.ivMicStatus.isSelected = !mic
        wkVBinding.tvMicStatus.text = if (mic) "麦克风已开" else "麦克风已关"
        wkVBinding.ivSpeakerStatus.isSelected = !speaker
        wkVBinding.tvSpeakerStatus.text = if (speaker) "扬声器已开" else "扬声器已关"
        wkVBinding.ivCameraStatus.isSelected = !camera
        wkVBinding.tvCameraStatus.text = if (camera) "摄像头已开" else "摄像头已关"
    }

    fun updateGroupParticipantStatus() {
        if (channelType == WKChannelType.GROUP) {
            wkVBinding.tvTargetStatus.visibility = View.VISIBLE
            // Adds one for the local user, so 2 remote participants show as 3 online.
            wkVBinding.tvTargetStatus.text = "群语音 · ${(room?.remoteParticipants?.size ?: 0) + 1}人在线"
        }
    }

    /** The local and the remote camera on the two views, by [showModal]. */
    fun rebindForegroundVideoRenderers(currentRoom: Room) {
        // Returns until handleRoomConnected has set mineRender, which it does only for video
        // calls.
        val render = mineRender ?: return
        if (!isCurrentRoom(currentRoom)) return
        val localTrack = LiveKitManagerV2.instance.getVideoTrack(currentRoom.localParticipant) as? LocalVideoTrack
        val remoteTrack = currentRoom.remoteParticipants.values.firstOrNull()?.let { LiveKitManagerV2.instance.getVideoTrack(it) }
        // Every old and new track is first detached from both views, so no track keeps a stale
        // renderer; distinct avoids removing the same track twice.
        listOfNotNull(mineVideoTrack, targetVideoTrack, localTrack, remoteTrack).distinct().forEach {
            it.removeRenderer(wkVBinding.targetRender)
            it.removeRenderer(render)
        }
        mineVideoTrack = localTrack
        targetVideoTrack = remoteTrack
        // Mode 0 puts the local camera in the small view and the peer in the main view; any other
        // value swaps them.
        localTrack?.addRenderer(if (showModal == 0) render else wkVBinding.targetRender)
        remoteTrack?.addRenderer(if (showModal == 0) wkVBinding.targetRender else render)
        // The small view turns invisible, keeping its layout space, when there is no local track.
        render.visibility = if (localTrack != null) View.VISIBLE else View.INVISIBLE
    }

    fun restoreVideoAfterForeground() {
        val currentRoom = room ?: return
        // Voice calls have no video to recover.
        if (callType != 1) return
        // The recovery object uses the camera flag and the still-current check to decide whether
        // to re-enable the local track and rebind the views.
        videoForegroundRecovery.recover(
            currentRoom.localParticipant.isCameraEnabled,
            { isCurrentRoom(currentRoom) && currentRoom.state == Room.State.CONNECTED },
            { (LiveKitManagerV2.instance.getVideoTrack(currentRoom.localParticipant) as? LocalVideoTrack)?.enabled = true },
            { rebindForegroundVideoRenderers(currentRoom) },
        )
    }

    suspend fun restoreAudioAfterReconnect() {
        val expectedRoom = room ?: return
        // The SDK's microphone mute state is reconciled to the stored intent first, then routing
        // is restored, and the labels refresh after 200 ms.
        restoreSdkMicrophoneIntent(expectedRoom)
        callAudioRouter.bind(expectedRoom)
        callAudioRouter.restoreSelection()
        syncActionStatusLater(200L)
    }

    fun restoreSdkMicrophoneIntent(expectedRoom: Room) {
        val microphones = expectedRoom.localParticipant.trackPublications.values
            .filterIsInstance<LocalTrackPublication>()
            .filter { it.source == Track.Source.MICROPHONE }
        // Only local microphone publications are passed in; the callback sets each one's muted
        // flag.
        reconcileReconnectedMicrophone(microphones, audioRepairSession.microphoneDesiredEnabled, { isCurrentRoom(expectedRoom) }) { publication, muted ->
            publication.muted = muted
        }
    }

    private suspend fun restoreMicrophoneIntent(expectedRoom: Room) {
        val participant = expectedRoom.localParticipant
        val retrier = audioRepairSession.microphoneRetrier
        val wanted = audioRepairSession.microphoneDesiredEnabled
        if (wanted) {
            // Enabling is retried once with a doubled wait; SUPERSEDED (the room is no longer
            // current) is not recorded as a failure.
            val result = retrier.publish({ participant.setMicrophoneEnabled(true) }, { participant.isMicrophoneEnabled }, { isCurrentRoom(expectedRoom) })
            audioRepairSession.microphoneOperationFailed = result == MicrophonePublishResult.FAILED
        } else {
            // A disable counts as failed unless the microphone is verified off after the wait.
            audioRepairSession.microphoneOperationFailed =
                !retrier.disable({ participant.setMicrophoneEnabled(false) }, { participant.isMicrophoneEnabled }, { isCurrentRoom(expectedRoom) })
        }
        // The labels show whatever state the SDK reached, even after a failure.
        syncActionStatus()
    }

    /** The caller asks for this microphone to be published again (audio repair). */
    fun handlePeerMicrophoneRepairRequest(expectedRoom: Room, event: RoomEvent.DataReceived) {
        // tryRespond gets the sender, the sole peer's identity (null when there are zero or
        // several peers) and whether this is a 1:1 voice call, and decides whether to answer.
        if (!audioRepairSession.tryRespond(expectedRoom, event.topic, event.data, event.participant?.identity?.toString(),
                expectedRoom.remoteParticipants.values.singleOrNull()?.identity?.toString(),
                requiresRemoteAudioReadiness(), expectedRoom.remoteParticipants.size)
        ) return
        // Re-applies the current microphone intent through the shared retrier.
        lifecycleScope.launch { restoreMicrophoneIntent(expectedRoom) }
    }

    /** Not yet accepted: refuses the call; in the call: ends it on the server with its talk time. */
    fun exitCalling(listener: IRequestResultListener<CommonResponse> = EmptyCommonResponseListener()) {
        // Repeated taps, the timeout and onDestroy can all reach here; only the first call
        // proceeds.
        if (isExiting) return
        isExiting = true
        incomingTimeoutJob?.cancel()
        roomEventsJob?.cancel()
        GGVideoApplication.getInstance().stopRinging()
        // Before accepting, the server is told the call was refused; after accepting, it is
        // cancelled with the join flag and duration.
        if (!hasAccept) {
            LiveKitModel.getInstance().videoCallRefuse(roomName, listener)
        } else {
            val startTime = LiveKitManagerV2.instance.startTimeMillis
            val duration = CallConnectionEvidence.durationMs(hasRemoteParticipantJoined, startTime, System.currentTimeMillis())
            LiveKitModel.getInstance().videoCallCancel(roomName, "", hasRemoteParticipantJoined, duration, listener)
        }
        // The manager tears down the shared call state before this screen finishes.
        LiveKitManagerV2.instance.exitCalling(applicationContext)
        // Clearing room makes isCurrentRoom false for any coroutine still running.
        room = null
        finish()
    }

    override fun scrollToFinishActivity() {
        // Swipe-to-finish minimizes the call instead of ending it.
        LiveKitManagerV2.instance.minimize(this)
    }

    override fun onStop() {
        // Video calls record going to the background so the next resume can restore the video.
        if (callType == 1) videoForegroundRecovery.onBackground()
        super.onStop()
    }

    override fun onPostResume() {
        super.onPostResume()
        // Posted so the recovery runs after the current resume pass.
        wkVBinding.root.post { restoreVideoAfterForeground() }
    }

    override fun onDestroy() {
        roomEventsJob?.cancel()
        callAudioRouter.release()
        super.onDestroy()
        // A real close ends the call, but not a configuration change, a minimize, or an exit
        // already in progress.
        if (!isChangingConfigurations && !LiveKitManagerV2.instance.isMinimized && !isExiting) exitCalling()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private companion object {
        /** An unanswered call stops ringing and is refused after a minute. */
        const val INCOMING_TIMEOUT_MS = 60_000L
    }
}
