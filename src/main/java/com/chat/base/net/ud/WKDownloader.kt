/*
 * Streams an HTTP response into a file on OkHttp's thread and reports to the listener through a
 * main-thread handler. Because of that handler, callbacks arrive in the order they were posted:
 * progress first, then one success or one failure. Running calls are kept per url-and-path pair,
 * which lets a repeated download replace the old one and lets cancel stop it.
 */
package com.chat.base.net.ud

import android.os.Handler
import android.os.Looper
import com.chat.base.net.OkHttpUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Downloads a URL into a file with the app's HTTP client. The listener is told on the main thread,
 * with the URL as tag: progress while the body arrives, then success with the file path or failure
 * with a message. A download is named by its URL and file path, which cancel() takes.
 */
class WKDownloader private constructor() {
    private val calls = ConcurrentHashMap<String, Call>()
    private val main = Handler(Looper.getMainLooper())

    companion object {
        private val downloader by lazy { WKDownloader() }

        fun getInstance(): WKDownloader = downloader
    }

    fun download(url: String, savePath: String, listener: WKProgressManager.IProgress) {
        // The same url saved to two paths, or two urls saved to one path, count as separate
        // downloads.
        val key = "$url\n$savePath"
        val request = try {
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            main.post { listener.onFail(url, "invalid url") }
            return
        }
        val call = OkHttpUtils.getInstance().okHttpClient.newCall(request)
        // A running download of the same pair is cancelled. Its later cleanup leaves this newer
        // call in place, because remove(key, call) only drops an entry that still holds that exact
        // call.
        calls.put(key, call)?.cancel()
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                calls.remove(key, call)
                main.post { listener.onFail(url, e.message ?: "download failed") }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    response.use { save(it, savePath, url, listener) }
                    calls.remove(key, call)
                    main.post { listener.onSuccess(url, savePath) }
                } catch (e: IOException) {
                    // The partly written file is removed. A call cancelled mid-read also ends up
                    // here and reports onFail.
                    File(savePath).delete()
                    calls.remove(key, call)
                    main.post { listener.onFail(url, e.message ?: "download failed") }
                }
            }
        })
    }

    fun cancel(url: String, savePath: String) {
        calls.remove("$url\n$savePath")?.cancel()
    }

    private fun save(response: Response, savePath: String, url: String, listener: WKProgressManager.IProgress) {
        if (!response.isSuccessful) throw IOException("HTTP " + response.code)
        val body = response.body ?: throw IOException("empty body")
        val file = File(savePath)
        file.parentFile?.mkdirs()
        val total = body.contentLength()
        var read = 0L
        // -2 matches no computed percent, so the first chunk is always reported.
        var reported = -2
        body.byteStream().use { input ->
            FileOutputStream(file).use { out ->
                val buffer = ByteArray(16384)
                while (true) {
                    val n = input.read(buffer)
                    if (n == -1) break
                    out.write(buffer, 0, n)
                    read += n
                    // With a total of 200000 bytes, the first 16384 bytes give 8. With no known
                    // length the value is -1 and is posted for every chunk; with a known length, a
                    // post happens only when the whole percent changes.
                    val percent = if (total > 0) (read * 100 / total).toInt() else -1
                    if (percent != reported || total <= 0) {
                        reported = percent
                        main.post { listener.onProgress(url, percent) }
                    }
                }
            }
        }
    }
}
