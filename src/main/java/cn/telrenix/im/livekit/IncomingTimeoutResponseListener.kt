/*
 * Callback for an incoming-call timeout request: it ignores success and, on failure, logs only the
 * error code as a warning.
 */
package cn.telrenix.im.livekit

import android.util.Log

import com.chat.base.net.IRequestResultListener
import com.chat.base.net.entity.CommonResponse

internal class IncomingTimeoutResponseListener : IRequestResultListener<CommonResponse> {
    override fun onSuccess(result: CommonResponse?) = Unit

    override fun onFail(code: Int, msg: String?) {
        Log.w("LianyuCall", "incoming timeout response failed: $code")
    }
}
