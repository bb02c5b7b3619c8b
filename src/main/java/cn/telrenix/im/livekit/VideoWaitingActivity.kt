/*
 * Shows an incoming video call screen and, once it is accepted, runs the call in a LiveKit room.
 * When audio and camera permissions are granted, it reads the room name and channel id from a JSON
 * extra, wires the accept and refuse buttons, builds a Room with 720p front-camera capture and
 * call-type audio, and starts ringing. Accepting asks the presenter, whose onAccept callback
 * supplies a token that connectToRoom uses to join and publish the microphone and camera.
 * onRoomConnected then attaches the first remote participant's video to targetRender and local
 * video to mineRender. A "room.invoke.cancel" command, or onDestroy, stops ringing and tears the
 * call down.
 */
package cn.telrenix.im.livekit

import android.Manifest
import android.content.pm.PackageManager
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
import com.chat.base.utils.WKLogUtils
import com.chat.base.utils.WKToastUtils
import com.xinbida.wukongim.WKIM
import com.xinbida.wukongim.entity.WKCMD

import io.livekit.android.AudioOptions
import io.livekit.android.AudioType
import io.livekit.android.LiveKit
import io.livekit.android.LiveKitOverrides
import io.livekit.android.RoomOptions
import io.livekit.android.audio.AudioSwitchHandler
import io.livekit.android.events.RoomEvent
import io.livekit.android.renderer.SurfaceViewRenderer
import io.livekit.android.room.Room
import io.livekit.android.room.participant.AudioTrackPublishDefaults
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
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Implements the presenter's view callbacks, but only onAccept and onRequestError do any work
 * here; the other callbacks are empty.
 */
class VideoWaitingActivity : AppCompatActivity(), ILiveKitContract.ILiveView {


    /**
     * Read from "room_name" in the intent JSON and passed to the presenter for both refuse and
     * accept.
     */
    var roomName = "" ;
    var channelId: String = ""
    var channelType: Byte = 1
    var callType: Int = 1

    //presenter
    lateinit var presenter: LiveKitPresenter

    /**
     * Created only in initRoom, which runs after permissions are granted, so the cancel listener
     * and onDestroy check isInitialized before touching it.
     */
    lateinit var room: Room

    //view
    lateinit var ivRefuse: ImageView
    lateinit var ivAccept: ImageView
    lateinit var targetRender: SurfaceViewRenderer

    lateinit var llyActions: LinearLayout
    lateinit var ivCoverStatus: ImageView
    lateinit var ivMicStatus: ImageView
    lateinit var tvMicStatus: TextView
    lateinit var ivSpeakerStatus: ImageView
    lateinit var tvSpeakerStatus: TextView
    lateinit var ivCameraStatus: ImageView
    lateinit var tvCameraStatus: TextView
    lateinit var mineRender: SurfaceViewRenderer

    lateinit var tvName: TextView



    /**
     * These hold the track each renderer is currently showing, so the attach methods can skip
     * re-adding a renderer when the same track is emitted again.
     */
    var mineVideoTrack: VideoTrack? = null;
    var targetVideoTrack:VideoTrack? = null;




    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.act_viedeo_waiting)

        // Runs at once if both permissions are already held, otherwise after the user grants all
        // of them. The order matters: initData sets presenter and roomName, which the initView
        // listeners use, and initRoom must create room before any connect.
        requestNeededPermissions {
            initData();
            initView();
            initRoom();
            GGVideoApplication.getInstance().playRinging()
        }
    }

    //初始化数据
    private fun initData() {
        // Expects "paramStr" to hold JSON with room_name and channel_id; org.json getString throws
        // JSONException when a key is missing.
        var json = intent.getStringExtra("paramStr");
        var jsonObj = JSONObject(json);
        this.roomName = jsonObj.getString("room_name")
        this.channelId = jsonObj.getString("channel_id")

        presenter = LiveKitPresenter(this@VideoWaitingActivity)


        //注册 取消呼叫 监听
        //注册 cmd
        WKIM.getInstance().cmdManager.addCmdListener(
            "room.invoke.cancel"
        ) { cmd: WKCMD? ->
            if (cmd?.cmdKey == "room.invoke.cancel") {

                GGVideoApplication.getInstance().stopRinging()
                if(::room.isInitialized && room.isRecording){
                    room.disconnect()
                }
                finish()
            }
        }

    }

    //初始化界面
    private fun initView() {

        ivRefuse = findViewById<ImageView>(R.id.ivBtnCancel);
        ivRefuse.setOnClickListener {
            // Notifies the presenter and closes without waiting for a reply; onRefuse is empty.
            presenter.VideoCallRefuse(roomName)
            finish()
        };
        ivAccept = findViewById<ImageView>(R.id.ivBtnAccept);
        ivAccept.setOnClickListener {
            GGVideoApplication.getInstance().stopRinging()
            // Does not connect here; the connection starts in onAccept once the presenter returns
            // a token.
            presenter.videoCallAccept(roomName)
        }

        tvName = findViewById<TextView>(R.id.tvTargetName);
        targetRender = findViewById<SurfaceViewRenderer>(R.id.targetRender);

        llyActions = findViewById<LinearLayout>(R.id.llyActions);
        ivCoverStatus = findViewById<ImageView>(R.id.ivCoverStatus);
        ivMicStatus = findViewById<ImageView>(R.id.ivMicStatus);
        tvMicStatus = findViewById<TextView>(R.id.tvMicStatus);
        ivSpeakerStatus = findViewById<ImageView>(R.id.ivSpeakerStatus);
        tvSpeakerStatus = findViewById<TextView>(R.id.tvSpeakerStatus);
        ivCameraStatus = findViewById<ImageView>(R.id.ivCameraStatus);
        tvCameraStatus = findViewById<TextView>(R.id.tvCameraStatus);
        mineRender = findViewById<SurfaceViewRenderer>(R.id.mineRender);

    }

    //初始化 房间
    private fun initRoom() {


        // 20_000 is an audio bitrate of 20 kbps with DTX on. H720 is used for both capture and
        // publish encoding, so the sent resolution follows the captured one.
        val options = RoomOptions(
            audioTrackCaptureDefaults = LocalAudioTrackOptions(
                noiseSuppression = true,
                echoCancellation = true,
                autoGainControl = true,
                highPassFilter = true,
                typingNoiseDetection = true,
            ),
            videoTrackCaptureDefaults = LocalVideoTrackOptions(
                deviceId = "",
                position = CameraPosition.FRONT,
                captureParams = VideoPreset169.H720.capture,
            ),
            audioTrackPublishDefaults = AudioTrackPublishDefaults(
                audioBitrate = 20_000,
                dtx = true,
            ),
            videoTrackPublishDefaults = VideoTrackPublishDefaults(
                videoEncoding = VideoPreset169.H720.encoding,
            ),
        )

        val overrides = LiveKitOverrides(
            audioOptions = AudioOptions(
                audioHandler = AudioSwitchHandler(applicationContext),
                audioOutputType = AudioType.CallAudioType(), // 通话音频类型
            )
        )
        // LiveKit.init must run before LiveKit.create builds the room.
        LiveKit.init(applicationContext)
        room = LiveKit.create (
            appContext = applicationContext,
            options = options,
            overrides = overrides
        )

        // Both renderers are initialized on the room before any track is attached to them with
        // addRenderer.
        room.initVideoRenderer(targetRender);
            room.initVideoRenderer(mineRender);


    }

    //连接 房间
    private fun connectToRoom(url:String,token:String) {

        // Runs in lifecycleScope, so it is cancelled with the activity. The event collector is
        // started as a child before connect so that it is already collecting while the connection
        // is being made.
        lifecycleScope.launch {
            launch { collectRoomEvents() }
            try {
                room.connect(url, token)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("VideoWaitingActivity", "Room connect failed", e)
                WKToastUtils.getInstance().showToast(e.message)
                finish()
                return@launch
            }

            // Create and publish audio/video tracks
            val localParticipant = room.localParticipant

            // The microphone is enabled unconditionally. The camera is wrapped in a try because
            // NotImplementedError is an Error, not an Exception; catching it lets the call
            // continue with audio only.
            localParticipant.setMicrophoneEnabled(true)
            //本地媒体流
            try {
                    localParticipant.setCameraEnabled(true)
                }
                catch (e: NotImplementedError) {
                Log.w("CameraAvailability", "Camera capturer unavailable", e)
                WKBaseApplication.getInstance().application?.let { app ->
                    Toast.makeText(
                        app,
                        "摄像头暂不可用，请检查权限或使用语音通话",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            // Speakerphone becomes the default output for the call.
            setAudioSpeakerphone()


            ivCoverStatus.isSelected = false
            ivCoverStatus.isClickable=false//视频通话 禁用掉该按钮
            ivCoverStatus.setOnClickListener {
                flipCamera()
            }


            // These listeners are set only after a successful connect, so before that the status
            // buttons have no handlers.
            ivMicStatus.setOnClickListener {
                lifecycleScope.launch { toggleMicrophone(localParticipant)}
            }
            ivSpeakerStatus.setOnClickListener {
               lifecycleScope.launch{ toggleSpeaker() }
            }
            ivCameraStatus.setOnClickListener {
                lifecycleScope.launch {  toggleCamera(localParticipant)}
            }
        }

    }

    internal fun onRoomConnected(event: RoomEvent.Connected) {


        //远程流及监听
        initRemote()
        //本地流及监听
        initMine()

        //-----启动之后 ---
        mineRender.bringToFront();
        // The action bar appears only once the room reports Connected, and ringing stops at that
        // point.
        llyActions.visibility = View.VISIBLE
        GGVideoApplication.getInstance().stopRinging()
    }

    private fun initRemote() {

        // Only the first participant in the collection is used. For example, with two remote
        // participants, only the one at index 0 in the map's iteration order is shown. If no one
        // is present yet, nothing is attached here.
        var remoteParticipants = room.remoteParticipants.values;
        WKLogUtils.d("guoxc ---remoteParticipants size  "+remoteParticipants.size)
        if (remoteParticipants.isEmpty()) return;
        val targetParticipant = remoteParticipants.elementAt(0)
        if (targetParticipant != null) {
            WKLogUtils.d("guoxc --- targetParticipant  "+ targetParticipant.sid)

            lifecycleScope.launch { this@VideoWaitingActivity.collectRemoteTarget(targetParticipant ) }

            // Turns the participant's videoTrackPublications property into a flow that emits
            // whenever the property changes.
            val videoTrackPublications = targetParticipant::videoTrackPublications.flow
            // Flow of the remote participant's current video track
            val remoteVideoTrack = videoTrackPublications.mapRemoteTrackPubs(targetParticipant)
                .flatMapRemoteTracks()


            // Two separate collectors consume the same derived flow, each in its own coroutine
            // tied to the activity lifecycle.
            lifecycleScope.launch { this@VideoWaitingActivity.collectRemoteVideoA( remoteVideoTrack) }
            lifecycleScope.launch { this@VideoWaitingActivity.collectRemoteVideoB( remoteVideoTrack) }

        }
    }



    private fun initMine() {


        val localParticipant = room.localParticipant
        WKLogUtils.d("guoxc ---initMine- localParticipant- sid :"+ localParticipant.sid)

        // Local tracks follow the same pattern as the remote ones: one collector for the
        // participant, then collectors over its video track flow.
        lifecycleScope.launch { collectMineTracks(localParticipant, this@VideoWaitingActivity) }

        val videoTrackPublications = localParticipant::videoTrackPublications.flow
        // Flow of the local participant's current video track
        val localVideoTrack = videoTrackPublications.mapLocalTrackPubs(localParticipant)
            .flatMapLocalTracks()


         lifecycleScope.collectMineVideo(localVideoTrack, this@VideoWaitingActivity)
         lifecycleScope.launch { this@VideoWaitingActivity.collectMineVideoB( localVideoTrack) }



    }

    internal fun attachMineVideo(videoTrack: VideoTrack?){

        WKLogUtils.d("guoxc ----attachMineVideo  --- " +(videoTrack?.sid))
        // If the same non-null track arrives again, the method returns early. If both the stored
        // and the new track are null, it still runs, skipping addRenderer but making mineRender
        // visible.
        if (mineVideoTrack != null && mineVideoTrack == videoTrack) {
            // Do nothing if we're already rendering the track.
            return
        }

        mineVideoTrack = videoTrack
        videoTrack?.addRenderer(mineRender)

        mineRender.visibility = View.VISIBLE
    }

    internal fun attachTargetVideo(videoTrack: VideoTrack?) {
        WKLogUtils.d("guoxc ----attachMineVideo  --- " +(videoTrack?.sid))
        // Unlike attachMineVideo, this also returns early when both the stored and the new track
        // are null, so targetRender stays hidden until a real track arrives.
        if (videoTrack == targetVideoTrack) {
            // Do nothing if we're already rendering the track.
            return
        }

        targetVideoTrack = videoTrack
        videoTrack?.addRenderer(targetRender)

        targetRender.visibility = View.VISIBLE
    }

    private fun requestNeededPermissions(onHasPermissions: (() -> Unit)) {
        // This is registered during onCreate, which the Activity Result API requires to happen
        // before the activity is started.
        val requestPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { results ->
            var hasError = false
            // Any denied permission gets its own toast, and onHasPermissions is not called, so no
            // room is created.
            for (entry in results.entries) {
                if (!entry.value) {
                    hasError = true
                    Toast.makeText(this, "Missing permission: ${entry.key}", Toast.LENGTH_SHORT)
                        .show()
                }
            }

            if (!hasError) {
                onHasPermissions()
            }
        }

        // Only permissions still denied are requested. For example, if CAMERA is granted and
        // RECORD_AUDIO is not, the request contains only RECORD_AUDIO.
        val neededPermissions = arrayOf(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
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
        // Guards the case where permissions were refused and room was never created.
        if (::room.isInitialized) {
            room.disconnect()
        }
        WKIM.getInstance().cmdManager.removeCmdListener("room.invoke.cancel");
        GGVideoApplication.getInstance().stopRinging()
    }


    private fun setAudioSpeakerphone() {
        // Find device in list that contains "Speakerphone"
        val audioHandler = room.audioHandler as AudioSwitchHandler
        // The match is on the exact device name; if no device is called "Speakerphone", the
        // current selection is kept.
        val speakerphoneDevice = audioHandler.availableAudioDevices.firstOrNull { it.name == "Speakerphone" }
        speakerphoneDevice?.let {
            WKLogUtils.d("guoxc ---- setAudioSpeakerphone - "+it.name)
            audioHandler.selectDevice(it)
        }
    }
    internal fun flipAudioDevice():String? {

        val audioHandler = room.audioHandler as AudioSwitchHandler
        val audioDevices = audioHandler.availableAudioDevices
        val currentDevice = audioHandler.selectedAudioDevice

        // If Speakerphone is selected, this switches to Earpiece when one exists. Any other state,
        // including no selection, switches to Speakerphone. It returns the name selected
        // afterwards, which stays unchanged when the target device is missing.
        if (currentDevice?.name == "Speakerphone") {
            val earpieceDevice = audioDevices.firstOrNull { it.name == "Earpiece" }
            earpieceDevice?.let { audioHandler.selectDevice(it) }

        } else {
            val speakerphoneDevice = audioDevices.firstOrNull { it.name == "Speakerphone" }
            speakerphoneDevice?.let { audioHandler.selectDevice(it) }
        }
        return audioHandler.selectedAudioDevice?.name
    }
    // Switch between front and back camera
    fun flipCamera() {
        // Returns without doing anything when there is no camera publication or its track is not a
        // LocalVideoTrack, for example when enabling the camera failed.
        val track = room.localParticipant.getTrackPublication(Track.Source.CAMERA)?.track
                as? LocalVideoTrack?
            ?: return

        // FRONT maps to BACK and BACK to FRONT. Any other position passes null to switchCamera.
        val flippedPosition = when (track.options.position) {
            CameraPosition.FRONT -> CameraPosition.BACK
            CameraPosition.BACK -> CameraPosition.FRONT
            else -> null
        }
        track.switchCamera(position = flippedPosition)
    }

    override fun onRefuse() {

    }

    override fun onCancel() {

    }

    override fun onAccept(acceptRes: AcceptRes) {

        WKLogUtils.d("guoxc ----onAccept "+ WKApiConfig.rtcUrl +"---"+(acceptRes.token?.length))

        // The token from the accept response is paired with the configured RTC URL.
        connectToRoom(WKApiConfig.rtcUrl, acceptRes.token)


        //按钮的处理
        findViewById<LinearLayout>(R.id.llyBtnAccept).visibility =View.GONE
        // After accepting, the accept controls are hidden and the refuse button is rebound to hang
        // up. It now disconnects and finishes without calling the presenter's refuse.
        ivAccept?.visibility =View.GONE

        ivRefuse?.setOnClickListener({
            room?.disconnect()
            finish();
        })
    }

    /**
     * Request errors are only shown as a toast; the screen stays open.
     */
    override fun onRequestError(msg: String?) {
        WKToastUtils.getInstance().showToast(msg)
    }

    override fun onCreateRoom(roomRes: CreateRoomRes?) {

    }

}
