/*
 * Shows a given time string in the activity's call-time text view.
 */
package cn.telrenix.im.livekit

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

private class OnLivingTimeUpdater(
    private val scope: CoroutineScope,
    private val activity: LiveVideoCallingActivity
) : (String) -> Unit {
    override fun invoke(formate: String) {
        // Launching on the activity's lifecycleScope with Dispatchers.Main lets callers on any
        // thread update the view, and the isActive check skips the write if that scope was
        // cancelled first.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            if (isActive) {
                activity.wkVBinding.tvCallTime.text = formate
            }
        }
    }
}
