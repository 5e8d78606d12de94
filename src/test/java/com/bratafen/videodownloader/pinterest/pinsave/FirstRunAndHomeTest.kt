/*
 * Walks the start-up chain and the home screen: terms, splash, home tiles and menu, the credit and
 * update dialogs, and the double-back exit. State that spans launches lives in the mainPrefs
 * preferences. home() seeds these before each build to choose whether the credit dialog appears.
 * The update check is pointed at a local server serving a store-like page through the
 * appupdater.store system property, which is reset after every test.
 */
package com.bratafen.videodownloader.pinterest.pinsave

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import com.bratafen.videodownloader.pinterest.pinsave.uatcs_ui.uatcs_HowToYuse
import com.bratafen.videodownloader.pinterest.pinsave.uatcs_ui.uatcs_startMainActivty
import com.bratafen.videodownloader.pinterest.pinsave.uatcs_ui.uatcs_startsScereen
import com.bratafen.videodownloader.pinterest.pinsave.uatcs_ui.uatcs_termuatcs_Activity
import com.bratafen.videodownloader.pinterest.pinsave.uatcs_ui.uatcs_videoDowuatcs_oads
import com.bratafen.videodownloader.pinterest.pinsave.uatcs_ui.uatcs_viaLinkDownload
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FirstRunAndHomeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("mainPrefs", Context.MODE_PRIVATE)

    /**
     * Resets the store address to the fixed local one, so later tests do not reach a server left
     * by updateCheck.
     */
    @After
    fun resetStore() {
        System.setProperty("appupdater.store", "http://127.0.0.1:9")
    }

    /**
     * creditGiven=false stores firstTimeInsideAct=true, which is what makes the credit dialog
     * show.
     */
    private fun home(creditGiven: Boolean = true): uatcs_startMainActivty {
        prefs.edit().putBoolean("firstTimeInsideAct", !creditGiven).commit()
        return Robolectric.buildActivity(uatcs_startMainActivty::class.java).setup().get()
    }

    private fun nextStarted(activity: android.app.Activity) = shadowOf(activity).nextStartedActivity

    @Test
    fun acceptOpensSplashAndIsRemembered() {
        val first = Robolectric.buildActivity(uatcs_termuatcs_Activity::class.java).setup().get()
        first.findViewById<View>(R.id.btn_accept).performClick()
        // Accepting stores firstTimeInside=false. The default of true makes a missing key fail.
        assertFalse(prefs.getBoolean("firstTimeInside", true))
        assertEquals(uatcs_startsScereen::class.java.name, nextStarted(first).component!!.className)
        assertTrue(first.isFinishing)

        val later = Robolectric.buildActivity(uatcs_termuatcs_Activity::class.java).setup().get()
        // On a later launch the terms layout never appears, since tv_info is absent. The screen
        // forwards to the splash and finishes at once.
        assertNull(later.findViewById(R.id.tv_info))
        assertEquals(uatcs_startsScereen::class.java.name, nextStarted(later).component!!.className)
        assertTrue(later.isFinishing)
    }

    @Test
    fun splashFillsThenStartOpensHome() {
        val began = SystemClock.uptimeMillis()
        val splash = Robolectric.buildActivity(uatcs_startsScereen::class.java).setup().get()
        val bar = splash.findViewById<ProgressBar>(R.id.progressBar)
        val start = splash.findViewById<Button>(R.id.start_button)
        // The splash's fill has used at least 3200 ms of Robolectric's clock by the time setup
        // returns.
        assertTrue(SystemClock.uptimeMillis() - began >= 3200)
        assertEquals(100, bar.progress)
        assertEquals(View.GONE, bar.visibility)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.text_loading).visibility)
        // When the bar is full, it and the loading text hide and the start button appears.
        assertEquals(View.VISIBLE, start.visibility)
        start.performClick()
        assertEquals(uatcs_startMainActivty::class.java.name, nextStarted(splash).component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun homeShowsNativeAd() {
        val shown = texts(home().findViewById(R.id.native_main_screen))
        assertTrue(shown.contains("Ad: " + app.getString(R.string.native_id_2)))
        assertTrue(shown.contains("Open"))
    }

    @Test
    fun mediaPermissionGrantCreatesFolderDenialShowsSnackbar() {
        val activity = home()
        val request = shadowOf(activity).lastRequestedPermission
        // Home asks for both media-read permissions in one request as soon as it starts.
        assertEquals(listOf(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES), request.requestedPermissions.toList())
        val folder = appFolder()
        // The folder is removed first so that only the grant below can create it.
        folder.delete()
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // Runs queued main-looper work so the snackbar is in the view tree before texts are read.
        idle()
        assertFalse(folder.exists())
        assertTrue(texts(activity.window.decorView).contains("Need storage permissions"))
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Granting creates Download/PinterestDownloader.
        assertTrue(folder.isDirectory)
    }

    @Test
    fun creditDialogOnlyOnFirstVisit() {
        home(creditGiven = false)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Give credit where it's due.", shadowOf(dialog).title)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the button's click work before the preference and the toast are read.
        idle()
        assertFalse(prefs.getBoolean("firstTimeInsideAct", true))
        assertEquals("Thank you", ShadowToast.getTextOfLatestToast())

        // Clears the latest-dialog record, so a null below means no dialog on this launch.
        ShadowAlertDialog.reset()
        // firstTimeInsideAct is now false, so this second home build must not show the dialog.
        Robolectric.buildActivity(uatcs_startMainActivty::class.java).setup()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun tilesOpenTheirScreensShareAndRate() {
        val activity = home()
        // The store page for this package; both the share text and the rate button use it.
        val store = "https://play.google.com/store/apps/details?id=" + app.packageName
        // Each tile must start its own screen. nextStartedActivity takes each intent off
        // Robolectric's queue, so every check sees only the latest one.
        for ((tile, screen) in listOf(R.id.relativeLayoutUrl to uatcs_viaLinkDownload::class.java,
                R.id.relativeLayoutView to uatcs_videoDowuatcs_oads::class.java, R.id.relativeLayoutHow to uatcs_HowToYuse::class.java)) {
            activity.findViewById<View>(tile).performClick()
            assertEquals(screen.name, nextStarted(activity).component!!.className)
        }
        activity.findViewById<View>(R.id.relativeLayoutShare).performClick()
        // Share goes through a chooser wrapping an ACTION_SEND whose text holds the store link.
        val share = nextStarted(activity).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(store))
        activity.findViewById<View>(R.id.rateUs).performClick()
        val rate = nextStarted(activity)
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals(store, rate.dataString)
    }

    @Test
    fun menuOpensMoreAppsAndPrivacyPolicy() {
        val activity = home()
        shadowOf(activity).clickMenuItem(R.id.more_apps)
        assertTrue(nextStarted(activity).dataString!!.startsWith("https://play.google.com/store/apps/developer?id="))
        shadowOf(activity).clickMenuItem(R.id.action_privacy)
        assertEquals(app.getString(R.string.policy_link), nextStarted(activity).dataString)
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        val activity = home()
        activity.onBackPressed()
        assertEquals("Back press again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // After 2100 ms the two-second window has passed, so the next press counts as a first
        // press again.
        idle(2100)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        idle(1000)
        // This press comes 1000 ms after the previous one, inside its two-second window, so home
        // exits.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    /**
     * Serves a page with Current Version followed by storeVersion on a one-route server and points
     * the updater at it. It then builds home and returns the update dialog that results, or null.
     */
    private fun updateCheck(storeVersion: String): AlertDialog? {
        var asked = false
        val server = serve("/store/apps/details" to { ex ->
            ex.reply(200, "<div>Current Version</div><span>$storeVersion</span>".toByteArray())
            asked = true
        })
        try {
            System.setProperty("appupdater.store", server.url(""))
            home()
            // Once the page has been served, the 300 ms sleep gives the updater time to parse it
            // and post the dialog, and idle() then runs that post.
            waitFor { asked }
            Thread.sleep(300)
            idle()
            return ShadowAlertDialog.getLatestAlertDialog()
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun updateDialogOnlyForNewerStoreVersion() {
        // The store's 1.3.0 counts as newer than the installed version and 1.2.7 does not, so
        // changing the app's version can change both outcomes.
        val dialog = updateCheck("1.3.0")!!
        assertEquals("New Update Available", shadowOf(dialog).title)
        assertEquals("Update now?", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        assertEquals("Maybe later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text)
        // Clears the recorded dialog so the second check can only see its own.
        ShadowAlertDialog.reset()
        assertNull(updateCheck("1.2.7"))
    }

    @Test
    fun howToShowsSteps() {
        val howTo = Robolectric.buildActivity(uatcs_HowToYuse::class.java).setup().get()
        // Any text containing Copy link passes.
        assertTrue(texts(howTo.window.decorView).any { it.contains("Copy link") })
    }
}
