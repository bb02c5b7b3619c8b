/*
 * Keeps one floating text view over the app's current screen while a minimised call runs. init
 * hooks activity lifecycle callbacks once, so the bubble follows the user: each resumed screen
 * gets it while it is wanted, and a pausing screen loses it. showWhenPossible and hide switch the
 * wanted flag and attach or remove the view right away. The call screens never get the bubble. A
 * tap sends the manager's current call details to the live_video_calling endpoint.
 */
package cn.telrenix.im.livekit

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.chat.base.endpoint.EndpointManager
import com.chat.base.utils.ActManagerUtils
import org.json.JSONObject

/**
 * The bubble shown over the app's screens while a call is minimised; tapping it brings the call
 * screen back (endpoint live_video_calling, which picks the screen of the running room).
 */
object InAppCallBubble {
    /**
     * The view currently attached, or null; its context identifies the activity it sits on.
     */
    private var bubble: TextView? = null
    /**
     * Outlives any one screen, so the next resumed activity attaches the bubble again.
     */
    private var wanted = false

    fun init(context: Context) {
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Attaching is skipped inside attach for call screens and for an activity that already
            // shows the bubble.
            override fun onActivityResumed(activity: Activity) {
                if (wanted) attach(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                // Only the activity that holds the bubble removes it, so a pause of some other
                // activity leaves it in place.
                if (bubble?.context === activity) detach()
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /** Shows the bubble on the screen in front now, or on the next one to come to the front. */
    fun showWhenPossible() {
        wanted = true
        // With no current activity, or when the call screen itself is in front, the bubble waits
        // for the next resumed screen.
        ActManagerUtils.getInstance().currentActivity?.let { if (!isCallScreen(it)) attach(it) }
    }

    fun hide() {
        wanted = false
        detach()
    }

    fun isShowing(): Boolean = bubble != null

    private fun isCallScreen(activity: Activity) = activity is LiveVideoCallingActivity ||
        activity is LiveVideoReceivingActivity || activity is GroupVoiceMeetingActivity

    private fun attach(activity: Activity) {
        if (bubble?.context === activity || isCallScreen(activity)) return
        // Removes any bubble on another activity first, so at most one exists.
        detach()
        val view = TextView(activity)
        view.setText(R.string.call_bubble_back)
        view.setTextColor(android.graphics.Color.WHITE)
        view.setBackgroundResource(R.drawable.call_bubble_bg)
        // The padding is in pixels, not dp.
        view.setPadding(24, 24, 24, 24)
        view.setOnClickListener { reopenCall() }
        (activity.window.decorView as ViewGroup).addView(view, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL))
        bubble = view
    }

    private fun detach() {
        bubble?.let { (it.parent as? ViewGroup)?.removeView(it) }
        bubble = null
    }

    private fun reopenCall() {
        val manager = LiveKitManagerV2.getInstance()
        val data = JSONObject()
        data.put("channelId", manager.channelId)
        data.put("channelName", manager.channelName)
        // The byte channel type is sent as an int.
        data.put("channelType", manager.channelType.toInt())
        data.put("callType", manager.callType)
        data.put("roomName", manager.roomName)
        EndpointManager.getInstance().invoke("live_video_calling", data)
    }
}
