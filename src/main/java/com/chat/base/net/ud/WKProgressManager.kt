package com.chat.base.net.ud

/**
 * Progress of transfers (downloads by WKDownloader), reported with the transfer's tag.
 */
class WKProgressManager {
    interface IProgress {
        /** progress is a percentage 0..100, or -1 while the total size is unknown. */
        fun onProgress(tag: Any?, progress: Int)

        fun onSuccess(tag: Any?, path: String?)

        fun onFail(tag: Any?, msg: String?)
    }
}
