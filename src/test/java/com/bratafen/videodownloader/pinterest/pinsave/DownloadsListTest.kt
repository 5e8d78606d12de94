/*
 * Exercises the saved-videos list over real files in Download/PinterestDownloader: newest-first
 * order, the empty state, refresh on resume, the rating dialog after a download, and each row's
 * share, rename, delete and open actions. Files are made with set modification times. Rows are
 * read only after forcing a layout of the RecyclerView, so that view holders exist. Opening a row
 * is followed through both player screens. The last tests cover the full-screen player's copy
 * helper and the interstitial shown when leaving.
 */
package com.bratafen.videodownloader.pinterest.pinsave

import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.bratafen.videodownloader.pinterest.pinsave.uatcs_ui.uatcs_ClosedVdeoPlyer
import com.bratafen.videodownloader.pinterest.pinsave.uatcs_ui.uatcs_FullScrenVdeoPlayer
import com.bratafen.videodownloader.pinterest.pinsave.uatcs_ui.uatcs_videoDowuatcs_oads
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class DownloadsListTest {
    private val app = RuntimeEnvironment.getApplication()
    private val folder = appFolder()

    /**
     * Each file's content is its own name, so clip.mp4 holds 8 bytes, which the share query later
     * reports. The modification time decides its place in the list.
     */
    private fun video(name: String, modified: Long) =
        File(folder.apply { mkdirs() }, name).apply { writeText(name); setLastModified(modified) }

    /**
     * Returns the controller, not the activity, so tests can pause and resume it to make the
     * screen re-read the folder.
     */
    private fun list(intent: Intent = Intent()) =
        Robolectric.buildActivity(uatcs_videoDowuatcs_oads::class.java, intent).setup()

    /**
     * An explicit measure and layout at 1080x4000 makes the RecyclerView bind holders for the rows
     * that fit, which findViewHolderForAdapterPosition needs.
     */
    private fun recycler(activity: uatcs_videoDowuatcs_oads) = activity.findViewById<RecyclerView>(R.id.recycler_view).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    /**
     * Throws if position i has no bound holder, for example a row below the laid-out height.
     */
    private fun row(activity: uatcs_videoDowuatcs_oads, i: Int) = recycler(activity).findViewHolderForAdapterPosition(i)!!.itemView

    private fun title(activity: uatcs_videoDowuatcs_oads, i: Int) = row(activity, i).findViewById<TextView>(R.id.tvTittle).text.toString()

    @Test
    fun listsNewestFirstRebuildsOnResumeAndShowsAd() {
        video("older.mp4", 1_000_000)
        video("newer.mp4", 2_000_000)
        val controller = list()
        val activity = controller.get()
        // newer.mp4, modified at 2 000 000, comes before older.mp4 at 1 000 000, and titles drop
        // the .mp4.
        assertEquals(listOf("newer", "older"), listOf(title(activity, 0), title(activity, 1)))
        assertTrue(texts(activity.findViewById(R.id.native_downloadss)).contains("Ad: " + app.getString(R.string.native_id_2)))

        video("newest.mp4", 3_000_000)
        // pause().resume() alone makes the new file appear, so the list is rebuilt on resume and
        // not only on create.
        controller.pause().resume()
        assertEquals(3, recycler(activity).adapter!!.itemCount)
        assertEquals("newest", title(activity, 0))
    }

    @Test
    fun emptyFolderShowsNoFilesUntilOneArrives() {
        folder.mkdirs()
        val controller = list()
        val activity = controller.get()
        // With no files the placeholder shows and the list is gone. The next resume with a file
        // swaps them.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvNofiles).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.recycler_view).visibility)

        video("clip.mp4", 1_000_000)
        controller.pause().resume()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvNofiles).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.recycler_view).visibility)
    }

    @Test
    fun ratingDialogShowsOnceAfterDownload() {
        // achieved=1 is the extra the download screen sends on success.
        val afterDownload = Intent().putExtra("achieved", 1)
        list(afterDownload)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).contains("How was your experience with us?"))
        // The dialog records that it was shown by storing 2 under firstTimeDone. The default of 1
        // makes a missing key fail.
        assertEquals(2, app.getSharedPreferences("mainPrefs", 0).getInt("firstTimeDone", 1))
        list(afterDownload)
        // A second launch with the same extra shows no new dialog, so the latest dialog is still
        // the first one.
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun shareDeleteAndRenameRows() {
        val clip = video("clip.mp4", 1_000_000)
        val controller = list()
        val activity = controller.get()
        // as on a device, Download/ lies inside the external storage root that the FileProvider shares
        ShadowEnvironment.setExternalStorageDirectory(folder.parentFile!!.parentFile!!.toPath())
        fun shared(): String {
            row(activity, 0).findViewById<View>(R.id.lin_share_video_status).performClick()
            val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, share.action)
            assertEquals("video/*", share.type)
            val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            assertEquals("content", uri.scheme)
            // a receiving app reads the file's name and size through the content URI
            return app.contentResolver.query(uri, null, null, null, null)!!.use {
                it.moveToFirst()
                it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME)) + " " + it.getLong(it.getColumnIndex(OpenableColumns.SIZE))
            }
        }
        // clip.mp4 holds the 8 bytes of its own name.
        assertEquals("clip.mp4 8", shared())

        row(activity, 0).findViewById<View>(R.id.tvEdit).performClick()
        var rename = ShadowDialog.getLatestDialog()
        val name = rename.findViewById<EditText>(R.id.et_name)
        assertEquals("clip", name.text.toString())
        // An empty name is ignored: the file and its title stay as they were.
        name.setText("")
        rename.findViewById<View>(R.id.btn_ok).performClick()
        assertTrue(clip.exists())
        assertEquals("clip", title(activity, 0))

        row(activity, 0).findViewById<View>(R.id.tvEdit).performClick()
        rename = ShadowDialog.getLatestDialog()
        rename.findViewById<EditText>(R.id.et_name).setText("holiday")
        rename.findViewById<View>(R.id.btn_ok).performClick()
        assertFalse(clip.exists())
        assertTrue(File(folder, "holiday.mp4").exists())
        assertEquals("holiday", title(activity, 0))
        // The renamed file still holds the 8 bytes of "clip.mp4", so the query reports holiday.mp4
        // 8.
        assertEquals("holiday.mp4 8", shared())

        // Older than holiday.mp4, so after the resume it sits in row 1, the row deleted below.
        val other = video("other.mp4", 500_000)
        controller.pause().resume()
        row(activity, 1).findViewById<View>(R.id.lin_delete).performClick()
        // The cast fails unless the confirmation is an androidx AlertDialog.
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(texts(confirm.window!!.decorView).contains("Delete this file?"))
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs main-looper work queued by the confirm before the file and the row count are
        // checked.
        idle()
        assertFalse(other.exists())
        assertEquals(1, recycler(activity).adapter!!.itemCount)
    }

    @Test
    fun openRowShowsStillAndPlaysVideo() {
        val clip = video("clip.mp4", 1_000_000)
        val activity = list().get()
        row(activity, 0).findViewById<View>(R.id.lin_full_status).performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(uatcs_FullScrenVdeoPlayer::class.java.name, open.component!!.className)
        assertEquals(clip.absolutePath, open.getStringExtra("StringIneedVideo"))
        // The full-screen player receives the file's absolute path and ShowBar set to 2.
        assertEquals(2, open.getIntExtra("ShowBar", 0))

        val player = Robolectric.buildActivity(uatcs_FullScrenVdeoPlayer::class.java, open).setup().get()
        // The player shows a still of the clip in imageVideo before anything plays.
        assertNotNull(player.findViewById<ImageView>(R.id.imageVideo).drawable)
        // The play control is found by its text, Play, and must be the only view with that text.
        val play = ArrayList<View>().also { player.window.decorView.findViewsWithText(it, "Play", View.FIND_VIEWS_WITH_TEXT) }
        play.single().performClick()
        val playing = shadowOf(player).nextStartedActivity
        assertEquals(clip.absolutePath, playing.getStringExtra("videoFull"))
        // The path passes from the list row to the full-screen player and on to the closed player,
        // which gives it to its VideoView and starts playback.
        val closed = Robolectric.buildActivity(uatcs_ClosedVdeoPlyer::class.java, playing).setup().get()
        val videoView = shadowOf(closed.findViewById<VideoView>(R.id.videoView))
        assertEquals(clip.absolutePath, videoView.videoPath)
        assertEquals(ShadowVideoView.START, videoView.currentVideoState)
    }

    @Test
    fun copiesFileOrFolderAndScansEachPath() {
        val source = File(app.filesDir, "src").apply { mkdirs() }
        File(source, "a.mp4").writeText("first")
        File(source, "b.mp4").writeText("second")
        val target = File(app.filesDir, "dst")
        // Built with no extras, which setup tolerates.
        val player = Robolectric.buildActivity(uatcs_FullScrenVdeoPlayer::class.java).setup().get()
        // Copying a folder recreates it by name under the target, so src/a.mp4 lands at
        // dst/src/a.mp4.
        player.copyFileOrDirectory(source.path, target.path)
        assertEquals("first", File(target, "src/a.mp4").readText())
        assertEquals("second", File(target, "src/b.mp4").readText())
        // A single file is copied straight into the target folder.
        player.copyFileOrDirectory(File(source, "a.mp4").path, target.path)
        assertEquals("first", File(target, "a.mp4").readText())
        val scanned = shadowOf(app).broadcastIntents.filter { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }.map { it.data!!.path }
        // Every copied file and the copied src folder are scanned: dst/src/a.mp4, dst/src/b.mp4,
        // dst/src and dst/a.mp4.
        assertEquals(setOf("src/a.mp4", "src/b.mp4", "src", "a.mp4").map { File(target, it).path }.toSet(), scanned.toSet())
        // Four entries in the list as well as in the set means no path was scanned twice.
        assertEquals(4, scanned.size)
    }

    @Test
    fun leavingShowsInterstitialThenFinishes() {
        val byUp = list().get()
        // An interstitial is already loaded when setup returns.
        assertNotNull(byUp.admInterstitial)
        shadowOf(byUp).clickMenuItem(android.R.id.home)
        // Leaving by the Up button shows the ad, drops the reference and finishes.
        assertNull(byUp.admInterstitial)
        assertTrue(byUp.isFinishing)

        val noAd = list().get()
        // With no ad loaded, leaving still finishes.
        noAd.admInterstitial = null
        shadowOf(noAd).clickMenuItem(android.R.id.home)
        assertTrue(noAd.isFinishing)

        val byBack = list().get()
        byBack.onBackPressed()
        assertTrue(byBack.isFinishing)

        // Pausing does not drop a loaded ad; a later back press still shows and clears it.
        val paused = list().pause().get()
        assertNotNull(paused.admInterstitial)
        paused.onBackPressed()
        assertNull(paused.admInterstitial)
        assertTrue(paused.isFinishing)
    }
}
