/*
 * Request listener that ignores both outcomes, so a failure is dropped silently.
 */
package cn.telrenix.im.livekit

import com.chat.base.net.IRequestResultListener
import com.chat.base.net.entity.CommonResponse

internal class EmptyCommonResponseListener : IRequestResultListener<CommonResponse> {
    override fun onFail(code: Int, msg: String?) = Unit

    override fun onSuccess(result: CommonResponse?) = Unit
}
