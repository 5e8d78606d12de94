/*
 * Drives the paste-a-link download screen against a local HTTP server that imitates a pin site:
 * share links redirect to pin pages, pin pages carry a JSON-LD block naming the video address and
 * title, and video routes return the body, fail, or stall. Each test fills the link field or sends
 * a share intent and taps the download button. It then polls the main looper until the result from
 * the background transfer shows. The server starts before every test and stops after it, and the
 * latch holds the stalling route open until teardown.
 */
package com.bratafen.videodownloader.pinterest.pinsave

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.bratafen.videodownloader.pinterest.pinsave.uatcs_ui.uatcs_videoDowuatcs_oads
import com.bratafen.videodownloader.pinterest.pinsave.uatcs_ui.uatcs_viaLinkDownload
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.util.Random
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DownloadViaLinkTest {
    private val video = ByteArray(300_000).also { Random(1).nextBytes(it) }
    /**
     * Counted down only in stopServer. Until then the /slow.mp4 handler blocks after its first 10
     * 000 bytes, for up to 20 seconds.
     */
    private val release = CountDownLatch(1)
    private lateinit var server: HttpServer
    private val folder = appFolder()

    @Before
    fun startServer() {
        // HttpServer matches contexts by path prefix, so /s/ok, /s/noname and /s/empty all reach
        // the first handler, and /p/ok/sent/ reaches the second.
        server = serve(
            // a share link answers with a redirect to the pin's "sent" address
            "/s/" to { ex ->
                ex.responseHeaders.add("Location", server.url("/p/" + ex.requestURI.path.removePrefix("/s/") + "/sent/?invite_code=1"))
                // A length of -1 sends the headers with no body. For /s/ok the Location is
                // /p/ok/sent/?invite_code=1, which must be followed to reach the page.
                ex.sendResponseHeaders(301, -1)
            },
            "/p/" to { ex ->
                val script = when (ex.requestURI.path.split("/")[2]) {
                    "ok" -> "\"contentUrl\":\"${server.url("/video.mp4")}\",\"name\":\"My pin\""
                    "noname" -> "\"contentUrl\":\"${server.url("/video.mp4")}\""
                    "bad" -> "\"contentUrl\":\"${server.url("/missing")}\",\"name\":\"Gone\""
                    "slow" -> "\"contentUrl\":\"${server.url("/slow.mp4")}\",\"name\":\"Slow\""
                    else -> "\"@type\":\"Pin\""
                }
                // The chosen fields end up inside braces in an application/ld+json script, e.g.
                // {"contentUrl":".../video.mp4","name":"My pin"}.
                ex.reply(200, "<html><head><script type=\"application/ld+json\">{$script}</script></head></html>".toByteArray())
            },
            "/video.mp4" to { ex -> ex.reply(200, video, "video/mp4") },
            "/missing" to { ex -> ex.reply(404, "no".toByteArray()) },
            "/slow.mp4" to { ex ->
                ex.sendResponseHeaders(200, video.size.toLong())
                ex.responseBody.write(video, 0, 10_000)
                ex.responseBody.flush()
                release.await(20, TimeUnit.SECONDS)
            })
    }

    @After
    fun stopServer() {
        // Releasing the latch first lets a handler still blocked on /slow.mp4 return before the
        // server is stopped.
        release.countDown()
        server.stop(0)
    }

    private fun screen(intent: Intent = Intent()) =
        Robolectric.buildActivity(uatcs_viaLinkDownload::class.java, intent).setup().get()

    private fun tapDownload(link: String): uatcs_viaLinkDownload {
        val activity = screen()
        activity.findViewById<EditText>(R.id.edit_url_fac).setText(link)
        activity.findViewById<View>(R.id.fa_down_fab).performClick()
        return activity
    }

    private fun shown(activity: uatcs_viaLinkDownload, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun sharedLinkDownloadsVideoAndOpensDownloads() {
        val shared = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "Look at this video... \ud83d\udc40 " + server.url("/s/ok"))
        val activity = screen(shared)
        val field = activity.findViewById<EditText>(R.id.edit_url_fac)
        // Only the link is kept from the shared text, but per this expectation the single space in
        // front of it stays in the field.
        assertEquals(" " + server.url("/s/ok"), field.text.toString())
        activity.findViewById<View>(R.id.fa_down_fab).performClick()
        // Finishing marks a successful download: the screen closes itself after starting the
        // downloads list.
        waitFor { activity.isFinishing }

        // The file is named after the page's name field plus .mp4.
        val saved = File(folder, "My pin.mp4")
        assertArrayEquals(video, saved.readBytes())
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.absolutePath))
        // The bar ends at 100 once all 300 000 bytes have arrived.
        assertEquals(100, activity.findViewById<ProgressBar>(R.id.progressBarOne).progress)
        assertEquals("Video Downloaded successfully!", ShadowToast.getTextOfLatestToast())
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(uatcs_videoDowuatcs_oads::class.java.name, next.component!!.className)
        // achieved=1 is the extra that makes the downloads list show its rating dialog.
        assertEquals(1, next.getIntExtra("achieved", 0))
        val counter = RuntimeEnvironment.getApplication().getSharedPreferences("adCounter", 0)
        // A first download with no stored counter leaves adCounterComplete at 1. The next test
        // starts from that value.
        assertEquals(1, counter.getInt("adCounterComplete", 0))
    }

    @Test
    fun secondDownloadGoesThroughAdAndNamelessPageGetsFallbackName() {
        val counter = RuntimeEnvironment.getApplication().getSharedPreferences("adCounter", 0)
        // commit() writes synchronously, so the activity built next reads 1.
        counter.edit().putInt("adCounterComplete", 1).commit()
        val activity = tapDownload(server.url("/s/noname"))
        // Checked right after the tap, before the download ends: starting a download with the
        // counter at 1 sets it back to 0.
        assertEquals(0, counter.getInt("adCounterComplete", -1))
        waitFor { activity.isFinishing }
        val saved = folder.listFiles()!!.single()
        // When the page has no name, the file is called @SavingVideo followed by digits.
        assertTrue(saved.name.matches(Regex("@SavingVideo\\d+\\.mp4")))
        assertArrayEquals(video, saved.readBytes())
    }

    @Test
    fun errorPaths() {
        val empty = tapDownload("")
        assertEquals("Invalid URL,only pinterest video downloads are allowed", empty.findViewById<EditText>(R.id.edit_url_fac).error)
        assertFalse(shown(empty, R.id.progress_circular))

        // A link that contains youtube.com anywhere, here in the query, is refused with a toast.
        tapDownload(server.url("/watch?v=youtube.com"))
        assertEquals("Not valid URL,Download from youtube not allowed", ShadowToast.getTextOfLatestToast())

        // No active network is set last, so the two earlier cases still see a connection.
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(null)
        tapDownload(server.url("/s/ok"))
        assertEquals("No Internet!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pageWithoutVideoShowsIssueDialog() {
        val activity = tapDownload(server.url("/s/empty"))
        // The dialog appears only after the page is fetched off the main thread, so it is polled
        // for.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.priv_not), dialog.findViewById<TextView>(android.R.id.message).text.toString())
        assertFalse(shown(activity, R.id.progress_circular))
    }

    @Test
    fun videoHttpErrorToastsAndResetsViews() {
        val activity = tapDownload(server.url("/s/bad"))
        // /missing answers 404, which the downloader reports as a server error. The toast is the
        // first visible sign of it.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Sorry An issue has occurred while downloading the file.", ShadowToast.getTextOfLatestToast())
        // Advancing the main-looper clock by 2100 ms runs the queued reset. Afterwards the
        // progress panel must be hidden, the button back, and the screen still open.
        idle(2100)
        assertFalse(shown(activity, R.id.rl_progress_fb))
        assertTrue(shown(activity, R.id.fa_down_fab))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun cancelStopsRunningDownload() {
        val activity = tapDownload(server.url("/s/slow"))
        val progress = activity.findViewById<TextView>(R.id.textViewProgressOne)
        waitFor { progress.text.isNotEmpty() }
        assertTrue(shown(activity, R.id.rl_progress_fb))
        // Sizes are shown in units of 1048576 bytes to two places: 10000/1048576 ≈ 0.0095 gives
        // 0.01, and 300000/1048576 ≈ 0.286 gives 0.29, where decimal megabytes would give 0.30.
        assertEquals("0.01Mb/0.29Mb", progress.text.toString())
        // Cancel deletes the partial file and reports back on the main thread, which brings the
        // download button back.
        activity.findViewById<View>(R.id.buttonCancelOne).performClick()
        waitFor { shown(activity, R.id.fa_down_fab) }
        assertFalse(shown(activity, R.id.rl_progress_fb))
        // Slow.mp4 is the name the page gives, and no partial copy may remain under it.
        assertFalse(File(folder, "Slow.mp4").exists())
    }
}
