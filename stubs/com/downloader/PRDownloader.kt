/*
 * Small working replacement for PRDownloader (com.downloader), which no registry here serves: only
 * the members this app calls. A download is an HTTP GET on a background thread into dirPath/fileName;
 * every listener is called on the main thread.
 */
package com.downloader

import android.os.Handler
import android.os.Looper

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Unlike the library, this needs no PRDownloader.initialize call, and pause and resume do nothing:
 * each start opens a new connection and writes the file from its first byte.
 */
object PRDownloader {
    private val nextId = AtomicInteger()
    internal val running = ConcurrentHashMap<Int, DownloadRequest>()

    fun download(url: String, dirPath: String?, fileName: String) = DownloadRequestBuilder(url, dirPath, fileName)

    internal fun register(request: DownloadRequest): Int {
        val id = nextId.incrementAndGet()
        running[id] = request
        return id
    }

    /** Stops the download with this id, removes its partial file and calls its cancel listener. */
    fun cancel(downloadId: Int) {
        running[downloadId]?.cancel()
    }
}

class DownloadRequestBuilder internal constructor(
    private val url: String,
    private val dirPath: String?,
    private val fileName: String
) {
    fun build() = DownloadRequest(url, File(dirPath, fileName))
}

class Progress(@JvmField val currentBytes: Long, @JvmField val totalBytes: Long) {
    override fun toString() = "Progress{currentBytes=$currentBytes, totalBytes=$totalBytes}"
}

class Error(val isServerError: Boolean = false, val isConnectionError: Boolean = false)

fun interface OnStartOrResumeListener { fun onStartOrResume() }
fun interface OnPauseListener { fun onPause() }
fun interface OnCancelListener { fun onCancel() }
fun interface OnProgressListener { fun onProgress(progress: Progress) }

interface OnDownloadListener {
    fun onDownloadComplete()
    fun onError(error: Error)
}

class DownloadRequest internal constructor(private val url: String, private val file: File) {
    private val main = Handler(Looper.getMainLooper())
    private var onStart: OnStartOrResumeListener? = null
    private var onCancel: OnCancelListener? = null
    private var onProgress: OnProgressListener? = null
    @Volatile private var cancelled = false

    fun setOnStartOrResumeListener(listener: OnStartOrResumeListener) = apply { onStart = listener }

    /** Nothing pauses a download here. */
    fun setOnPauseListener(listener: OnPauseListener) = this

    fun setOnCancelListener(listener: OnCancelListener) = apply { onCancel = listener }

    fun setOnProgressListener(listener: OnProgressListener) = apply { onProgress = listener }

    /** Starts the transfer and returns the id that PRDownloader.cancel takes. */
    fun start(listener: OnDownloadListener): Int {
        val id = PRDownloader.register(this)
        Thread {
            try {
                transfer(listener)
            } finally {
                PRDownloader.running.remove(id)
            }
        }.start()
        return id
    }

    private fun transfer(listener: OnDownloadListener) {
        main.post { onStart?.onStartOrResume() }
        try {
            val conn = URL(url).openConnection() as HttpURLConnection
            // Timeouts are fixed at 20 s here, whereas the library takes them from its
            // configuration.
            conn.connectTimeout = 20_000
            conn.readTimeout = 20_000
            if (conn.responseCode >= 400) {
                conn.disconnect()
                main.post { listener.onError(Error(isServerError = true)) }
                return
            }
            val total = conn.contentLengthLong
            file.parentFile?.mkdirs()
            conn.inputStream.use { input ->
                FileOutputStream(file).use { output ->
                    val buffer = ByteArray(8192)
                    var done = 0L
                    while (!cancelled) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        done += n
                        val progress = Progress(done, total)
                        main.post { onProgress?.onProgress(progress) }
                    }
                }
            }
            conn.disconnect()
            if (cancelled) file.delete() else main.post { listener.onDownloadComplete() }
        } catch (e: IOException) {
            file.delete()
            if (!cancelled) main.post { listener.onError(Error(isConnectionError = true)) }
        }
    }

    /** The transfer stops at its next read; the listener hears of it at once. */
    internal fun cancel() {
        if (cancelled) return
        cancelled = true
        file.delete()
        main.post { onCancel?.onCancel() }
    }
}
