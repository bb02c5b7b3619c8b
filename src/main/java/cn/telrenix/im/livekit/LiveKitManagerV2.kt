/*
 * Keeps the state of one LiveKit call as a process-wide singleton. It creates the Room for an
 * outgoing or an accepted call, stores the channel and call details, and clears all of it in
 * exitCalling. Creating a room first loads the stability settings from the app config; these size
 * the recovery budget and the audio repair session. replaceRoomForMediaRecovery later swaps in a
 * fresh audio-only room through that session and keeps the call details. Minimize and amplify
 * switch the in-app bubble and the keep-alive service, and a one-second timer reports the elapsed
 * time measured from startTimeMillis.
 */
package cn.telrenix.im.livekit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils

import cn.telrenix.im.livekit.services.AcceptRes
import cn.telrenix.im.livekit.services.CreateRoomRes
import cn.telrenix.im.livekit.services.LiveKitForegroundService

import com.chat.base.common.WKCommonModel
import com.chat.base.config.WKConfig
import com.chat.base.utils.WKLogUtils
import com.xinbida.wukongim.utils.DateUtils

import io.livekit.android.AudioOptions
import io.livekit.android.AudioType
import io.livekit.android.LiveKit
import io.livekit.android.LiveKitOverrides
import io.livekit.android.RoomOptions
import io.livekit.android.audio.AudioSwitchHandler
import io.livekit.android.room.Room
import io.livekit.android.room.participant.AudioTrackPublishDefaults
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.track.CameraPosition
import io.livekit.android.room.track.LocalAudioTrackOptions
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.RemoteTrackPublication
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.VideoTrack

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class LiveKitManagerV2 {

    companion object {
        private var current: LiveKitManagerV2?=null
        /**
         * Creates the manager on first use and returns that same object on every later call, so
         * every caller shares the call state below.
         */
        fun getInstance(): LiveKitManagerV2 {
            if (current == null) {
                current = LiveKitManagerV2()
            }
            return current!!
        }
        /**
         * Lets Java callers reach the same singleton through a getter named instance().
         */
        @get:JvmName("instance")
        val instance: LiveKitManagerV2 get() = getInstance()
    }

    /**
     * activeCallToken reads roomConfig first and falls back to acceptConfig; exitCalling sets both
     * to null.
     */
    var roomConfig: CreateRoomRes? = null
    var acceptConfig: AcceptRes?=null
    var peerAccepted: Boolean = false
    /**
     * These lateinit strings throw if read before a create method or exitCalling assigns them;
     * exitCalling sets them to "" so they stay readable after a call.
     */
    lateinit var channelName: String

    lateinit var channelId: String
    var channelType: Byte = 0

    lateinit var roomName: String
    var room: Room? = null
    var callType = 0

    /**
     * Zero means the call timer has not started; the duration task sends nothing while it is zero.
     */
    var startTimeMillis: Long = 0L
    var flashDurationTimer: Timer? = null

    var isMinimized = false

    internal val callMediaReadinessPolicy = CallMediaReadinessPolicy()
    internal val callAudioRepairSession = CallAudioRepairSession<Room>()
    internal var stabilityPolicy = CallStabilityPolicy()
        private set
    internal var recoveryBudget = CallRecoveryBudget(2)
        private set

    /**
     * Reads call_stability from the app config already cached. When stability is disabled, the
     * recovery budget is 0. The getAppConfig request is made only after these values are applied.
     */
    private fun prepareCallStability() {
        stabilityPolicy = CallStabilityPolicy.from(WKConfig.getInstance().appConfig?.call_stability)
        recoveryBudget = CallRecoveryBudget(if (stabilityPolicy.enabled) stabilityPolicy.maxRecoveries else 0)
        callMediaReadinessPolicy.configure(stabilityPolicy.audioWaitMs)
        WKCommonModel.getInstance().getAppConfig(null)
    }

    fun init(context: Context){
        InAppCallBubble.init(context)
    }

    fun createVideoRoom(context: Context,newchannelName:String,newchannelId:String,newchannelType:Byte,newcallType:Int): Room? {
        // An existing room is reused without resetting the stability state, but the channel and
        // call fields below are still overwritten.
        if (room == null) {
            peerAccepted = false
            prepareCallStability()
            // callType 1 selects the video options; any other value gets the audio-only options.
            val newRoomOption = if (newcallType == 1) getVideoRoomOptions() else getAudioRoomOptions()
            room = LiveKit.create(
                context!!,
                newRoomOption,
                overrides = LiveKitOverrides(
                    audioOptions = AudioOptions(
                        audioOutputType = AudioType.CallAudioType(),
                        audioHandler = AudioSwitchHandler(context)
                    ),
                )
            )
            // Binds the repair session to this new room, with 0 recoveries when stability is
            // disabled; isActiveCallRoom depends on this binding.
            callAudioRepairSession.reset(room!!, if (stabilityPolicy.enabled) stabilityPolicy.maxRecoveries else 0)
        }
        channelName = newchannelName
        channelId = newchannelId
        channelType = newchannelType.toByte()
        callType = newcallType
        return room
    }
    /**
     * Works like createVideoRoom but also records the room name given by the accept flow.
     */
    fun createAcceptVideoRoom(context: Context,newroomName:String,newchannelName:String,newchannelId:String,newchannelType:Byte,newcallType:Int): Room? {
        if (room == null) {
            peerAccepted = false
            prepareCallStability()
            // Create a Room.
            val newRoomOption = if (newcallType == 1) getVideoRoomOptions() else getAudioRoomOptions()
            room = LiveKit.create(
                context!!,
                newRoomOption,
                overrides = LiveKitOverrides(
                    audioOptions = AudioOptions(
                        audioOutputType = AudioType.CallAudioType(),
                        // Handles audio focus and audio routing (speakerphone, etc.)
                        audioHandler = AudioSwitchHandler(context),
                    ),
                )
            )
            callAudioRepairSession.reset(room!!, if (stabilityPolicy.enabled) stabilityPolicy.maxRecoveries else 0)
        }
        // roomName is assigned here on the accept path; the caller's screen sets it from its room
        // config.
        roomName = newroomName
        channelName = newchannelName
        channelId = newchannelId
        channelType = newchannelType.toByte()
        callType = newcallType
        return room
    }

    /**
     * Needs both the same Room reference held by the manager and the repair session treating it as
     * current, so an observer holding a room that was already replaced gets false.
     */
    internal fun isActiveCallRoom(expectedRoom: Room): Boolean {
        return room === expectedRoom && callAudioRepairSession.isCurrent(expectedRoom)
    }

    internal fun activeCallToken(): String? = roomConfig?.token ?: acceptConfig?.token

    internal fun replaceRoomForMediaRecovery(
        context: Context,
        expectedRoom: Room,
        stopObservers: () -> Unit
    ): Room? {
        // Only calls with callType 2 on a channel whose type is not 2 can be replaced; any other
        // case returns null and leaves the room untouched. For example, a video call with callType
        // 1 gives null.
        if (!isActiveCallRoom(expectedRoom) || callType != 2 || channelType == 2.toByte()) return null
        // The factory builds an audio-only room, activate installs it as the current room and
        // notifies the readiness policy, and release closes the old one. disconnect and release
        // each have their own try, so a failing disconnect still lets release run.
        return callAudioRepairSession.replace(
            expected = expectedRoom,
            create = {
                LiveKit.create(
                    context,
                    getAudioRoomOptions(),
                    overrides = LiveKitOverrides(
                        audioOptions = AudioOptions(
                            audioOutputType = AudioType.CallAudioType(),
                            audioHandler = AudioSwitchHandler(context)
                        )
                    )
                )
            },
            stopObservers = stopObservers,
            activate = {
                room = it
                callMediaReadinessPolicy.onRoomReplaced()
            },
            release = { previous ->
                try { previous.disconnect() } catch (e: Exception) { e.printStackTrace() }
                try { previous.release() } catch (e: Exception) { e.printStackTrace() }
            }
        )
    }

    fun getVideoRoomOptions(): RoomOptions {
        return VideoCallConfiguration.roomOptions()
    }

    /**
     * Adaptive stream and dynacast are off, all capture processing is on, and audio is published
     * at 20 kbps with DTX, which cuts the bitrate during silence.
     */
    fun getAudioRoomOptions(): RoomOptions {
        return RoomOptions(
            adaptiveStream = false,
            dynacast = false,
            audioTrackCaptureDefaults = LocalAudioTrackOptions(
                noiseSuppression = true,
                echoCancellation = true,
                autoGainControl = true,
                highPassFilter = true,
                typingNoiseDetection = true
            ),
            audioTrackPublishDefaults = AudioTrackPublishDefaults(
                audioBitrate = 20_000,
                dtx = true
            )
        )
    }

    /**
     * Returns null when there is no camera publication or when its track is missing or not a
     * VideoTrack.
     */
    fun getVideoTrack(participant: Participant): VideoTrack? {
        return participant.getTrackPublication(Track.Source.CAMERA)?.track as? VideoTrack
    }

    /**
     * The safe cast gives null for any publication that is not remote, such as one from the local
     * participant.
     */
    fun getAudioPublication(participant: Participant): RemoteTrackPublication? {
        return participant.getTrackPublication(Track.Source.MICROPHONE) as? RemoteTrackPublication
    }

    //保活服务
    fun startKeepLiveService(context: Context?) {
        if (null == context)
            return
        try {
            val intent = Intent(context, LiveKitForegroundService::class.java)
            // From Android O on, the service must be started through startForegroundService. Any
            // exception is printed rather than thrown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //停止保活服务
    fun stopKeepService(context: Context?) {
        if (null == context)
            return
        try {
            val intent = Intent(context, LiveKitForegroundService::class.java)
            context.stopService(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun dismissNotify(){
    }

    /**
     * Returns the first remote participant in the map's iteration order, or null when there is no
     * room or no remote participant.
     */
    fun getTargetParticipant(): Participant? {
        val result = this.room?.remoteParticipants?.values
        return if(null == result){
            null
        } else{
            if(result.isEmpty()){
                null
            } else {
                result.elementAt(0)
            }
        }
    }

    fun amplify(){
        isMinimized = false
        InAppCallBubble.hide()
    }

    /**
     * Does nothing without a room. Otherwise it starts the keep-alive service, then brings the
     * app's launch task forward with REORDER_TO_FRONT and SINGLE_TOP so an existing activity is
     * reused.
     */
    fun minimize(activity: Activity){
        if(null == room){
            return
        }
        isMinimized = true
        startKeepLiveService(activity.applicationContext)
        val backintent: Intent? = activity.getPackageManager().getLaunchIntentForPackage(activity.packageName)
        if (null != backintent) {
            backintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        backintent?.let { activity.startActivity(it) }
        InAppCallBubble.showWhenPossible()
    }

    /**
     * Stops the repair session and the readiness policy before the room is disconnected and
     * released. startTimeMillis is reset only when a room existed.
     */
    fun exitCalling(context: Context){
        callAudioRepairSession.stop()
        callMediaReadinessPolicy.stop()
        if(null != room){
            room?.disconnect()
            room?.release()
            room = null
            startTimeMillis = 0
        }
        GGVideoApplication.getInstance().stopRinging()
        stopKeepService(context)
        roomName = ""
        channelName = ""
        channelId = ""
        channelType = 0
        callType = 0
        roomConfig = null
        acceptConfig = null
        peerAccepted = false
        isMinimized = false
        InAppCallBubble.hide()
    }

    /**
     * Stops any earlier timer first, so only one ticks. The task runs at once and then every 1000
     * ms on the Timer thread, so the callback is not on the UI thread. For example, a start 65 000
     * ms ago gives 65 seconds passed to formatDuration, and an empty result is skipped.
     */
    @Synchronized
    fun startFlashDurationText(callBack:(String)->Unit) {
        stopFlashDurationText()
        flashDurationTimer = Timer()
        flashDurationTimer!!.schedule(object : TimerTask() {
            override fun run() {
                if (startTimeMillis > 0) {
                    val diff = System.currentTimeMillis() - startTimeMillis
                    val duration = DateUtils.formatDuration(TimeUnit.MILLISECONDS.toSeconds(diff))
                    if (TextUtils.isEmpty(duration))return
                    callBack(duration)
                }
            }
        }, 0, 1000)
    }

    @Synchronized
    fun stopFlashDurationText() {
        if (flashDurationTimer != null) {
            flashDurationTimer!!.cancel()
            flashDurationTimer = null
        }
    }

    /**
     * Does nothing without a local camera track. FRONT and BACK swap, and any other position
     * passes null to switchCamera.
     */
    fun flipCamera(room: Room) {
        val track = room.localParticipant.getTrackPublication(Track.Source.CAMERA)?.track as? LocalVideoTrack ?: return
        val position = track.options.position
        val nextPosition = when (position) {
            CameraPosition.FRONT -> CameraPosition.BACK
            CameraPosition.BACK -> CameraPosition.FRONT
            else -> null
        }

        track.switchCamera(position = nextPosition)
    }

    /**
     * The cast fails unless the room's audio handler is an AudioSwitchHandler, which every room
     * built here uses. Speakerphone switches to Earpiece, and any other device, or none, switches
     * to Speakerphone. If the target is missing, the route stays as it was. Returns the device
     * name selected afterwards, which may be null.
     */
    fun flipAudioDevice(room: Room): String? {
        val audioHandler = room.audioHandler as AudioSwitchHandler
        val devices = audioHandler.availableAudioDevices
        val currentDevice = audioHandler.selectedAudioDevice
        WKLogUtils.d("devlog ---- flipAudioDevice --selectedAudioDevice ${currentDevice?.name}")
        if(currentDevice?.name == "Speakerphone"){
            val deviceToSwitch = devices.firstOrNull{ device ->
                device.name == "Earpiece"
            }
            if (deviceToSwitch != null) {
                audioHandler.selectDevice(deviceToSwitch)
            }
        } else {
            val deviceToSwitch = devices.firstOrNull{ device ->
                device.name == "Speakerphone"
            }
            if (deviceToSwitch != null) {
                audioHandler.selectDevice(deviceToSwitch)
            }
        }

        return audioHandler.selectedAudioDevice?.name
    }
}
