package com.chat.base.net.ud

import android.os.Handler
import android.os.Looper

/**
 * Upload and download progress by tag (a message's clientSeq, a url): the listener registered for
 * a tag hears its progress on the main thread.
 */
class WKProgressManager private constructor() {
    /**
     * Guarded by this instance's lock. Registering a tag again replaces its listener.
     */
    private val listeners = HashMap<Any, IProgress>()
    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        private val instance = WKProgressManager()

        @JvmStatic
        fun getInstance(): WKProgressManager = instance
    }

    interface IProgress {
        fun onProgress(tag: Any?, progress: Int)
        fun onSuccess(tag: Any?, path: String?)
        fun onFail(tag: Any?, msg: String?)
    }

    @Synchronized
    fun registerProgress(tag: Any, listener: IProgress) {
        listeners[tag] = listener
    }

    @Synchronized
    fun unregisterProgress(tag: Any) {
        listeners.remove(tag)
    }

    /** Reports progress (0-100) of the tag to its listener, if one is registered. */
    fun seekProgress(tag: Any, progress: Int) {
        // The listener is read under the lock but called later on the main thread. It can still
        // hear a progress posted just before it unregistered.
        val listener = synchronized(this) { listeners[tag] } ?: return
        mainHandler.post { listener.onProgress(tag, progress) }
    }
}
