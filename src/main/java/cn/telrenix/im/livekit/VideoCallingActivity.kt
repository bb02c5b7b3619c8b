/*
 * Runs an outgoing LiveKit call screen. Once microphone and camera permissions are granted, it
 * reads the target channel from the intent, builds a Room and asks the presenter to create a
 * server room. The presenter's onCreateRoom callback then connects with the returned token. After
 * connecting it enables mic and camera, routes audio to the speakerphone, starts ringing and wires
 * the control buttons. Each TrackSubscribed event stops ringing, shows the controls and binds
 * local and remote camera tracks to their renderers through flows that follow publication, track
 * and mute changes. A "room.invoke.cancel" command, the cancel button, onCancel or destruction
 * ends the screen.
 */
package cn.telrenix.im.livekit

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import cn.telrenix.im.livekit.services.AcceptRes
import cn.telrenix.im.livekit.services.CreateRoomRes
import cn.telrenix.im.livekit.services.ILiveKitContract
import cn.telrenix.im.livekit.services.LiveKitPresenter

import com.chat.base.WKBaseApplication
import com.chat.base.config.WKApiConfig
import com.chat.base.ui.components.AvatarView
import com.chat.base.utils.WKLogUtils
import com.chat.base.utils.WKToastUtils
import com.xinbida.wukongim.WKIM
import com.xinbida.wukongim.entity.WKChannelType
import com.xinbida.wukongim.entity.WKCMD
import com.xinbida.wukongim.interfaces.ICMDListener

import io.livekit.android.AudioOptions
import io.livekit.android.AudioType
import io.livekit.android.LiveKit
import io.livekit.android.LiveKitOverrides
import io.livekit.android.RoomOptions
import io.livekit.android.audio.AudioSwitchHandler
import io.livekit.android.events.RoomEvent
import io.livekit.android.events.collect
import io.livekit.android.renderer.SurfaceViewRenderer
import io.livekit.android.room.Room
import io.livekit.android.room.participant.AudioTrackPublishDefaults
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.participant.VideoTrackPublishDefaults
import io.livekit.android.room.track.CameraPosition
import io.livekit.android.room.track.LocalAudioTrackOptions
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.LocalVideoTrackOptions
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.VideoPreset169
import io.livekit.android.room.track.VideoTrack
import io.livekit.android.util.flow

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Implements ILiveView so LiveKitPresenter can report room creation, cancellation and request
 * errors back here. The lateinit fields are assigned only inside the permission callback, so they
 * stay unset while permissions are refused.
 */
class VideoCallingActivity : AppCompatActivity(), ILiveKitContract.ILiveView {

    /**
     * Created in initData and used for createRoom and videoCallCancel.
     */
    lateinit var presenter: LiveKitPresenter

    lateinit var params: JSONObject

    //频道ID
    var channelId = ""

    //频道类型
    var channelType = WKChannelType.PERSONAL

    /**
     * Read from the "callType" extra with a default of 1 and passed unchanged to createRoom.
     */
    var callType = 1

    /**
     * Stays null until onCreateRoom receives a non-null response. The cancel button asks the
     * server to cancel only when this is set.
     */
    var roomInfo: CreateRoomRes? = null

    lateinit var tvName: TextView
    lateinit var llyActions: LinearLayout

    lateinit var ivCoverStatus: ImageView
    lateinit var ivMicStatus: ImageView
    lateinit var tvMicStatus: TextView
    lateinit var ivSpeakerStatus: ImageView
    lateinit var tvSpeakerStatus: TextView
    lateinit var ivCameraStatus: ImageView
    lateinit var tvCameraStatus: TextView

    lateinit var targetRender: SurfaceViewRenderer
    lateinit var mineRender: SurfaceViewRenderer

    var player: MediaPlayer? = null

    /**
     * Created in initRoom. onDestroy checks isInitialized because a refused permission means
     * initRoom never runs.
     */
    lateinit var room: Room

    /**
     * Read again after connect so the handlers below use the participant of the connected room.
     */
    lateinit var localParticipant: LocalParticipant

    /**
     * Last track given to mineRender. attachMineVideo compares against it so a re-emitted
     * identical track is not attached twice.
     */
    private var mineVideoTrack: VideoTrack? = null
    private var targetVideoTrack: VideoTrack? = null

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_video_calling)


        // Setup waits for both permissions, and the order matters. initData sets presenter and
        // channelId before initView shows the avatar. initRoom needs the renderers that initView
        // finds. createRoom comes last because its callback connects the room.
        requestNeededPermissions {
            initData()
            initView()
            initRoom()
            presenter.createRoom(channelId, channelType, callType)
        }
    }

    private fun initData() {
        channelId = intent.getStringExtra("channelId").toString()
        channelType = intent.getByteExtra("channelType", WKChannelType.PERSONAL)
        callType = intent.getIntExtra("callType", 1)

        presenter = LiveKitPresenter(this)

        // Registered under the same key that onDestroy removes. The handler disconnects only while
        // room.isRecording and finishes the activity in every case.
        WKIM.getInstance().cmdManager.addCmdListener("room.invoke.cancel", object : ICMDListener {
            override fun onMsg(cmd: WKCMD?) {
                if (cmd?.cmdKey == "room.invoke.cancel") {
                    if (room.isRecording) {
                        room.disconnect()
                    }

                    finish()
                }
            }

        })
    }

    private fun initView() {

        findViewById<AvatarView>(R.id.avatarView).showAvatar(channelId, channelType)
        tvName = findViewById<TextView>(R.id.tvTargetName)
        llyActions = findViewById<LinearLayout>(R.id.llyActions)
        // Controls stay hidden until onConnected makes them visible.
        llyActions.visibility = View.GONE

        //取消拨号
        findViewById<ImageView>(R.id.ivBtnCancel).setOnClickListener {
            if (room.isRecording) {
                room.disconnect()
                finish()
            } else {
                if (roomInfo != null) {
                    presenter.videoCallCancel(roomInfo?.room_name)
                }
                finish()
            }
        }

        targetRender = findViewById<SurfaceViewRenderer>(R.id.targetRender)


        ivCoverStatus = findViewById<ImageView>(R.id.ivCoverStatus)
        ivMicStatus = findViewById<ImageView>(R.id.ivMicStatus)
        tvMicStatus = findViewById<TextView>(R.id.tvMicStatus)
        ivSpeakerStatus = findViewById<ImageView>(R.id.ivSpeakerStatus)
        tvSpeakerStatus = findViewById<TextView>(R.id.tvSpeakerStatus)
        ivCameraStatus = findViewById<ImageView>(R.id.ivCameraStatus)
        tvCameraStatus = findViewById<TextView>(R.id.tvCameraStatus)
        mineRender = findViewById<SurfaceViewRenderer>(R.id.mineRender)

    }

    private fun initRoom() {
        // Capture uses the front camera at the 16:9 720p preset with all audio processing on.
        // Audio is published with DTX at 20,000 bps, and video with the matching 720p encoding.
        val roomOptions = RoomOptions(
            audioTrackCaptureDefaults = LocalAudioTrackOptions(
                noiseSuppression = true,
                echoCancellation = true,
                autoGainControl = true,
                highPassFilter = true,
                typingNoiseDetection = true
            ),
            videoTrackCaptureDefaults = LocalVideoTrackOptions(
                deviceId = "",
                position = CameraPosition.FRONT,
                captureParams = VideoPreset169.H720.capture
            ),
            audioTrackPublishDefaults = AudioTrackPublishDefaults(
                dtx = true,
                audioBitrate = 20_000
            ),
            videoTrackPublishDefaults = VideoTrackPublishDefaults(
                videoEncoding = VideoPreset169.H720.encoding,
            )
        )

        // Supplying an AudioSwitchHandler here is what makes the casts of room.audioHandler in
        // setAudioSpeakerphone and flipAudioDevice hold.
        room = LiveKit.create(
            appContext = applicationContext,
            options = roomOptions,
            overrides = LiveKitOverrides(
                audioOptions = AudioOptions(
                    AudioType.CallAudioType(),
                    AudioSwitchHandler(applicationContext)
                )
            )
        )

        localParticipant = room.localParticipant


        // Both renderers are initialised against the room before any track is attached to them by
        // addRenderer.
        room.initVideoRenderer(mineRender)
        room.initVideoRenderer(targetRender)
    }

    private fun connectToRoom(url: String, token: String) {

        // The event collector is launched first as a child coroutine so it is already collecting
        // while connect runs. Both coroutines belong to lifecycleScope and are cancelled with the
        // activity.
        lifecycleScope.launch {
            launch {
                room.events.collect { event ->
                    when (event) {
                        is RoomEvent.TrackSubscribed -> onTrackSubscribed(event)
                        else -> {}
                    }
                }
            }

            /*
             * Connect to the room
             *
             * If we don't need additional options, we can directly call
             * room.connect(url, token)
             */
            try {
                room.connect(url, token)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                WKLogUtils.d("callLog ----connect failed " + e.message)
                WKToastUtils.getInstance().showToast(e.message)
                return@launch
            }

            localParticipant = room.localParticipant

            localParticipant.setMicrophoneEnabled(true)
            // Enabling the camera can throw NotImplementedError when no capturer exists. Catching
            // it lets the call continue with audio only, after a long toast.
            try {
                localParticipant.setCameraEnabled(true)
            } catch (e: NotImplementedError) {
                Log.w("CameraAvailability", "Camera capturer unavailable", e)
                WKBaseApplication.getInstance().application?.run {
                    Toast.makeText(this, "摄像头暂不可用，请检查权限或使用语音通话", Toast.LENGTH_LONG).show()
                }
            }

            // Ringing started here stops in onConnected or in onDestroy.
            setAudioSpeakerphone()
            GGVideoApplication.getInstance().playRinging()

            ivCoverStatus.isSelected = false
            ivCoverStatus.isClickable = false
            // Tapping the cover icon flips between the front and back cameras.
            ivCoverStatus.setOnClickListener {
                //相机切换

                flipCamera()
            }

            ivMicStatus.setOnClickListener {
                // The new state is the inverse of the current one. Icon and label change at once,
                // before the suspend call completes.
                val isMicOpen = !localParticipant.isMicrophoneEnabled
                ivMicStatus.isSelected = isMicOpen
                tvMicStatus.text = if (isMicOpen) "麦克风已开" else "麦克风已关"
                lifecycleScope.launch {
                    localParticipant.setMicrophoneEnabled(isMicOpen)
                }
            }

            ivSpeakerStatus.setOnClickListener {
                // The speaker toggle follows the device actually chosen after the switch.
                lifecycleScope.launch {
                    // The label follows the device actually selected after the switch. If no
                    // alternative device exists, the selection and the label stay as they were.
                    val isSpeakerPhone = flipAudioDevice() == "Speakerphone"
                    ivSpeakerStatus.isSelected = isSpeakerPhone
                    tvSpeakerStatus.text = if (isSpeakerPhone) "扬声器已开" else "扬声器已关"
                }
            }

            ivCameraStatus.setOnClickListener {
                lifecycleScope.launch {
                    // Toggles relative to the current camera state. No icon or label is updated
                    // here; the mute flow in initMine drives the local renderer's visibility.
                    localParticipant.setCameraEnabled(!localParticipant.isCameraEnabled)
                }
            }

        }
    }

    /**
     * Every TrackSubscribed event, whatever the track, runs the full connected setup.
     */
    fun onTrackSubscribed(event: RoomEvent.TrackSubscribed) {
        onConnected()
    }
    fun onConnected() {
        /**
         * 连接成功
         */

        initMine()
        initRemote()

        // Reveals the mic, speaker and camera controls once a track is subscribed.
        llyActions.visibility = View.VISIBLE

        GGVideoApplication.getInstance().stopRinging()
    }

    private fun initRemote() {

        /**
         * 对方参与者
         */
        val remoteParticipants = room.remoteParticipants.values

        WKLogUtils.d("callLog ---remoteParticipants size  " + remoteParticipants.size)

        // With no remote participant yet, no remote video is bound. A later TrackSubscribed event
        // runs this again.
        if (remoteParticipants.isEmpty()) return

        // Only the first remote participant is shown, so the screen renders one peer.
        val targetParticipant = remoteParticipants.elementAt(0)

        if (targetParticipant != null) {
            WKLogUtils.d("callLog --- targetParticipant  " + targetParticipant.sid)

            lifecycleScope.launch {
                targetParticipant::identity.flow.collectLatest { identity ->
                    WKLogUtils.d("callLog --- targetParticipant identity " + identity)
                }
            }

            //对方视频流
            val remoteVideoPublication = targetParticipant::videoTrackPublications.flow
                .map { targetParticipant to it }
                .flatMapLatest { (participant, videoTracks) ->
                    flowOf(
                        participant.getTrackPublication(Track.Source.CAMERA)
                            ?: videoTracks.firstOrNull()?.first
                    )
                }
            // Follows the track of the current publication. A missing publication or a non-video
            // track passes null to attachTargetVideo.
            lifecycleScope.launch {
                remoteVideoPublication
                    .flatMapLatest { pub -> if (pub != null) pub::track.flow else flowOf(null) }
                    .collectLatest { track -> attachTargetVideo(track as? VideoTrack) }
            }
            // A missing publication counts as muted. INVISIBLE hides the video but keeps its
            // layout space.
            lifecycleScope.launch {
                remoteVideoPublication
                    .flatMapLatest { pub -> if (pub != null) pub::muted.flow else flowOf(true) }
                    .collectLatest { muted ->
                        targetRender.visibility = if (muted) View.INVISIBLE else View.VISIBLE
                    }
            }

        }
    }

    override fun onRequestError(msg: String?) {
        WKToastUtils.getInstance().showToast(msg)
    }

    override fun onAccept(acceptRes: AcceptRes) {
    }

    override fun onCancel() {
        finish()
    }

    override fun onRefuse() {
    }

    /**
     * Only a non-null response starts connect, using WKApiConfig.rtcUrl as the server and the
     * response token. A null response is logged and nothing else happens.
     */
    override fun onCreateRoom(roomRes: CreateRoomRes?) {
        WKLogUtils.d("callLog ----onCreateRoom " + WKApiConfig.rtcUrl + "---" + roomRes?.token?.length)
        if (roomRes != null) {
            roomInfo = roomRes
            connectToRoom(WKApiConfig.rtcUrl, roomRes.token)
        } else {
            WKLogUtils.d("callLog ----onCreateRoom 数据为空! ")
        }
    }

    private fun initMine() {
        /**
         * 自己的参与者
         */
        val localParticipant = room.localParticipant

        WKLogUtils.d("callLog ---initMine- localParticipant- sid :" + localParticipant.sid)
        lifecycleScope.launch {
            localParticipant::identity.flow.collectLatest { identity ->
                WKLogUtils.d("callLog ---initMine- localParticipant identity " + identity)
            }
        }
        // Uses the same selection as the remote side: the CAMERA publication first, then the first
        // video publication in the list.
        val localVideoPublication = localParticipant::videoTrackPublications.flow
            .map { localParticipant to it }
            .flatMapLatest { (participant, videoTracks) ->
                flowOf(
                    participant.getTrackPublication(Track.Source.CAMERA)
                        ?: videoTracks.firstOrNull()?.first
                )
            }
        // Re-attaches whenever the camera publication's track changes. Null is passed when there
        // is no video track.
        lifecycleScope.launch {
            localVideoPublication
                .flatMapLatest { pub -> if (pub != null) pub::track.flow else flowOf(null) }
                .collectLatest { track -> attachMineVideo(track as? VideoTrack) }
        }
        // The local preview hides while its publication is muted or absent.
        lifecycleScope.launch {
            localVideoPublication
                .flatMapLatest { pub -> if (pub != null) pub::muted.flow else flowOf(true) }
                .collectLatest { muted ->
                    mineRender.visibility = if (muted) View.INVISIBLE else View.VISIBLE
                }
        }


    }

    fun attachMineVideo(videoTrack: VideoTrack?) {
        // Equality short-circuits repeat emissions. For example, if the same track is emitted
        // twice, the second call returns before addRenderer runs.
        if (mineVideoTrack == videoTrack) {
            return
        }
        mineVideoTrack = videoTrack
        mineVideoTrack?.addRenderer(mineRender)
    }

    /**
     * Same rule as attachMineVideo, applied to the remote track and targetRender.
     */
    fun attachTargetVideo(videoTrack: VideoTrack?) {
        if (targetVideoTrack == videoTrack) {
            return
        }
        targetVideoTrack = videoTrack
        targetVideoTrack?.addRenderer(targetRender)
    }

    private fun requestNeededPermissions(onHasPermissions: () -> Unit) {
        // Registration happens during onCreate, which the Activity Result API requires before the
        // activity is started.
        val requestPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
                var hasPermissions = true
                // Every refused permission gets its own toast. If any is refused, onHasPermissions
                // is not called and the screen stays uninitialised.
                for (entry in permissions.entries) {
                    if (!entry.value) {
                        hasPermissions = false
                        Toast.makeText(
                            this,
                            "Missing permission: ${entry.key}",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                if (hasPermissions) {
                    onHasPermissions()
                }
            }

        // Only permissions that are currently denied are requested. When none are, the callback
        // runs synchronously inside onCreate.
        val neededPermissions = listOf(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
        ).filter { permission ->
            ContextCompat.checkSelfPermission(
                this,
                permission
            ) == PackageManager.PERMISSION_DENIED
        }.toTypedArray()

        if (neededPermissions.isNotEmpty()) {
            requestPermissionLauncher.launch(neededPermissions)
        } else {
            onHasPermissions()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Guards against a room that was never created because permissions were refused.
        if (::room.isInitialized) {
            room.disconnect()
        }
        // Removes the listener registered in initData, using the same key.
        WKIM.getInstance().cmdManager.removeCmdListener("room.invoke.cancel")
        GGVideoApplication.getInstance().stopRinging()
    }

    private fun setAudioSpeakerphone() {

        val audioHandler = (room.audioHandler as AudioSwitchHandler)

        val availableDevices = audioHandler.availableAudioDevices

        // 扬声器
        val device = availableDevices.firstOrNull { it.name == "Speakerphone" }

        if (device != null) {
            WKLogUtils.d("callLog ---- setAudioSpeakerphone - " + device.name)
            audioHandler.selectDevice(device)
        }
    }

    /**
     * 扬声器切换
     */
    fun flipAudioDevice(): String? {
        val audioHandler = (room.audioHandler as AudioSwitchHandler)
        val availableDevices = audioHandler.availableAudioDevices
        val selectedAudioDevice = audioHandler.selectedAudioDevice
        WKLogUtils.d("callLog ---- flipAudioDevice " + "--selectedAudioDevice " + selectedAudioDevice?.name)
        // From "Speakerphone" it switches to "Earpiece". Any other name, or no selection at all,
        // switches to "Speakerphone". For example, with Earpiece selected, this selects
        // Speakerphone and returns "Speakerphone".
        when (selectedAudioDevice?.name) {
            "Speakerphone" -> {
                // 受话器
                val device = availableDevices.firstOrNull { it.name == "Earpiece" }
                if (device != null) {
                    audioHandler.selectDevice(device)
                }
            }
            else -> {
                // 切换到扬声器
                val device = availableDevices.firstOrNull { it.name == "Speakerphone" }
                if (device != null) {
                    audioHandler.selectDevice(device)
                }
            }
        }
        // Reports what is selected after the switch, which may be unchanged if the wanted device
        // was not available.
        return audioHandler.selectedAudioDevice?.name
    }

    /**
     * 切换前后摄像头
     */
    private fun flipCamera() {
        // Returns when there is no local camera publication or its track is not a LocalVideoTrack.
        val cameraTrack = room.localParticipant.getTrackPublication(Track.Source.CAMERA)?.track as? LocalVideoTrack
            ?: return
        // FRONT becomes BACK and BACK becomes FRONT. Any other position passes null to
        // switchCamera.
        val newPosition = when (cameraTrack.options.position) {
            CameraPosition.FRONT -> CameraPosition.BACK
            CameraPosition.BACK -> CameraPosition.FRONT
            else -> null
        }
        cameraTrack.switchCamera(position = newPosition)
    }
}
