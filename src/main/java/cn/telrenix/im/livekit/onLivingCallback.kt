/*
 * Makes a callback that takes a formatted time string. It shows the string by launching
 * updateCallTime on the main dispatcher in the activity's lifecycle scope.
 */
package cn.telrenix.im.livekit

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private fun onLivingCallback(
    scope: CoroutineScope,
    activity: LiveVideoReceivingActivity,
): (String) -> Unit = lambda@{ formate ->
    activity.lifecycleScope?.launch(Dispatchers.Main) {
        // This runs inside the launched coroutine, so the isActive check in updateCallTime sees
        // that job's cancellation.
        updateCallTime(activity, formate)
    }
        ?: return@lambda
}
