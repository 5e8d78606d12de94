package com.bratafen.videodownloader.pinterest.pinsave

import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Download/PinterestDownloader, where the app saves its videos (SDK 30+). */
fun appFolder() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "PinterestDownloader")

/** Runs the main looper's due tasks, after moving its clock on by ms. */
fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Idles the main looper until work on other threads has made cond true. */
fun waitFor(cond: () -> Boolean) {
    for (i in 0..100) {
        idle()
        if (cond()) return
        Thread.sleep(100)
    }
    assertTrue("timed out", cond())
}

/** Every text shown below view. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** An HTTP server on 127.0.0.1; each handler gets the exchange. */
fun serve(vararg routes: Pair<String, (HttpExchange) -> Unit>): HttpServer {
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    for ((path, handler) in routes) server.createContext(path) { ex -> handler(ex); ex.close() }
    server.executor = java.util.concurrent.Executors.newCachedThreadPool()
    server.start()
    return server
}

fun HttpExchange.reply(code: Int, body: ByteArray, type: String = "text/html") {
    responseHeaders.add("Content-Type", type)
    sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
    responseBody.write(body)
}

fun HttpServer.url(path: String) = "http://127.0.0.1:${address.port}$path"
