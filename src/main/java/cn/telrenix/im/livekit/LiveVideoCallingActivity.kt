/*
 * Screen for a LiveKit call, video when callType is 1 and voice when it is 2, in a direct or group
 * channel. initData either seeds a new room from intent extras or reattaches to the room already
 * held by LiveKitManagerV2.instance, and once permissions are granted it connects, collects room
 * events and drives the UI from them. For direct voice calls a 500 ms polling loop
 * (monitorRemoteAudio) decides when the call counts as live and when to recover, and recovery
 * swaps in a whole new room through replaceAudioRoom, limited by a shared recovery budget. After
 * every suspension, isCurrentRoom checks let work for a replaced room stop. Microphone intent and
 * an operation counter live in the shared audio repair session, so a newer toggle supersedes older
 * publish or disable attempts. Ending goes through exitCalling and then finishExitCalling, which
 * runs once.
 */
package cn.telrenix.im.livekit

import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope

import cn.telrenix.im.livekit.databinding.ActLiveVideoCallingBinding
import cn.telrenix.im.livekit.services.CreateRoomRes
import cn.telrenix.im.livekit.services.LiveKitModel

import com.chat.base.WKBaseApplication
import com.chat.base.base.WKBaseActivity
import com.chat.base.config.WKApiConfig
import com.chat.base.config.WKConstants
import com.chat.base.endpoint.EndpointManager
import com.chat.base.glide.GlideUtils
import com.chat.base.net.IRequestResultListener
import com.chat.base.net.entity.CommonResponse
import com.chat.base.utils.AndroidUtilities
import com.chat.base.utils.WKLogUtils
import com.chat.base.utils.WKToastUtils
import com.chat.base.utils.singleclick.SingleClickUtil
import com.twilio.audioswitch.AudioDevice
import com.xinbida.wukongim.entity.WKChannelType

import io.livekit.android.events.RoomEvent
import io.livekit.android.events.collect
import io.livekit.android.renderer.SurfaceViewRenderer
import io.livekit.android.renderer.TextureViewRenderer
import io.livekit.android.room.Room
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.track.AudioTrack
import io.livekit.android.room.track.LocalTrackPublication
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.RemoteVideoTrack
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.VideoTrack
import io.livekit.android.util.flow

import java.util.Locale

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

import livekit.org.webrtc.VideoSink

/**
 * The room is owned by LiveKitManagerV2.instance and this class keeps only a reference, so a
 * recreated or reopened activity reattaches to the same call rather than starting another.
 */
class LiveVideoCallingActivity : WKBaseActivity<ActLiveVideoCallingBinding>() {
    /**
     * Set in both branches of initData; reading it before initData runs throws.
     */
    lateinit var channelName:String
    lateinit var channelId:String
    var channelType:Byte = 0
    /**
     * 1 selects the video paths and 2 the voice paths throughout; a fresh call defaults to 1 when
     * the intent has no value.
     */
    var callType:Int = 0
    /**
     * Replaced by replaceAudioRoom during recovery; isCurrentRoom compares against this exact
     * instance to tell live work from work on a replaced room.
     */
    var room:Room? = null
    /**
     * Refilled lazily from room in syncActionStatus and reset whenever a room connects or is
     * replaced.
     */
    var localParticipant:LocalParticipant?=null
    var targetParticipant:Participant?=null
    /**
     * Null until initFloatWindow runs; initFloatWindow returns early while it is set, and
     * releaseRender clears it so the window can be set up again.
     */
    var mineRender:TextureViewRenderer?=null
    /**
     * The local and remote tracks currently attached to the two renderers, used by the swap,
     * rebind and release steps to detach the right ones.
     */
    private var mineVideoTrack:LocalVideoTrack?=null
    private var targetVideoTrack:VideoTrack?=null
    val float_tag_video_mine = "pop_live_call_float_render"
    /**
     * Every renderer mapping (click swap, rebind, release, camera visibility) reads this value to
     * decide which track sits in which view.
     */
    private var showModal:Int = 0 // 0: 默认模式 主屏显示对方视频 1:主屏显示自己视频
    //邀请的成员uid
    private var inviteUIDs = arrayListOf<String>()
    /**
     * collectEvents cancels and replaces this job, so only one collector runs, and it follows the
     * current room.
     */
    private var roomEventsJob: Job? = null
    /**
     * Holds the latest remote first-frame bind; a new bind or releaseRender cancels the previous
     * one.
     */
    private var remoteVideoBindingJob: Job? = null
    /**
     * Retries attaching the remote track until a first frame arrives, driven by
     * bindRemoteVideoWithFirstFrameCheck.
     */
    private val remoteVideoBindingRetrier =
        VideoTrackBindingRetrier<VideoTrack>()
    /**
     * The monitorRemoteAudio loop; while it is active, further calls to monitorRemoteAudio do
     * nothing, so at most one loop runs.
     */
    private var mediaReadinessJob: Job? = null
    /**
     * Guards connect2Room so a second call while a connect is in flight does nothing.
     */
    private var initialConnectJob: Job? = null
    /**
     * At most one transport recovery runs at a time; startAudioTransportRecovery returns while
     * this job is active.
     */
    private var audioRecoveryJob: Job? = null
    /**
     * Set when the readiness monitor asks for recovery and cleared on a remote microphone
     * subscribe, a subscribe failure or a new readiness mark; it lets MARK_CONNECTED run again
     * after a recovery.
     */
    private var audioRecoveryInProgress = false
    /**
     * A delayed five second microphone health check started after each reconnect; a newer
     * reconnect cancels the older check.
     */
    private var microphoneReconnectCheckJob: Job? = null
    /**
     * Follows the output the router reports, updated on device changes, on toggles and after a
     * connect.
     */
    private var speakerphoneDesiredEnabled: Boolean = false
    /**
     * Sent with the cancel request and used for the call duration, so it becomes true as soon as
     * any remote participant is seen.
     */
    private var hasRemoteParticipantJoined = false

    /**
     * The session lives in the manager singleton, so microphone intent, failure state and
     * operation ids survive the activity being recreated.
     */
    internal fun getAudioRepairSession(): CallAudioRepairSession<Room> {
        return LiveKitManagerV2.instance.callAudioRepairSession
    }

    /**
     * Stored in the shared repair session rather than on the activity, so a reattached screen
     * keeps the user's last microphone choice.
     */
    private var microphoneDesiredEnabled: Boolean
        get() = getAudioRepairSession().microphoneDesiredEnabled
        set(value) {
            getAudioRepairSession().microphoneDesiredEnabled = value
        }
    /**
     * Taken from the session each time, so publish and disable retries share its state across
     * activity instances.
     */
    private val microphonePublishRetrier: MicrophonePublishRetrier
        get() = getAudioRepairSession().microphoneRetrier
    /**
     * Set once by exitCalling; isCurrentRoom checks it, so every pending room operation stops once
     * an exit begins.
     */
    private var isExiting: Boolean = false
    /**
     * finishExitCalling can be reached from the cancel request's success, its failure and a
     * timeout; this flag lets only the first of them run.
     */
    private var exitCleanupStarted = false
    /**
     * Holds the wall-clock time of a Disconnected event and is reset to 0 on reconnecting,
     * reconnect, peer join, room replacement and exit.
     */
    private var participantDisconnectedAt: Long = 0L
    /**
     * Becomes true on the first MARK_CONNECTED so the live UI is not set up again on every poll.
     */
    private var peerMediaConnectedHandled = false
    /**
     * One-shot guard for handleRoomConnected; replaceAudioRoom resets it so the replacement room
     * gets its own connect handling.
     */
    private var roomConnectedHandled = false
    /**
     * True only while replaceAudioRoom runs, so handleRoomConnected restores the audio output
     * captured before the swap instead of keeping the router's default.
     */
    private var preserveSelectedOutputOnConnect = false
    /**
     * Created with whether a room already existed, which separates a reattached screen from a
     * fresh call.
     */
    private val videoForegroundRecovery =
        CallVideoForegroundRecovery(LiveKitManagerV2.instance.room != null)
    /**
     * The device callback is moved to the UI thread and skipped once the activity is finishing or
     * destroyed, so it never touches dead views.
     */
    private val callAudioRouter =
        CallAudioRouter { device ->
            runOnUiThread {
                if (!isFinishing && !isDestroyed) {
                    speakerphoneDesiredEnabled = device is AudioDevice.Speakerphone
                    renderSpeakerState(speakerphoneDesiredEnabled)
                }
            }
        }

    /**
     * Window flags are set together with inflation so they hold for the whole call; onDestroy
     * clears the keep-screen-on flag again.
     */
    override fun getViewBinding(): ActLiveVideoCallingBinding {
        // 保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // 设置全屏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN)
        return ActLiveVideoCallingBinding.inflate(layoutInflater)
    }

    /**
     * Registers the peer-accepted endpoint for this screen; onDestroy removes it under the same
     * name.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EndpointManager.getInstance().setMethod("live_video_peer_accepted") {
            onPeerAccepted()
            // The endpoint handler returns no result.
            null
        }
        // 收起键盘
        EndpointManager.getInstance().invoke("chat_keyboard_dismiss", null)
    }

    /**
     * Only video calls record going to the background, so restoreVideoAfterForeground has
     * something to recover when the screen comes back.
     */
    override fun onStop() {
        if (callType == 1) {
            videoForegroundRecovery.onBackground()
        }
        super.onStop()
    }

    /**
     * The restore is posted so it runs on a later pass of the main loop, after resume has
     * completed and the view hierarchy is attached.
     */
    override fun onPostResume() {
        super.onPostResume()
        wkVBinding.root.post { restoreVideoAfterForeground() }
    }

    /**
     * Returns at once for a voice call or with no room. Otherwise it hands the recovery helper the
     * camera state, a check that the room is still current, connected and resumed, an action that
     * re-enables the local track and an action that rebuilds the renderers.
     */
    private fun restoreVideoAfterForeground() {
        val currentRoom = room ?: return
        if (callType != 1) return
        val local = currentRoom.localParticipant
        val localTrack = LiveKitManagerV2.instance
            .getVideoTrack(local) as? LocalVideoTrack
        try {
            videoForegroundRecovery.recover(
                local.isCameraEnabled,
                {
                    isCurrentRoom(currentRoom) &&
                        currentRoom.state == Room.State.CONNECTED &&
                        lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
                },
                { localTrack?.enabled = true },
                {
                    // releaseRender may have cleared the float window while in the background, so
                    // it is rebuilt before rebinding.
                    if (mineRender == null) {
                        initFloatWindow(false)
                    }
                    rebindForegroundVideoRenderers(currentRoom)
                },
            )
        } catch (throwable: Exception) {
            // Only the exception class is logged, and the call goes on without video restored.
            Log.w("PeerVideo", "foreground video restore failed: ${throwable.javaClass.simpleName}")
        }
    }

    /**
     * Rebuilds both renderers from the room's current tracks: it first detaches every known track,
     * old or new, from both views, then attaches the fresh ones by showModal. Only the first
     * remote participant is considered.
     */
    private fun rebindForegroundVideoRenderers(currentRoom: Room) {
        if (!isCurrentRoom(currentRoom) || mineRender == null) return
        val local = currentRoom.localParticipant
        val localTrack = LiveKitManagerV2.instance.getVideoTrack(local) as? LocalVideoTrack
        // mineRender was checked non-null just above; checkNotNull gives a non-null local for the
        // lambdas below.
        val render = checkNotNull(mineRender)
        val remote = currentRoom.remoteParticipants.values.firstOrNull()
        val remoteTrack =
            remote?.let { LiveKitManagerV2.instance.getVideoTrack(it) }
        // distinct stops the same track being detached twice when the cached and fresh references
        // are one object.
        listOf(mineVideoTrack, targetVideoTrack, localTrack, remoteTrack)
            .filterNotNull()
            .distinct()
            .forEach { track ->
                track.removeRenderer(wkVBinding.targetRender)
                track.removeRenderer(render)
            }
        // The cached fields are replaced so later swaps and releaseRender act on the tracks now
        // attached.
        mineVideoTrack = localTrack
        targetVideoTrack = remoteTrack
        targetParticipant = remote

        localTrack?.let {
            // In mode 0 the local camera goes to the small view; in mode 1 it goes to the large
            // one.
            it.addRenderer(if (showModal == 0) render else wkVBinding.targetRender)
        }
        remoteTrack?.let {
            it.addRenderer(if (showModal == 0) wkVBinding.targetRender else render)
        }
        // Remote video counts as shown only when a track exists and the camera publication is not
        // muted; a missing publication is treated as unmuted.
        val hasRemoteVideo =
            remoteTrack != null &&
                remote?.getTrackPublication(Track.Source.CAMERA)?.muted != true
        // The large view shows remote video in mode 0 and the local camera in mode 1. For example,
        // in mode 0 with the local camera on and the remote camera muted, the large view becomes
        // INVISIBLE and the small one VISIBLE.
        wkVBinding.targetRender.visibility =
            if (if (showModal == 0) hasRemoteVideo else local.isCameraEnabled) View.VISIBLE
            else View.INVISIBLE
        render.visibility =
            if (if (showModal == 0) local.isCameraEnabled else hasRemoteVideo) View.VISIBLE
            else View.INVISIBLE
        Log.i(
            "PeerVideo",
            "foreground video restored camera=${local.isCameraEnabled};remote=${remoteTrack != null}",
        )
    }

    /**
     * The original bottom padding is read once, outside the listener, so repeated inset passes do
     * not stack up. For example, 16 px plus a 48 px navigation bar gives 64 px each time, never
     * 112 px.
     */
    override fun applyWindowInsets() {
        val container = wkVBinding.llyBtnsContainer
        val paddingBottom = container.paddingBottom // 保留原有底部padding
        
        ViewCompat.setOnApplyWindowInsetsListener(wkVBinding.root) { _, insets ->
            val systemInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            container.setPadding(
                container.paddingLeft,
                container.paddingTop,
                container.paddingRight,
                paddingBottom + systemInsets.bottom
            )
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
        
        // 请求应用insets
        ViewCompat.requestApplyInsets(wkVBinding.root)
    }

    /**
     * A fresh call takes its channel, call type and room credentials from the intent and connects
     * only after permissions are granted. When the manager already holds a room, for example after
     * minimizing, the screen copies its state from the manager and refreshes the buttons at once.
     */
    override fun initData() {
        if (LiveKitManagerV2.instance.room == null) {
            channelName = intent.getStringExtra("channelName") ?: ""
            channelId = intent.getStringExtra("channelId") ?: ""
            channelType = intent.getByteExtra("channelType",0)
            channelType = intent.getByteExtra("channelType",0)
            // A missing extra falls back to 1, the video path.
            callType = intent.getIntExtra("callType", 1)
            inviteUIDs = intent.getStringArrayListExtra("inviteUIDs") ?: arrayListOf()
            // The room create_video_call made: its name and the caller's token.
            LiveKitManagerV2.instance.roomConfig = CreateRoomRes().apply {
                room_name = intent.getStringExtra("roomName")
                token = intent.getStringExtra("roomToken")
            }
            // An absent room name becomes empty, which later makes exitCalling skip the server
            // cancel request.
            LiveKitManagerV2.instance.roomName = LiveKitManagerV2.instance.roomConfig?.room_name ?: ""
        } else {
            room = LiveKitManagerV2.instance.room
            // A reattached call with anyone already in the room counts as joined for the cancel
            // request.
            hasRemoteParticipantJoined = room?.remoteParticipants?.isNotEmpty() == true
            // The router must be bound before syncActionStatus reads the speaker state.
            callAudioRouter.bind(room)
            localParticipant = room?.localParticipant
            channelName = LiveKitManagerV2.instance.channelName
            channelId = LiveKitManagerV2.instance.channelId
            channelType = LiveKitManagerV2.instance.channelType
            callType = LiveKitManagerV2.instance.callType
            syncActionStatus()
        }

        // 语音通话
        if (callType == 2) {
            initAudioView()
        }

        // The callback runs only when every needed permission is held or granted; if any is denied
        // the call is neither created nor connected.
        requestNeededPermissions {
            // The manager is checked again here because the permission result can arrive well
            // after initData returned.
            if (LiveKitManagerV2.instance.room == null) {
                room = LiveKitManagerV2.instance.createVideoRoom(applicationContext, channelName, channelId, channelType, callType)
                callAudioRouter.bind(room)
                localParticipant = room?.localParticipant
                // Events are collected on the main dispatcher so handlers can touch views
                // directly.
                lifecycleScope.launch {
                    collectEvents()
                }
                // connect2Room only starts a job in lifecycleScope, which runs on the main
                // dispatcher by default; the IO launch affects only its guard checks.
                lifecycleScope.launch(Dispatchers.IO) {
                    connect2Room()
                }
            } else {
                WKLogUtils.d("calllog   第二次启动..........")
                // collectEvents launches its own job, so it needs no coroutine here.
                collectEvents()
                lifecycleScope.launch {
                    // Reapplies the stored microphone intent and the selected audio output to the
                    // existing room.
                    restoreAudioAfterReconnect()
                }
                // Started again on reattach so the call keeps its background service.
                LiveKitManagerV2.instance.startKeepLiveService(applicationContext)
                if (callType == 1) {
                    // Any renderer or binding failure ends the call instead of leaving a screen
                    // without video.
                    try {
                        room?.initVideoRenderer(wkVBinding.targetRender)
                        LiveKitManagerV2.instance.getTargetParticipant()?.let {
                            initTargetRender(it)
                        }
                        lifecycleScope.launch {
                            restoreAudioReadinessOrVideoCall()
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        exitCalling()
                        // finish is also called directly so the screen closes even while
                        // exitCalling waits for the server.
                        finish()
                    }
                } else {
                    // A direct voice call waits for remote audio again; a group voice call goes
                    // straight to the live UI.
                    restoreAudioReadinessOrVideoCall()
                }
            }
        }
    }


    /**
     * SingleClickUtil debounces each button, so a quick double tap triggers one action.
     */
    override fun initListener() {
        SingleClickUtil.onSingleClick(wkVBinding.ivBtnCancel) {
            exitCalling()
        }
        SingleClickUtil.onSingleClick(wkVBinding.ivAudioBtnCancel) {
            exitCalling()
        }
        SingleClickUtil.onSingleClick(wkVBinding.ivCoverStatus) {
            lifecycleScope.launch {
                // switchCamera suspends, so it runs in a coroutine; without a local track it does
                // nothing.
                mineVideoTrack?.switchCamera()
            }
        }
        SingleClickUtil.onSingleClick(wkVBinding.ivScope) {
            LiveKitManagerV2.instance.minimize(this)
        }
        SingleClickUtil.onSingleClick(wkVBinding.ivMicStatus) {
            toggleMicrophone()
        }
        SingleClickUtil.onSingleClick(wkVBinding.ivSpeakerStatus) {
            lifecycleScope.launch {
                // The desired speaker flag is read back from the router after the toggle, because
                // the device that was actually picked may differ from a simple flip.
                callAudioRouter.toggleOutput()
                speakerphoneDesiredEnabled = isSpeakerphoneSelected()
                syncActionStatus()
            }
        }
        SingleClickUtil.onSingleClick(wkVBinding.ivCameraStatus) {
            lifecycleScope.launch {
                // Does nothing without a local participant; the buttons refresh only after
                // setCameraEnabled returns.
                localParticipant?.let {
                    it.setCameraEnabled(!it.isCameraEnabled)
                    syncActionStatus()
                }
            }
        }

        // Each ACTION_DOWN toggles the button bar; the view's own onTouchEvent result is returned
        // so normal touch handling still happens.
        wkVBinding.llyFullTouch.setOnTouchListener { v, event ->
            WKLogUtils.d("calllog --llyFullTouch--OnTouch  action: ${event.action}")
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (wkVBinding.llyBtnsContainer.visibility == View.VISIBLE) {
                    wkVBinding.llyBtnsContainer.visibility = View.INVISIBLE
                } else {
                    wkVBinding.llyBtnsContainer.visibility = View.VISIBLE
                }
            }
            v.onTouchEvent(event)
        }
    }

    // 初始化浮窗
    fun initFloatWindow(first: Boolean) {
        if (mineRender != null) {
            return
        }
        mineRender = wkVBinding.mineRender
        room?.initVideoRenderer(wkVBinding.mineRender)
        // Clips the surface to the view's outline so it takes the view's background shape.
        mineRender?.setClipToOutline(true)
        mineRender?.visibility = View.VISIBLE
        lifecycleScope.launch {
            if (first) {
                localParticipant?.let {
                    mineVideoTrack = LiveKitManagerV2.instance.getVideoTrack(it) as? LocalVideoTrack
                }
            }
            mineRender?.let { mineVideoTrack?.addRenderer(it) }
        }
        // Swap example: in mode 0 the local track is in the small view and the remote in the large
        // one; a tap moves local to the large view, remote to the small one, and sets mode 1.
        mineRender?.setOnClickListener {
            //targetRender放在mineRender的位置上
            if (showModal == 0) {
                mineVideoTrack?.removeRenderer(mineRender!!)
                targetVideoTrack?.removeRenderer(wkVBinding.targetRender)
                mineVideoTrack?.addRenderer(wkVBinding.targetRender)
                targetVideoTrack?.addRenderer(mineRender!!)
                showModal = 1
            } else {//mineRender放在targetRender的位置上
                mineVideoTrack?.removeRenderer(wkVBinding.targetRender)
                targetVideoTrack?.removeRenderer(mineRender!!)
                mineVideoTrack?.addRenderer(mineRender!!)
                targetVideoTrack?.addRenderer(wkVBinding.targetRender)
                showModal = 0
            }
        }
    }

    /**
     * Cancels any earlier collector and binds to the room present at launch; after a room
     * replacement this runs again so only the new room's events are handled.
     */
    fun collectEvents() {
        roomEventsJob?.cancel()
        roomEventsJob = lifecycleScope.launch {
            val currentRoom = room ?: return@launch
            currentRoom.events.collect { event ->

                when (event) {
                    is RoomEvent.TrackLocalPublished -> {
                        // A local camera publication in a video call becomes the small view's
                        // track, and the buttons refresh once the default 120 ms delay has passed.
                        if (event.publication.source == Track.Source.CAMERA && callType == 1) {
                            mineVideoTrack = event.publication.track as LocalVideoTrack?
                            initFloatWindow(true)
                            syncActionStatusLater()
                        } else if (event.publication.source == Track.Source.MICROPHONE) {
                            syncActionStatusLater()
                        }
                    }
                    is RoomEvent.TrackUnpublished -> {
                        if (event.publication.source == Track.Source.MICROPHONE) {
                            syncActionStatusLater()
                        }
                    }
                    is RoomEvent.TrackSubscribed -> {
                        // A remote microphone subscribe is recorded in the session by track sid,
                        // ends any recovery in progress and makes sure the readiness loop runs,
                        // which is a no-op outside direct voice calls.
                        if (event.publication.source == Track.Source.MICROPHONE) {
                            getAudioRepairSession().markMicrophoneTrackSubscribed(
                                event.publication.sid,
                            )
                            audioRecoveryInProgress = false
                            monitorRemoteAudio()
                        }
                        // In video calls, remote video goes through the first-frame check rather
                        // than being attached directly.
                        if (callType == 1 && event.track is RemoteVideoTrack) {
                            bindRemoteVideoWithFirstFrameCheck(event.participant)
                        }
                    }
                    is RoomEvent.DataReceived -> {
                        // Data messages are checked as possible microphone repair requests from
                        // the peer.
                        handlePeerMicrophoneRepairRequest(currentRoom, event)
                    }
                    is RoomEvent.TrackSubscriptionFailed -> {
                        // A failed subscription is recorded, polling restarts and a full transport
                        // recovery with peer repair is tried; both steps do nothing outside direct
                        // voice calls.
                        audioRecoveryInProgress = false
                        getAudioRepairSession().markMicrophoneSubscriptionFailed(
                            event.sid,
                        )
                        monitorRemoteAudio()
                        startAudioTransportRecovery(currentRoom)
                    }
                    is RoomEvent.ParticipantConnected -> {
                        // A joining peer stops the ringing. Direct voice calls wait for audio
                        // readiness before showing the live UI; other calls start the clock at
                        // once, keeping an earlier start time if one is set.
                        hasRemoteParticipantJoined = true
                        LiveKitManagerV2.instance.peerAccepted = true
                        participantDisconnectedAt = 0L
                        GGVideoApplication.getInstance().stopRinging()
                        if (requiresRemoteAudioReadiness()) monitorRemoteAudio()
                        else {
                            // The start time is set only when still 0, so a rejoin does not reset
                            // the call duration.
                            if (LiveKitManagerV2.instance.startTimeMillis == 0L) LiveKitManagerV2.instance.startTimeMillis = System.currentTimeMillis()
                            onLiving()
                        }
                    }
                    is RoomEvent.ParticipantDisconnected -> {
                        // Direct voice calls try to recover the transport. Other calls wait 60 s,
                        // after which only a voice call with an empty room hangs up; video calls
                        // are not ended here.
                        if (requiresRemoteAudioReadiness()) startAudioTransportRecovery(currentRoom)
                        else lifecycleScope.launch {
                            delay(PARTICIPANT_DISCONNECT_GRACE_MS)
                            if (currentRoom.remoteParticipants.isEmpty() && callType == 2) {
                                exitCalling()
                            }
                        }
                    }
                    is RoomEvent.Disconnected -> {
                        if (!isExiting && !isDestroyed) {
                            // Records when the link dropped and shows the reconnecting text;
                            // events that arrive during exit or after destroy are ignored.
                            participantDisconnectedAt = System.currentTimeMillis()
                            wkVBinding.tvCallTime.visibility = View.GONE
                            wkVBinding.tvTargetStatus.visibility = View.VISIBLE
                            wkVBinding.tvTargetStatus.text = "网络已断开，正在重连…"
                        }
                    }
                    is RoomEvent.Reconnecting -> {
                        if (!isExiting && !isDestroyed) {
                            // Reconnecting shows the same text as Disconnected but clears the
                            // disconnect time.
                            participantDisconnectedAt = 0L
                            wkVBinding.tvCallTime.visibility = View.GONE
                            wkVBinding.tvTargetStatus.visibility = View.VISIBLE
                            wkVBinding.tvTargetStatus.text = "网络已断开，正在重连…"
                        }
                    }
                    is RoomEvent.Reconnected -> {
                        if (!isExiting && !isDestroyed) {
                            participantDisconnectedAt = 0L
                            wkVBinding.tvCallTime.visibility = View.VISIBLE
                            wkVBinding.tvTargetStatus.visibility = View.GONE
                            // After a reconnect the microphone and output are restored first.
                            // Direct voice calls then still go through transport recovery, which
                            // returns early while another recovery runs or once the budget cannot
                            // begin; others show the live UI.
                            lifecycleScope.launch {
                                restoreAudioAfterReconnect()
                                if (requiresRemoteAudioReadiness()) {
                                    startAudioTransportRecovery(currentRoom)
                                } else {
                                    onLiving()
                                }
                            }
                        }
                    }
                    else -> Unit
                }
            }
        }
    }


    // 初始化语音视图
    fun initAudioView() {
        if (callType == 2) {
            wkVBinding.llyUserContainer.visibility = View.VISIBLE
            wkVBinding.tvTargetName.text = channelName
            wkVBinding.blurLogo.visibility = View.VISIBLE
            var imgURL = WKConstants.getAvatarURL(channelId, channelType)
            GlideUtils.getInstance()
                .showImgAsBitmap(this, imgURL, wkVBinding.avatarView)
            GlideUtils.getInstance()
                .showBlurImg(this, imgURL, wkVBinding.blurLogo, 25, 4)
            wkVBinding.llyAudioCancel.visibility = View.VISIBLE
            wkVBinding.llyCameraStatus.visibility = View.GONE
            wkVBinding.targetRender.visibility = View.GONE
            wkVBinding.ivCoverStatus.visibility = View.GONE
            updateGroupParticipantStatus()
        }
    }

    /**
     * Counts remote participants plus one for this device, shown only for group voice. For
     * example, 2 remote participants give a total of 3; with no room the total is 1.
     */
    private fun updateGroupParticipantStatus() {
        if (channelType == WKChannelType.GROUP && callType == 2) {
            val participants = room?.remoteParticipants?.size ?: 0
            val totalParticipants = participants + 1
            wkVBinding.tvTargetStatus.visibility = View.VISIBLE
            wkVBinding.tvTargetStatus.text = "群语音 · ${totalParticipants}人在线"
        }
    }

    // 通话中视图
    fun onLiving() {
        if (callType == 1) {
            wkVBinding.llyUserContainer.visibility = View.GONE
            wkVBinding.llyActions.visibility = View.VISIBLE
        }
        if (callType == 2) {
            wkVBinding.rlyVideoBottom.visibility = View.GONE
            wkVBinding.llyActions.visibility = View.VISIBLE
            var params = (wkVBinding.llyActions.layoutParams as ViewGroup.MarginLayoutParams)
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, AndroidUtilities.dp2px(applicationContext, 88f))
            wkVBinding.llyActions.layoutParams = params
        }
        wkVBinding.llyBtnsContainer.visibility = View.VISIBLE
        // The status text is hidden here and then shown again by updateGroupParticipantStatus for
        // group voice, so this order must stay.
        wkVBinding.tvTargetStatus.visibility = View.GONE
        updateGroupParticipantStatus()
        wkVBinding.ivScope.visibility = View.VISIBLE
        wkVBinding.tvCallTime.visibility = View.VISIBLE
        syncActionStatus()
        // The duration ticker is started on the default dispatcher, and each text update is moved
        // back to the main dispatcher before touching the view.
        lifecycleScope.launch(Dispatchers.Default) {
            LiveKitManagerV2.instance.startFlashDurationText { text ->
                // 显示通话时长
                lifecycleScope.launch(Dispatchers.Main) {
                    wkVBinding.tvCallTime.text = text
                }
            }
        }
    }

    // 初始化对方视频
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun initTargetRender(par:Participant?) {
        if (room == null || par == null || targetVideoTrack != null) return
        targetParticipant = par
        // Each change to the publication list is mapped to the current camera publication, and
        // then to that publication's track, or null when it is gone.
        val videoTrackPubFlow = par::videoTrackPublications.flow
            .map { par.getTrackPublication(Track.Source.CAMERA) }
            .flatMapLatest { pub -> if (pub != null) pub::track.flow else flowOf(null) }
        lifecycleScope.launch {
            videoTrackPubFlow.collectLatest { track ->
                setupTargetVideoIfNeeded(track as? VideoTrack, wkVBinding.targetRender)
            }
        }
        // targetParticipant was just set from a non-null par, so the assertion holds.
        val videoTrack = LiveKitManagerV2.instance.getVideoTrack(targetParticipant!!)
        if (videoTrack != null) {
            setupTargetVideoIfNeeded(videoTrack, wkVBinding.targetRender)
        }
    }

    /**
     * A null track is ignored, so the last video stays bound when the camera track disappears.
     * Otherwise the renderer is taken off the previous track before the new one is attached; a
     * repeat of the same track is detached and attached again.
     */
    private fun setupTargetVideoIfNeeded(videoTrack: VideoTrack?, renderer: SurfaceViewRenderer) {
        if (videoTrack == null) {
            return
        }
        targetVideoTrack?.removeRenderer(renderer)
        targetVideoTrack = videoTrack
        videoTrack.addRenderer(renderer)
    }

    /**
     * Cancels any earlier bind so only the newest attempt runs. The retrier gets the track lookup,
     * attach, detach and first-frame wait, plus a check that the room is still current and the
     * participant still in it; only RENDERED and FAILED are logged.
     */
    private fun bindRemoteVideoWithFirstFrameCheck(participant: Participant) {
        remoteVideoBindingJob?.cancel()
        remoteVideoBindingJob = lifecycleScope.launch {
            val result = remoteVideoBindingRetrier.bind(
                { LiveKitManagerV2.instance.getVideoTrack(participant) },
                { track -> setupTargetVideoIfNeeded(track, wkVBinding.targetRender) },
                { track -> track.removeRenderer(wkVBinding.targetRender) },
                { track -> awaitFirstRemoteVideoFrame(track) },
                {
                    val currentRoom = room
                    currentRoom != null &&
                        isCurrentRoom(currentRoom) &&
                        currentRoom.remoteParticipants.values.contains(participant)
                },
            )
            when (result) {
                VideoTrackBindingResult.RENDERED ->
                    Log.i("PeerVideo", "remote first frame rendered")

                VideoTrackBindingResult.FAILED ->
                    Log.e("PeerVideo", "remote first frame timed out")

                else -> Unit
            }
        }
    }

    /**
     * Attaches a temporary sink that completes the deferred on the first frame. It returns true if
     * a frame arrives within 2500 ms and false on timeout, and finally removes the sink even when
     * cancelled. Later frames find the deferred already complete and change nothing.
     */
    private suspend fun awaitFirstRemoteVideoFrame(
        track: VideoTrack,
    ): Boolean {
        val rendered = CompletableDeferred<Unit>()
        val sink =
            VideoSink {
                rendered.complete(Unit)
            }
        track.addRenderer(sink)
        return try {
            withTimeoutOrNull(REMOTE_VIDEO_FIRST_FRAME_TIMEOUT_MS) { rendered.await() } != null
        } finally {
            track.removeRenderer(sink)
        }
    }

    /**
     * Does nothing when exiting, destroyed or already connecting, and silently stops when the room
     * config or room is missing. Every failure branch first checks that the room is still current,
     * so a replaced room failing does not end the call.
     */
    fun connect2Room() {
        if (isExiting || isDestroyed || initialConnectJob?.isActive == true) return
        initialConnectJob = lifecycleScope.launch {
            val attempt = LiveKitManagerV2.instance.roomConfig ?: return@launch
            val currentRoom = room ?: return@launch
            try {
                Log.i(
                    "CallerLink",
                    "caller connect host=${Uri.parse(WKApiConfig.rtcUrl).host}",
                )
                connectCallRoom(
                    currentRoom,
                    WKApiConfig.rtcUrl,
                    attempt.token,
                    LiveKitManagerV2.instance.stabilityPolicy
                        .connectTimeoutMs,
                )
                if (!isCurrentRoom(currentRoom)) return@launch
                Log.i("CallerLink", "caller connected")
                handleRoomConnected(currentRoom)
            } catch (error: TimeoutCancellationException) {
                if (!isCurrentRoom(currentRoom)) return@launch
                Log.e("CallerLink", "caller connect timed out")
                RtcDiagnostics.report(
                    applicationContext,
                    LiveKitManagerV2.instance.roomName,
                    "initial_transport_timeout",
                    "reconnecting",
                    "primary_transport_unavailable",
                )
                if (requiresRemoteAudioReadiness()) {
                    startAudioTransportRecovery(currentRoom, false)
                } else {
                    WKToastUtils.getInstance()
                        .showToast("通话连接超时，请稍后再试")
                    exitCalling()
                }
            } catch (error: CancellationException) {
                Log.i("CallerLink", "caller connect cancelled with activity")
                // Rethrown so that cancellation with the activity stops the coroutine instead of
                // being treated as a failed connect.
                throw error
            } catch (error: Exception) {
                if (!isCurrentRoom(currentRoom)) return@launch
                Log.e("CallerLink", "caller connect failed: ${error.javaClass.simpleName}")
                WKToastUtils.getInstance().showToast("语音连接失败，请检查网络后重试")
                exitCalling()
            }
        }
    }

    /**
     * Detaches tracks using the current mode: in mode 1 the remote track is on the small view and
     * the local track on the large one. The pending first-frame bind is cancelled first so it
     * cannot attach again afterwards.
     */
    fun releaseRender() {
        remoteVideoBindingJob?.cancel()
        remoteVideoBindingJob = null
        if (showModal == 0) {
            if (mineRender != null) {
                mineVideoTrack?.removeRenderer(mineRender!!)
            }
            if (targetVideoTrack != null) {
                targetVideoTrack?.removeRenderer(wkVBinding.targetRender)
            }
        } else {
            if (mineRender != null) {
                targetVideoTrack?.removeRenderer(mineRender!!)
            }
            if (mineVideoTrack != null) {
                mineVideoTrack?.removeRenderer(wkVBinding.targetRender)
            }
        }
        mineRender = null
        mineVideoTrack = null
        targetVideoTrack = null
    }

    /**
     * Runs once through isExiting. It stops every job and the readiness policy before releasing
     * renderers, then tells the server the call ended. Without a room name it finishes at once;
     * otherwise cleanup runs on the request's success, its failure or after 1.5 s, whichever comes
     * first.
     */
    fun exitCalling() {
        if (isExiting) return
        isExiting = true
        initialConnectJob?.cancel()
        getAudioRepairSession().stop()
        roomEventsJob?.cancel()
        audioRecoveryJob?.cancel()
        participantDisconnectedAt = 0L
        mediaReadinessJob?.cancel()
        LiveKitManagerV2.instance.callMediaReadinessPolicy.stop()
        releaseRender()
        val roomName = LiveKitManagerV2.instance.roomConfig?.room_name
        if (roomName.isNullOrEmpty()) {
            finishExitCalling()
            return
        }

        val startTime = LiveKitManagerV2.instance.startTimeMillis
        val endTime = System.currentTimeMillis()
        // The duration sent to the server comes from whether a peer ever joined plus the start and
        // end times.
        val duration = CallConnectionEvidence.durationMs(hasRemoteParticipantJoined, startTime, endTime)
        LiveKitModel.getInstance().videoCallCancel(roomName, "",hasRemoteParticipantJoined, duration, object : IRequestResultListener<CommonResponse>{
            override fun onSuccess(response: CommonResponse?) {
                runOnUiThread { finishExitCalling() }
            }

            override fun onFail(code: Int, msg: String?) {
                WKLogUtils.e("LiveVideoCallingActivity cancel failed: $code $msg")
                runOnUiThread { finishExitCalling() }
            }

        })
        // Fallback in case the cancel request does not answer in time; finishExitCalling's own
        // guard makes any later call a no-op.
        wkVBinding.root.postDelayed(
            {
                finishExitCalling()
            },
            CANCEL_REQUEST_TIMEOUT_MS,
        )
    }

    /**
     * Clears the shared room config, lets the manager end the call and cancels lifecycleScope, so
     * every coroutine of this activity stops and later launches in it do not run. Dispose errors
     * are printed and ignored so the room is still released.
     */
    private fun finishExitCalling() {
        if (exitCleanupStarted) return
        exitCleanupStarted = true
        LiveKitManagerV2.instance.roomConfig = null
        LiveKitManagerV2.instance.exitCalling(applicationContext)
        lifecycleScope.cancel()
        //先释放 localParticipant，再释放 room
        try {
            room?.localParticipant?.dispose()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        room?.release()
        room = null
        finish()
    }

    /**
     * Swiping back minimizes the call rather than ending it.
     */
    override fun scrollToFinishActivity() {
        LiveKitManagerV2.instance.minimize(this)
    }

    /**
     * Leaving through Home minimizes the call unless the screen is already closing or exiting.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (!isFinishing && !isExiting) {
            LiveKitManagerV2.instance.minimize(this)
        }
    }

    /**
     * Jobs and renderers are released on every destroy. The call is ended only when the destroy is
     * not a configuration change, the call is not minimized (`isMinimized`), and no exit is already
     * under way.
     */
    override fun onDestroy() {
        roomEventsJob?.cancel()
        audioRecoveryJob?.cancel()
        mediaReadinessJob?.cancel()
        // Removes the endpoint registered in onCreate, so a late peer-accepted signal does not
        // reach a destroyed screen.
        EndpointManager.getInstance().remove("live_video_peer_accepted")
        callAudioRouter.release()
        releaseRender()
        super.onDestroy()
        if (!isChangingConfigurations && !LiveKitManagerV2.instance.isMinimized && !isExiting) {
            exitCalling()
        }
        // Clears the keep-screen-on flag set in getViewBinding.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        WKLogUtils.d("calllog : onDestroy  isMinimized ${LiveKitManagerV2.instance.isMinimized}")
    }

    /**
     * Only a voice call still waiting for the peer shows the answered text; the view update is
     * posted to the UI thread so the endpoint may call it from any thread.
     */
    private fun onPeerAccepted() {
        if (hasRemoteParticipantJoined || callType != 2) return
        runOnUiThread {
            wkVBinding.tvTargetStatus.visibility = View.VISIBLE
            wkVBinding.tvTargetStatus.text = "对方已接听，正在连接…"
        }
    }

    /**
     * True only for a one-to-one voice call. It gates the readiness loop, every transport recovery
     * and the reconnect recovery choices.
     */
    private fun requiresRemoteAudioReadiness(): Boolean =
        callType == 2 && channelType != WKChannelType.GROUP

    private fun restoreAudioReadinessOrVideoCall() {
        if (requiresRemoteAudioReadiness()) monitorRemoteAudio() else onLiving()
    }

    /**
     * Polls every 500 ms while the manager still holds this room. Each pass checks the transport
     * watchdog, builds the remote audio state, samples diagnostics, feeds the packet watchdog and
     * lets the readiness monitor pick an action. A watchdog timeout or a packet stall starts
     * recovery without peer repair and ends the loop.
     */
    private fun monitorRemoteAudio() {
        if (!requiresRemoteAudioReadiness() || mediaReadinessJob?.isActive == true || isExiting) {
            return
        }
        val currentRoom = room ?: return
        val manager = LiveKitManagerV2.instance
        val monitor =
            CallRemoteAudioMonitor(
                manager.callMediaReadinessPolicy,
            )
        val diagnosticPolicy = CallDiagnosticSamplingPolicy()
        val reconnectWatchdog =
            CallTransportWatchdog(
                manager.stabilityPolicy.reconnectTimeoutMs,
            )
        val mediaDiagnostics = CallMediaDiagnostics()
        val audioPacketWatchdog = CallAudioPacketWatchdog()
        mediaReadinessJob = lifecycleScope.launch {
            // The loop ends once the manager holds a different room; replaceAudioRoom also cancels
            // this job directly.
            while (isActive && !isExiting && manager.room == currentRoom) {
                val now = SystemClock.elapsedRealtime()
                // A transport timeout leads to recovery only when the stability policy is on and
                // no recovery budget is already in use.
                if (
                    manager.stabilityPolicy.enabled &&
                    reconnectWatchdog.timedOut(
                        currentRoom.state == Room.State.CONNECTED,
                        now,
                    ) &&
                    !manager.recoveryBudget.isActive()
                ) {
                    RtcDiagnostics.report(
                        applicationContext,
                        manager.roomName,
                        "transport_reconnect_timeout",
                        "reconnecting",
                    )
                    startAudioTransportRecovery(currentRoom, false)
                    break
                }
                // Outside CONNECTED no peer is assumed, so the state reports no peer and no
                // subscription.
                val remote =
                    if (
                        currentRoom.state == Room.State.CONNECTED
                    ) {
                        currentRoom.remoteParticipants.values.firstOrNull()
                    } else {
                        null
                    }
                val subscription =
                    remote?.let { manager.getAudioPublication(it) }
                // Subscribed needs both the subscribed flag and an actual AudioTrack; with no
                // publication, muted stays null and resubscribe is not allowed.
                val state =
                    RemoteAudioState(
                        peerPresent = remote != null,
                        subscribed =
                            subscription?.subscribed == true &&
                                subscription.track is AudioTrack,
                        muted = subscription?.muted,
                        canResubscribe = subscription?.subscriptionAllowed == true,
                    )
                val detail =
                    "room=${currentRoom.state};peer=${state.peerPresent};" +
                        "subscribed=${state.subscribed};muted=${state.muted};" +
                        "allowed=${state.canResubscribe};" +
                        "mic=${currentRoom.localParticipant.isMicrophoneEnabled};" +
                    "speaker=${isSpeakerphoneSelected()}"
                // The sampling policy decides from time and the detail string whether this pass
                // reports health and RTP stats.
                if (diagnosticPolicy.shouldReport(now, detail)) {
                    RtcDiagnostics.report(
                        applicationContext,
                        manager.roomName,
                        "audio_health",
                        currentRoom.state.toString(),
                        detail = detail,
                    )
                    RtcDiagnostics.reportRtpStats(
                        applicationContext,
                        manager.roomName,
                        currentRoom,
                    ) { manager.room == currentRoom && isCurrentRoom(currentRoom) }
                }
                if (mediaDiagnostics.shouldSample(now)) {
                    // Sampling errors other than cancellation turn into a null sample, which the
                    // packet watchdog still receives.
                    val sample =
                        try {
                            mediaDiagnostics.sample(
                                applicationContext,
                                manager.roomName,
                                currentRoom,
                                now,
                            ) { isCurrentRoom(currentRoom) }
                        } catch (error: CancellationException) {
                            throw error
                        } catch (error: Exception) {
                            null
                        }
                    // Sampling may suspend, so the room is checked again before acting on the
                    // result.
                    if (!isCurrentRoom(currentRoom)) break
                    if (audioPacketWatchdog.observe(sample, now)) {
                        RtcDiagnostics.report(
                            applicationContext,
                            manager.roomName,
                            "remote_audio_packets_stalled",
                            currentRoom.state.toString(),
                            cause = "rx_packets_no_progress",
                            detail = "packets=${sample?.packets};window_ms=20000",
                        )
                        startAudioTransportRecovery(currentRoom, false)
                        break
                    }
                }
                // Seeing a peer in the room counts as joined even before audio is ready, which
                // also stops the ringing.
                if (remote != null) {
                    hasRemoteParticipantJoined = true
                    manager.peerAccepted = true
                    participantDisconnectedAt = 0L
                    GGVideoApplication.getInstance().stopRinging()
                }
                try {
                    // The monitor is given a currentness check and a way to toggle the
                    // publication's subscription; the action it returns decides the UI step below.
                    when (
                        monitor.observe(
                            now,
                            state,
                            { isCurrentRoom(currentRoom) },
                            { subscribed -> subscription?.setSubscribed(subscribed) },
                        )
                    ) {
                        CallMediaReadinessAction.MARK_CONNECTED -> {
                            // Skipped once already handled, unless the audio is subscribed and a
                            // recovery is in progress. So the first mark shows the live UI, and a
                            // mark after a successful recovery shows it again and clears the
                            // recovery flag.
                            if (
                                peerMediaConnectedHandled &&
                                (!state.subscribed || !audioRecoveryInProgress)
                            ) {
                                // 已处理过连接，不重复标记
                            } else {
                                peerMediaConnectedHandled = true
                                audioRecoveryInProgress = false
                                // The start time is kept when already set, so a recovery does not
                                // restart the call clock.
                                if (manager.startTimeMillis == 0L) {
                                    manager.startTimeMillis = System.currentTimeMillis()
                                }
                                onLiving()
                                manager.startKeepLiveService(applicationContext)
                                Log.i("PeerCall", "caller remote_audio_ready")
                                RtcDiagnostics.report(
                                    applicationContext,
                                    manager.roomName,
                                    "remote_audio_ready",
                                    currentRoom.state.toString(),
                                    detail = detail,
                                )
                            }
                        }

                        // Shows the recovering text and starts a full transport recovery with peer
                        // repair; that call returns early if a recovery is already running.
                        CallMediaReadinessAction.REQUEST_RECOVERY -> {
                            audioRecoveryInProgress = true
                            wkVBinding.tvTargetStatus.visibility = View.VISIBLE
                            wkVBinding.tvTargetStatus.text = "语音链路不稳定，正在恢复…"
                            Log.w("PeerCall", "caller remote_audio_resubscribe_requested")
                            RtcDiagnostics.report(
                                applicationContext,
                                manager.roomName,
                                "remote_audio_resubscribe_requested",
                                currentRoom.state.toString(),
                                detail = detail,
                            )
                            startAudioTransportRecovery(currentRoom)
                        }

                        CallMediaReadinessAction.NONE -> {
                            // Before the first readiness mark and outside recovery the clock stays
                            // hidden, and the answered text appears once a peer is present.
                            if (!peerMediaConnectedHandled && !audioRecoveryInProgress) {
                                wkVBinding.tvCallTime.visibility = View.GONE
                                if (remote != null) {
                                    wkVBinding.tvTargetStatus.visibility = View.VISIBLE
                                    wkVBinding.tvTargetStatus.text = "对方已接听，正在建立语音…"
                                }
                            }
                        }

                        else -> Unit
                    }
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    Log.w("PeerCall", "caller remote_audio_resubscribe_failed: ${error.javaClass.simpleName}")
                    RtcDiagnostics.report(
                        applicationContext,
                        manager.roomName,
                        "remote_audio_resubscribe_failed",
                        currentRoom.state.toString(),
                        cause = error.javaClass.simpleName,
                    )
                    startAudioTransportRecovery(currentRoom)
                }
                delay(500)
            }
        }
    }

    /**
     * With no participant every control renders as off; the speaker state always comes from the
     * router, not from speakerphoneDesiredEnabled.
     */
    private fun syncActionStatus() {
        if (localParticipant == null) {
            localParticipant = room?.localParticipant
        }
        renderMicState(localParticipant?.isMicrophoneEnabled ?: false)
        renderCameraState(localParticipant?.isCameraEnabled ?: false)
        renderSpeakerState(isSpeakerphoneSelected())
    }

    /**
     * Uses lifecycleScope, so a pending refresh is dropped once finishExitCalling cancels the
     * scope.
     */
    private fun syncActionStatusLater(delayMs: Long = 120L) {
        lifecycleScope.launch {
            delay(delayMs)
            syncActionStatus()
        }
    }

    private fun renderMicState(enabled: Boolean) {
        // The selected state marks the off look, so it is the inverse of enabled.
        wkVBinding.ivMicStatus.isSelected = !enabled
        wkVBinding.tvMicStatus.text = if (enabled) "麦克风已开" else "麦克风已关"
    }

    private fun renderSpeakerState(enabled: Boolean) {
        wkVBinding.ivSpeakerStatus.isSelected = !enabled
        wkVBinding.tvSpeakerStatus.text = if (enabled) "扬声器已开" else "扬声器已关"
    }

    /**
     * Mode 0 toggles only the small view. In mode 1, turning the camera on shows both views, while
     * turning it off hides only the large view, which holds the local camera in that mode.
     */
    private fun renderCameraState(enabled: Boolean) {
        wkVBinding.ivCameraStatus.isSelected = !enabled
        wkVBinding.tvCameraStatus.text = if (enabled) "摄像头已开" else "摄像头已关"

        // 同步视频渲染视图的可见性
        if (enabled) {
            if (this.showModal == 0) {
                mineRender?.visibility = android.view.View.VISIBLE
            } else {
                wkVBinding.targetRender.visibility = android.view.View.VISIBLE
                mineRender?.visibility = android.view.View.VISIBLE
            }
        } else {
            if (this.showModal == 0) {
                mineRender?.visibility = android.view.View.INVISIBLE
            } else {
                wkVBinding.targetRender.visibility = android.view.View.INVISIBLE
            }
        }
    }

    private fun isSpeakerphoneSelected(): Boolean = callAudioRouter.isSpeakerphoneSelected()

    /**
     * Brings the microphone publication in line with the stored intent, rebinds the router to this
     * room and restores its selection. It then schedules a check five seconds later that there is
     * exactly one live microphone publication.
     */
    private suspend fun restoreAudioAfterReconnect() {
        val expectedRoom = room ?: return
        localParticipant = expectedRoom.localParticipant
        restoreSdkMicrophoneIntent(expectedRoom)
        // The reconcile step can make the room stale, so currentness is checked before the router
        // is touched.
        if (!isCurrentRoom(expectedRoom)) return
        callAudioRouter.bind(expectedRoom)
        callAudioRouter.restoreSelection()
        syncActionStatusLater(200L)

        microphoneReconnectCheckJob?.cancel()
        microphoneReconnectCheckJob = lifecycleScope.launch {
            delay(5_000)
            // The check is skipped if the room was replaced, is not connected, or the user wants
            // the microphone off.
            if (
                !isCurrentRoom(expectedRoom) ||
                expectedRoom.state != Room.State.CONNECTED ||
                !microphoneDesiredEnabled
            ) {
                return@launch
            }
            val healthyPublications =
                expectedRoom.localParticipant.trackPublications.entries.count { (_, publication) ->
                    publication.source == Track.Source.MICROPHONE &&
                        publication.track is AudioTrack
                }
            // Exactly one microphone publication with an AudioTrack passes. For example, 0 (not
            // restored) or 2 (duplicated) is reported, and then triggers recovery in a direct
            // voice call or a toast otherwise.
            if (healthyPublications == 1) return@launch
            RtcDiagnostics.report(
                applicationContext,
                LiveKitManagerV2.instance.roomName,
                "microphone_sdk_restore_failed",
                "connected",
                cause = "publications=$healthyPublications",
            )
            if (requiresRemoteAudioReadiness()) {
                startAudioTransportRecovery(expectedRoom, false)
            } else {
                WKToastUtils.getInstance().showToast("麦克风未能恢复，请挂断后重拨")
            }
        }
    }

    /**
     * Passes only local microphone publications that have an audio track, together with the
     * desired state; the reconcile step changes their muted flag. A SUPERSEDED result is not
     * reported, and any other result is logged by its lowercase name.
     */
    private fun restoreSdkMicrophoneIntent(expectedRoom: Room) {
        val values =
            expectedRoom.localParticipant.trackPublications.values
                .filterIsInstance<LocalTrackPublication>()
        val microphones =
            values.filter { publication ->
                publication.source == Track.Source.MICROPHONE &&
                    publication.track is AudioTrack
            }
        val result =
            reconcileReconnectedMicrophone(
                microphones,
                microphoneDesiredEnabled,
                { isCurrentRoom(expectedRoom) },
            ) { publication, muted ->
                publication.muted = muted
            }
        if (result == ReconnectedMicrophoneResult.SUPERSEDED) return
        RtcDiagnostics.report(
            applicationContext,
            LiveKitManagerV2.instance.roomName,
            "microphone_reconnect_reconcile",
            "connected",
            cause = result.name.lowercase(Locale.ROOT),
        )
    }

    /**
     * Runs once per connected room and needs state CONNECTED. It sets the camera to match the call
     * type, binds the router, restores the output only for a replacement room, reapplies the
     * microphone intent, then refreshes the buttons and starts the readiness loop.
     */
    private suspend fun handleRoomConnected(expectedRoom: Room) {
        if (
            roomConnectedHandled ||
            !isCurrentRoom(expectedRoom) ||
            expectedRoom.state != Room.State.CONNECTED
        ) {
            return
        }
        roomConnectedHandled = true
        localParticipant = expectedRoom.localParticipant
        try {
            expectedRoom.localParticipant
                .setCameraEnabled(callType == 1)
        } catch (error: NotImplementedError) {
            Log.w("CameraAvailability", "Camera capturer unavailable", error)
            WKBaseApplication.getInstance().application?.let {
                Toast.makeText(
                    it,
                    "摄像头暂不可用，请检查权限或使用语音通话",
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
        // Each suspending step can leave this room stale, so currentness is checked again after
        // it.
        if (!isCurrentRoom(expectedRoom)) return
        callAudioRouter.bind(expectedRoom)
        if (preserveSelectedOutputOnConnect) {
            callAudioRouter.restoreSelection()
        }
        restoreMicrophoneIntent(expectedRoom)
        if (!isCurrentRoom(expectedRoom)) return
        speakerphoneDesiredEnabled = isSpeakerphoneSelected()
        syncActionStatus()
        monitorRemoteAudio()
    }

    /**
     * All four must hold; the identity comparison makes any work captured for an old room stop
     * after a replacement or exit.
     */
    private fun isCurrentRoom(expectedRoom: Room): Boolean =
        !isExiting &&
            !isDestroyed &&
            room === expectedRoom &&
            LiveKitManagerV2.instance.isActiveCallRoom(expectedRoom)

    /**
     * Works out the next intent from the current one and the last failure, then raises the
     * operation id, so any running publish or disable for an older tap sees a mismatch and stops.
     */
    private fun toggleMicrophone() {
        val expectedRoom = room ?: return
        if (!isCurrentRoom(expectedRoom)) return
        microphoneDesiredEnabled =
            nextMicrophoneToggleIntent(microphoneDesiredEnabled, getAudioRepairSession().microphoneOperationFailed)
        getAudioRepairSession().microphoneOperationId += 1
        lifecycleScope.launch {
            restoreMicrophoneIntent(expectedRoom)
        }
    }

    /**
     * When on, publishes the microphone. When off, disables it through the retrier and stops if
     * the room changes, the intent flips or a newer operation starts; the failure flag is written
     * only if this operation is still the latest.
     */
    private suspend fun restoreMicrophoneIntent(expectedRoom: Room) {
        if (microphoneDesiredEnabled) {
            publishMicrophone(expectedRoom)
            return
        }
        val operationId = getAudioRepairSession().microphoneOperationId
        val participant = expectedRoom.localParticipant
        val disabled =
            microphonePublishRetrier.disable(
                { participant.setMicrophoneEnabled(false) },
                { participant.isMicrophoneEnabled },
                {
                    isCurrentRoom(expectedRoom) &&
                        !microphoneDesiredEnabled &&
                        getAudioRepairSession().microphoneOperationId == operationId
                },
            )
        if (isCurrentRoom(expectedRoom) && getAudioRepairSession().microphoneOperationId == operationId) {
            getAudioRepairSession().microphoneOperationFailed = !disabled
            syncActionStatusLater(200L)
        }
    }

    /**
     * Only for direct voice calls on the current room with no recovery running. With the stability
     * policy off, only calls without peer repair go ahead. The budget is entered before launching
     * and released in finally, so every path gives it back.
     */
    private fun startAudioTransportRecovery(
        expectedRoom: Room,
        repairPeer: Boolean = true,
    ) {
        if (!requiresRemoteAudioReadiness() || !isCurrentRoom(expectedRoom) ||
            audioRecoveryJob?.isActive == true
        ) {
            return
        }
        val manager = LiveKitManagerV2.instance
        if (!manager.stabilityPolicy.enabled && repairPeer) return
        val budget = manager.recoveryBudget
        if (!budget.begin()) return
        audioRecoveryJob = lifecycleScope.launch {
            try {
            val transportSucceeded =
                replaceAudioRoom(
                    expectedRoom,
                    manager.stabilityPolicy.connectTimeoutMs,
                )
            if (!transportSucceeded) {
                reportAudioReplacementFailure("transport_recovery_failed")
                return@launch
            }
            // Without peer repair, a connected replacement is enough.
            if (!repairPeer) return@launch

            val replacement = room
            // The repair request needs a connected replacement with exactly one remote peer; with
            // none or several the target is unclear, so it is reported as a failure.
            if (
                replacement == null ||
                !isCurrentRoom(replacement) ||
                replacement.state != Room.State.CONNECTED ||
                replacement.remoteParticipants.size != 1
            ) {
                reportAudioReplacementFailure("ambiguous_peer_target")
                return@launch
            }

            val operationId = getAudioRepairSession().microphoneOperationId
            if (getAudioRepairSession().microphoneOperationId != operationId) return@launch
            // Sends the microphone repair request to the peer over the replacement room.
            publishAudioRepairRequest(replacement, this@LiveVideoCallingActivity)
            RtcDiagnostics.report(
                applicationContext,
                manager.roomName,
                "media_transport_recovery",
                "connected",
                cause = "bounded_full_room_rejoin",
            )
            Log.i("PeerCall", "caller requested peer microphone repair")
            } finally {
                budget.finish()
            }
        }
    }

    /**
     * Needs the current room and a non-blank call token. The output selection is captured for
     * handleRoomConnected to restore, and the manager builds a replacement while running the
     * callback that stops the old loops and resets the connect flag. Returns true only when the
     * replacement connects and is still current.
     */
    private suspend fun replaceAudioRoom(
        expectedRoom: Room,
        timeoutMs: Long,
    ): Boolean {
        val manager = LiveKitManagerV2.instance
        if (!isCurrentRoom(expectedRoom)) return false
        val token =
            manager.activeCallToken()
                ?.takeIf(String::isNotBlank)
                ?: return false

        callAudioRouter.captureSelection()
        preserveSelectedOutputOnConnect = true
        return try {
            val replacement =
                manager.replaceRoomForMediaRecovery(
                    applicationContext,
                    expectedRoom,
                ) {
                    mediaReadinessJob?.cancel()
                    mediaReadinessJob = null
                    roomEventsJob?.cancel()
                    roomEventsJob = null
                    roomConnectedHandled = false
                    participantDisconnectedAt = 0L
                } ?: return false
            // Swapping the reference first makes isCurrentRoom false for the old room, so its
            // pending work stops before the new connect begins.
            room = replacement

            localParticipant = replacement.localParticipant
            targetParticipant = null
            // Collection starts before connecting so the replacement's early events are not
            // missed.
            collectEvents()
            RtcDiagnostics.report(
                applicationContext,
                manager.roomName,
                "media_transport_recovery",
                "reconnecting",
                cause = "bounded_full_room_rejoin",
            )
            try {
                connectCallRoom(
                    replacement,
                    WKApiConfig.rtcUrl,
                    token,
                    timeoutMs,
                )
            } catch (error: TimeoutCancellationException) {
                reportAudioReplacementFailure("replacement_connect_timeout")
                return false
            }
            if (isCurrentRoom(replacement)) {
                handleRoomConnected(replacement)
                true
            } else {
                false
            }
        } catch (error: CancellationException) {
            // Cancellation is rethrown; any other error is reported by class name and gives false.
            throw error
        } catch (error: Exception) {
            reportAudioReplacementFailure(error.javaClass.simpleName)
            false
        } finally {
            // Cleared on every exit path so later connects keep the router's own output choice.
            preserveSelectedOutputOnConnect = false
        }
    }

    /**
     * Shows the failed text and reports the reason, unless the screen is exiting or destroyed.
     */
    private fun reportAudioReplacementFailure(reason: String) {
        if (isExiting || isDestroyed) return
        wkVBinding.tvTargetStatus.visibility = View.VISIBLE
        wkVBinding.tvTargetStatus.text = "语音恢复失败，请挂断后重拨"
        RtcDiagnostics.report(
            applicationContext,
            LiveKitManagerV2.instance.roomName,
            "media_transport_recovery_failed",
            "disconnected",
            cause = reason,
        )
    }

    /**
     * singleOrNull gives null with zero or several remote participants, so no expected identity
     * exists then. The session decides from topic, data, both identities, call kind and
     * participant count whether to respond; if it does, the microphone is published unless a newer
     * microphone operation has started.
     */
    private fun handlePeerMicrophoneRepairRequest(
        expectedRoom: Room,
        event: RoomEvent.DataReceived,
    ) {
        if (!isCurrentRoom(expectedRoom)) return
        val soleRemote = expectedRoom.remoteParticipants.values.singleOrNull()
        val session = getAudioRepairSession()
        val data = event.data
        val senderIdentity = event.participant?.identity?.toString()
        val expectedIdentity = soleRemote?.identity?.toString()
        if (!session.tryRespond(
                expectedRoom,
                event.topic,
                data,
                senderIdentity,
                expectedIdentity,
                requiresRemoteAudioReadiness(),
                expectedRoom.remoteParticipants.size,
                )
        ) {
            return
        }

        val operationId = getAudioRepairSession().microphoneOperationId
        lifecycleScope.launch {
            if (getAudioRepairSession().microphoneOperationId != operationId) return@launch
            publishMicrophone(expectedRoom)
        }
    }

    /**
     * Publishes through the retrier, which stops when the room changes, the user turns the
     * microphone off or a newer operation starts. PUBLISHED clears the failure flag, FAILED sets
     * it and shows a toast, and SUPERSEDED only logs; the buttons refresh in every case.
     */
    private suspend fun publishMicrophone(expectedRoom: Room? = room) {
        if (expectedRoom == null) return
        if (!isCurrentRoom(expectedRoom)) return
        val participant = expectedRoom.localParticipant.also { localParticipant = it }
        val operationId = getAudioRepairSession().microphoneOperationId
        when (
            microphonePublishRetrier.publish(
                { participant.setMicrophoneEnabled(true) },
                { participant.isMicrophoneEnabled },
                {
                    isCurrentRoom(expectedRoom) &&
                        microphoneDesiredEnabled &&
                        getAudioRepairSession().microphoneOperationId == operationId
                },
            )
        ) {
            MicrophonePublishResult.PUBLISHED -> {
                getAudioRepairSession().microphoneOperationFailed = false
                Log.i("PeerCall", "caller microphone published")
            }
            MicrophonePublishResult.FAILED -> {
                getAudioRepairSession().microphoneOperationFailed = true
                Log.e("PeerCall", "caller microphone publish failed after retry")
                WKToastUtils.getInstance().showToast("麦克风未能开启，对方可能听不到你说话")
            }
            MicrophonePublishResult.SUPERSEDED -> {
                Log.i("PeerCall", "caller microphone publish superseded")
            }
        }
        syncActionStatusLater(200L)
    }

    /**
     * Asks only for permissions still denied. If none are, the callback runs at once; otherwise it
     * runs only after all requested ones are granted, and each denied one gets a toast.
     */
    private fun requestNeededPermissions(onHasPermissions: () -> Unit) {
        val activity = this
        val requestPermissionLauncher =
            registerForActivityResult(
                ActivityResultContracts.RequestMultiplePermissions(),
            ) { grantResults ->
                var isAllOK = true
                for ((key, value) in grantResults.entries) {
                    if (!value) {
                        isAllOK = false
                        Toast.makeText(activity, "Missing permission: $key", Toast.LENGTH_SHORT).show()
                    }
                }

                if (isAllOK) {
                    onHasPermissions()
                }
            }

        // Video calls also need the camera; voice calls need only the microphone.
        val requiredPermissions: List<String> = if (callType == 1) {
            listOf(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA)
        } else {
            listOf(android.Manifest.permission.RECORD_AUDIO)
        }
        val permissionsToRequest = requiredPermissions.filter {
            ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_DENIED
        }.toTypedArray()

        if (permissionsToRequest.isNotEmpty()) {
            requestPermissionLauncher.launch(permissionsToRequest)
        } else {
            onHasPermissions()
        }
    }

    private companion object {
        private const val INVITE_TIMEOUT_MS = 70_000L
        /**
         * How long a non-direct call waits after a peer leaves before a voice call with an empty
         * room hangs up.
         */
        private const val PARTICIPANT_DISCONNECT_GRACE_MS = 60_000L
        /**
         * Longest wait for the server cancel reply before cleanup runs anyway.
         */
        private const val CANCEL_REQUEST_TIMEOUT_MS = 1_500L
        /**
         * How long one bind attempt waits for the first remote video frame.
         */
        private const val REMOTE_VIDEO_FIRST_FRAME_TIMEOUT_MS = 2_500L
    }
}
